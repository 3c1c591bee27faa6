/*
 * Models a directory organizational unit. It is built either from an entry read from the server,
 * where the superclass takes the DN and this class reads the names from "ou", or in memory from a
 * name and an optional DN. getLdapAttributes turns it back into attributes for writing, adding the
 * fixed object classes and the names to what the superclass supplies. The parent organization is
 * only an in-memory link set by callers and is never read from or written to an entry.
 */
package com.lanbelor.ldap.objectclass.core;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * Represents a LDAP organizationalUnit.
 */
public class OrganizationalUnit extends OrganizationalEntry
{
	/** For serialization */
	private static final long serialVersionUID = 3754657374485646592L;

	/** The names of the unit */
	private LdapMultiStringAttribute ou = null;
	
	/** The organization the unit belongs to */
	private Organization parentOrganisation = null;
	
	/** Stores all ObjectClass the unit must have in LDAP */
	private String[] objectClass = { "top", "organizationalUnit" };
	
	// ------------------------------------------Constructors --------------------------------------
	/**
	 * Create a unit from LDAP data
	 * 
	 * @param rdn
	 *            distinguished name of the entry
	 * @param entry
	 *            the LDAP entry from which the attributes should be read
	 */
	public OrganizationalUnit( String rdn, Attributes entry )
	{
		super( rdn, entry );
		ou = getMultiStringAttribute( entry, "ou" );
	}
	
	/**
	 * Create a unit without a DN.
	 * 
	 * @param ou
	 *            The name of the unit.
	 */
	public OrganizationalUnit( String ou )
	{
		// Delegates with a null DN, so the unit has a name but no place in the tree yet.
		this( null, ou );
	}
	
	/**
	 * Create a unit.
	 * 
	 * @param dn
	 *            The distinguished name.
	 * @param ou
	 *            The name of the unit.
	 */
	public OrganizationalUnit( String dn, String ou )
	{
		super();
		// setDN runs after the no-argument superclass constructor, and a null DN from the
		// one-argument constructor is passed straight through.
		setDN( dn );
		// The single name becomes a one-value attribute; a null name is wrapped as the only
		// element.
		this.ou = new LdapMultiStringAttribute( "ou", new String[] { ou } );
	}
	
	/**
	 * Gets the names of the unit.
	 * 
	 * @return
	 *         The names.
	 */
	public String[] getOU()
	{
		// An unset attribute yields an empty array, so callers can loop over the result without a
		// null check.
		if ( ou == null ) return new String[0];
		else return ou.getValues();
	}
	
	/**
	 * Gets the organization the unit belongs to.
	 * 
	 * @return
	 *         The organization.
	 */
	public Organization getParentOrganisation()
	{
		return parentOrganisation;
	}
	
	/**
	 * Sets the organization the unit belongs to.
	 * 
	 * @param parentOrganisation
	 *            The organization.
	 */
	public void setParentOrganisation( Organization parentOrganisation )
	{
		this.parentOrganisation = parentOrganisation;
	}
	
	/**
	 * Gets all defined Attributes of the unit as Ldap attributes.
	 * 
	 * @return the Ldap attributes of the object
	 */
	@Override
	public BasicAttributes getLdapAttributes()
	{
		BasicAttributes attributes = super.getLdapAttributes();
		// This is put after the superclass attributes, so the fixed object class list replaces any
		// objectclass attribute with the same ID already present.
		attributes.put( new LdapMultiStringAttribute( "objectclass", objectClass ) );
		setAttribute( attributes, ou );
		return attributes;
	}
}
