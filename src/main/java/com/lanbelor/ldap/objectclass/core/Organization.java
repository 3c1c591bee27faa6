/*
 * An organization entry: the o names and the fixed object classes on top of the shared attributes
 * of OrganizationalEntry. It also keeps a list of units that getLdapAttributes does not include.
 * getLdapAttributes adds objectclass and o to the parent's set, giving the attributes that
 * LdapActionHandler.addLdapEntry writes.
 */
package com.lanbelor.ldap.objectclass.core;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * Represents a LDAP organization.
 */
public class Organization extends OrganizationalEntry
{
	/** For serialization */
	private static final long serialVersionUID = -787789820988319735L;

	/** The names of the organization */
	private LdapMultiStringAttribute o = null;
	
	/** The units of the organization */
	private List<OrganizationalUnit> units = new ArrayList<OrganizationalUnit>();
	
	/** Stores all ObjectClass the organization must have in LDAP */
	private String[] objectClass = { "top", "organization" };
	
	// ------------------------------------------Constructors --------------------------------------
	/**
	 * Create an organization from LDAP data
	 * 
	 * @param rdn
	 *            distinguished name of the entry
	 * @param entry
	 *            the LDAP entry from which the attributes should be read
	 */
	public Organization( String rdn, Attributes entry )
	{
		super( rdn, entry );
		// Null when the entry has no o; getO then returns an empty array and getLdapAttributes
		// leaves o out.
		o = getMultiStringAttribute( entry, "o" );
	}
	
	/**
	 * Create an organization without a DN.
	 * 
	 * @param o
	 *            The name of the organization.
	 */
	public Organization( String o )
	{
		// The DN stays null, so it must be set before the entry can be added.
		this( null, o );
	}
	
	/**
	 * Create an organization.
	 * 
	 * @param dn
	 *            The distinguished name.
	 * @param o
	 *            The name of the organization.
	 */
	public Organization( String dn, String o )
	{
		// The empty parent constructor is used, so neither shared nor server attributes are set.
		super();
		setDN( dn );
		// A null or empty name is dropped by the attribute, leaving o present with no value, which
		// addLdapEntry then leaves out.
		this.o = new LdapMultiStringAttribute( "o", new String[] { o } );
	}
	
	/**
	 * Gets the names of the organization.
	 * 
	 * @return
	 *         The names.
	 */
	public String[] getO()
	{
		if ( o == null ) return new String[0];
		else return o.getValues();
	}
	
	/**
	 * Gets the units of the organization.
	 * 
	 * @return
	 *         The units.
	 */
	public OrganizationalUnit[] getOrganisationalUnits()
	{
		return units.toArray( new OrganizationalUnit[0] );
	}
	
	/**
	 * Adds a unit to the organization.
	 * 
	 * @param unit
	 *            The unit.
	 */
	public void addOrganisationalUnit( OrganizationalUnit unit )
	{
		units.add( unit );
	}
	
	/**
	 * Gets all defined Attributes of the organization as Ldap attributes.
	 * 
	 * @return the Ldap attributes of the object
	 */
	@Override
	public BasicAttributes getLdapAttributes()
	{
		BasicAttributes attributes = super.getLdapAttributes();
		// Always the two fixed classes, whatever objectclass values the entry read from the server
		// had.
		attributes.put( new LdapMultiStringAttribute( "objectclass", objectClass ) );
		// A null o is skipped; an o without values is put in, and addLdapEntry filters it out.
		setAttribute( attributes, o );
		return attributes;
	}
}
