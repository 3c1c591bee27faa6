/*
 * Represents an LDAP organization entry whose multi-valued description also carries five extra
 * properties, each stored as a value that starts with a fixed prefix such as "eMail=" or the bare
 * word "displayable". The constructor that takes an entry parses those values into fields once,
 * setters change only the fields, and getLdapAttributes folds the fields back into description
 * before returning the inherited attribute set. Constructors that take only names skip parsing, so
 * the fields start unset. getXONFormat joins the first o value and the OID into one
 * caret-separated string.
 */
package com.lanbelor.ldap.user;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.core.Organization;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

public class ExtendedOrganisation extends Organization implements OrganisationalData 
{
	private static final long serialVersionUID = -4539724967851353370L;

	//description=IDIssuer=ASAuth
	private String idIssuer = null;

	//description=OID=1.2.3.4.5.6.7.8.9.10.11.12.13.14.15
	private String oid = null;

	//description=displayable
	private boolean displayable = false;

	//description=eMail=...
	private String email = null;

	//description=URL=...
	private String url = null;
	
	/**
	 * Builds from the source's DN and its getLdapAttributes, so a source that is itself an
	 * ExtendedOrganisation has its fields written into description and parsed back here; units and
	 * devices are then added one by one.
	 */
	public ExtendedOrganisation(Organization organisation)
	{
		this(organisation.getDN(), organisation.getLdapAttributes());
		
		for (int i=0; i<organisation.getOrganisationalUnits().length; i++)
		{
			addOrganisationalUnit(organisation.getOrganisationalUnits()[i]);
		}
		for (int i=0; i<organisation.getDevices().length; i++)
		{
			addDevice(organisation.getDevices()[i]);
		}
	}
	
	public ExtendedOrganisation(String rdn, Attributes entry)
	{
		super(rdn, entry);
		// Runs after super so that getDescription returns the description values of the given
		// entry.
		setProprietaryAttributes(getDescription());
	}

	public ExtendedOrganisation(String o)
	{
		super(o);
	}

	public ExtendedOrganisation(String dn, String o)
	{
		super(dn, o);
	}

	/**
	 * Prefixes are matched case-sensitively in the order shown, and a later value overwrites an
	 * earlier one; the value is everything after the first "=", so "OID=1.2=3" gives "1.2=3", and
	 * with no "=" indexOf yields -1 and the whole string is kept.
	 */
	private void setProprietaryAttributes(String[] description)
	{
		for (int i=0; i<description.length; i++)
		{
			if (description[i].startsWith("IDIssuer"))
				idIssuer = description[i].substring(description[i].indexOf("=") + 1, description[i].length());
			else if (description[i].startsWith("OID"))
				oid = description[i].substring(description[i].indexOf("=") + 1, description[i].length());
			else if (description[i].startsWith("Participant") || description[i].startsWith("displayable"))
				displayable = true;
			else if (description[i].startsWith("eMail"))
				email = description[i].substring(description[i].indexOf("=") + 1, description[i].length());
			else if (description[i].startsWith("URL"))
				url = description[i].substring(description[i].indexOf("=") + 1, description[i].length());
		}
	}
	
	public String getName()
	{
		return super.getO()[0];
	}

	public void setIDIssuer(String idIssuer)
	{
		this.idIssuer = idIssuer;
	}
	
	public String getIDIssuer()
	{
		return idIssuer;
	}
	
	public void setOID(String oid)
	{
		this.oid = oid;
	}
	
	public String getOID()
	{
		return oid;
	}
	
	public void setDisplayable(boolean displayable)
	{
		this.displayable = displayable;
	}
	
	public boolean isDisplayable()
	{
		return displayable;
	}
	
	public void setEMail(String email)
	{
		this.email = email;
	}
	
	public String getEMail()
	{
		return email;
	}
	
	public void setURL(String url)
	{
		this.url = url;
	}
	
	public String getURL()
	{
		return url;
	}
	
	/**
	 * Example: o "Org" and OID "1.2.3" give "Org^^^^^^^^^1.2.3" with nine carets; an unset or
	 * empty OID gives just "Org", and with no o value the result is null even when an OID exists.
	 */
	public String getXONFormat()
	{
		String strOrgName = (getO() != null && getO().length > 0) ? getO()[0] : "";
		String strOrgId   = (getOID() != null && !getOID().equals("")) ? getOID() : "";
				
		if (strOrgName != null && !strOrgName.equals("") && strOrgId != null && !strOrgId.equals(""))
			return strOrgName+"^^^^^^^^^"+strOrgId;
		else if (strOrgName != null && !strOrgName.equals(""))
			return strOrgName;
		else
			return null;
	}
	
	/**
	 * Rebuilds description from the fields, using the same prefixes the parser reads, so the
	 * values survive a round trip; description values without those prefixes are kept.
	 * "Participant" is written back as "displayable". When every field is unset and no other value
	 * is kept, nothing is set here and the inherited description stays as it is.
	 */
	public BasicAttributes getLdapAttributes()
	{
		LdapMultiStringAttribute description = new LdapMultiStringAttribute("description", null);
		String[] values = getDescription();
		for (int i=0; i<values.length; i++)
		{
			// Uses the same prefix list as the parser, so old copies of parsed values are dropped
			// and the fields are not written twice; (?s) also catches prefixed values that span
			// lines.
			if (!values[i].matches("(?s)(IDIssuer|OID|Participant|displayable|eMail|URL).*")) description.addValue(values[i]);
		}
		if (idIssuer != null) description.addValue("IDIssuer="+idIssuer);
		if (oid != null) description.addValue("OID="+oid);
		if (displayable) description.addValue("displayable");
		if (email != null) description.addValue("eMail="+email);
		if (url != null) description.addValue("URL="+url);
		if (description.size() != 0) setDescriptionAttributes(description);
		return super.getLdapAttributes();
	}
}
