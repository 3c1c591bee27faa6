/*
 * Carries the same description-based extra properties as the organization variant, here on an LDAP
 * organizational unit. The entry constructor parses prefixed description values into the five
 * fields, setters change only the fields, and getLdapAttributes writes them back into description
 * before returning the inherited attributes. Constructors that take only names leave the fields
 * unset. The copy constructor also carries over the parent organisation and the devices.
 */
package com.lanbelor.ldap.user;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

public class ExtendedOrganisationalUnit extends OrganizationalUnit implements OrganisationalData 
{
	private static final long serialVersionUID = 2924323509828724167L;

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
	 * Reads the source's attributes through getLdapAttributes, so a source that is an
	 * ExtendedOrganisationalUnit has its fields serialised into description first and re-parsed
	 * here.
	 */
	public ExtendedOrganisationalUnit(OrganizationalUnit unit)
	{
		this(unit.getDN(), unit.getLdapAttributes());
		setParentOrganisation(unit.getParentOrganisation());
		
		for (int i=0; i<unit.getDevices().length; i++)
		{
			addDevice(unit.getDevices()[i]);
		}
	}
	
	public ExtendedOrganisationalUnit(String rdn, Attributes entry)
	{
		super(rdn, entry);
		setProprietaryAttributes(getDescription());
	}

	public ExtendedOrganisationalUnit(String ou)
	{
		super(ou);
	}

	public ExtendedOrganisationalUnit(String dn, String ou)
	{
		super(dn, ou);
	}

	/**
	 * For each value the first matching prefix wins, and later values overwrite earlier ones; the
	 * text after the first "=" is taken, or the whole value when there is no "=". Any value that
	 * merely starts with "Participant" or "displayable", such as "displayableX", sets the flag.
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
	
	/**
	 * Returns the first ou value, so at least one must exist.
	 */
	public String getName()
	{
		return super.getOU()[0];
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
	 * Writes the fields back with the prefixes parsed above, after the description values without
	 * those prefixes. When all fields are unset and no such value exists, the existing description
	 * is kept.
	 */
	public BasicAttributes getLdapAttributes()
	{
		LdapMultiStringAttribute description = new LdapMultiStringAttribute("description", null);
		String[] values = getDescription();
		for (int i=0; i<values.length; i++)
		{
			// Drops old copies of parsed values before the fields are re-added, using the same
			// prefix list as the parser; (?s) covers values that span lines.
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
