/*
 * Extends an inetOrgPerson directory entry with session values: a JAAS Subject, the organisation
 * used at login, active and legal-authenticator flags, a password-policy exception and two
 * base64-encoded XML assertions. UserManager fills the two flags when it lists users; the other
 * values are set by callers. The assertions are kept as base64 text and are decoded and parsed
 * into a DOM element only on request.
 */
package com.lanbelor.ldap.user;

import com.lanbelor.ldap.connection.control.password.exception.PasswordPolicyException;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.inetorgperson.InetOrgPerson;
import com.lanbelor.xml.reader.XmlReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.security.auth.Subject;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SpiritUser extends InetOrgPerson 
{
	private static final long serialVersionUID = -4248626779813081861L;

	private Subject subject = null;
	
	private Organization loginOrganisation = null;
	
	private boolean isActiveUser = false;
	
	private boolean isLegalAuthenticator = false;
	
	private String base64IdentityAssertion = null;
	
	private String base64TreatmentRelationshipAssertion = null;
	
	private PasswordPolicyException password_policy_exception = null;
	
	public SpiritUser()
	{
		
	}
	
	public SpiritUser(String rdn, Attributes entry)
	{
		super(rdn, entry);
	}
	
	public SpiritUser(String cn, String[] sn, String uid, String password, String encoding)
	{
		super(cn, sn, uid, password, encoding);
	}
	
	public void setSubject(Subject subject)
	{
		this.subject = subject;
	}
	
	public Subject getSubject()
	{
		return subject;
	}

	public void setLoginOrganisation(Organization login_organisation)
	{
		loginOrganisation = login_organisation;
	}
	
	public Organization getLoginOrganisation()
	{
		return loginOrganisation;
	}
	
	public void setActiveUser(boolean is_active_user)
	{
		this.isActiveUser = is_active_user;
	}
	
	public boolean isActiveUser()
	{
		return isActiveUser;
	}
	
	public void setLegalAuthenticator(boolean is_legal_authenticator)
	{
		this.isLegalAuthenticator = is_legal_authenticator;
	}
	
	public boolean isLegalAuthenticator()
	{
		return isLegalAuthenticator;
	}
	
	/**
	 * A null argument is ignored, so once set the assertion cannot be cleared through this setter;
	 * the value is stored without checking that it is valid base64.
	 */
	public void setIdentityAssertion(String base64_identity_assertion)
	{
		if (base64_identity_assertion == null)
			return;
		
		this.base64IdentityAssertion = base64_identity_assertion;
	}
	
	public String getIdentityAssertion()
	{
		if (base64IdentityAssertion == null)
			return null;
		
		return base64IdentityAssertion;
	}
	
	/**
	 * Null or empty text yields null; otherwise the text is base64-decoded, turned into a String
	 * with the platform default charset and parsed by XmlReader, and invalid base64 makes the
	 * decoder throw IllegalArgumentException.
	 */
	public Element getIdentityAssertionAsElement() throws ParserConfigurationException, SAXException, IOException
	{
		if (base64IdentityAssertion == null || base64IdentityAssertion.length() == 0)
			return null;
		
		byte[] assertion = Base64.getDecoder().decode(base64IdentityAssertion);
		return new XmlReader().read(new String(assertion)).getDocumentElement();
	}
	
	/**
	 * Follows the same null rule as the identity assertion: null leaves any earlier value in
	 * place.
	 */
	public void setTreatmentRelationshipAssertion(String base64_treatment_relation_assertion)
	{
		if (base64_treatment_relation_assertion == null)
			return;
		
		this.base64TreatmentRelationshipAssertion = base64_treatment_relation_assertion;
	}
	
	public String getTreatmentRelationshipAssertion()
	{
		if (base64TreatmentRelationshipAssertion == null)
			return null;
		
		return base64TreatmentRelationshipAssertion;
	}
	
	public Element getTreatmentRelationshipAssertionAsElement() throws ParserConfigurationException, SAXException, IOException
	{
		if (base64TreatmentRelationshipAssertion == null || base64TreatmentRelationshipAssertion.length() == 0)
			return null;
		
		// Unlike the identity assertion, the decoded bytes go straight to XmlReader without an
		// intermediate String.
		return new XmlReader().read(Base64.getDecoder().decode(base64TreatmentRelationshipAssertion)).getDocumentElement();
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		// Appends the two flags, such as "Active: true", and, when a login organisation is set,
		// its o values after the inherited text.
		buffer.append(super.toString());
		buffer.append("Active: " + isActiveUser() + "\n");
		buffer.append("Legal Authenticator: " + isLegalAuthenticator() + "\n");
		if (getLoginOrganisation() != null)
			buffer.append("Organization: " + Arrays.toString(getLoginOrganisation().getO()) + "\n");
		return buffer.toString();
	}
	
	public void setPasswordPolicyException(PasswordPolicyException password_policy_exception)
	{
		this.password_policy_exception = password_policy_exception;
	}

	public PasswordPolicyException getPasswordPolicyException() 
	{
		return password_policy_exception;
	}

	public BasicAttributes getLdapAttributes()
	{
		return super.getLdapAttributes();
	}
}
