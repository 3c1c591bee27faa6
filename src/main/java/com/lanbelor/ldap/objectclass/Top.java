/*
 * Base of the directory object model: it holds an entry's DN and the server-maintained attributes
 * listed in MODIFICATION_ATTRIBUTES. It also gives subclasses helpers that turn JNDI Attributes
 * into the single and multi string attribute types. Each subclass reads its own attributes in its
 * constructor and overrides getLdapAttributes, adding to the set the level above returns, so the
 * final set is what gets written. After an add or modify, LdapActionHandler returns the server
 * attributes, and setModification puts them in place of the old ones.
 */
package com.lanbelor.ldap.objectclass;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleStringAttribute;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * The base of every LDAP object (object class top): the distinguished name and the attributes
 * the server keeps for the entry.
 */
public class Top implements Serializable
{
	/** For serialization */
	private static final long serialVersionUID = 8361846872022604138L;

	/** The attributes the server keeps, as an add or a modify returns them */
	public static final String[] MODIFICATION_ATTRIBUTES = { "entryCSN", "modifiersName", "modifyTimestamp", "pwdChangedTime" };
	
	/** The distinguished name */
	private String dn = null;
	
	/** The attributes the server keeps */
	private BasicAttributes modification = new BasicAttributes( true );
	
	// ------------------------------------------Constructors --------------------------------------
	/**
	 * Empty constructor.
	 */
	public Top()
	{
	}
	
	/**
	 * Create the object from LDAP data
	 * 
	 * @param dn
	 *            the distinguished name of the entry
	 * @param entry
	 *            the LDAP entry from which the attributes should be read
	 */
	public Top( String dn, Attributes entry )
	{
		this.dn = dn;
		// Only the server-kept attributes are read here; subclasses read the rest from the same
		// entry.
		setModification( entry );
	}
	
	/**
	 * Gets the distinguished name.
	 * 
	 * @return
	 *         The distinguished name.
	 */
	public String getDN()
	{
		return dn;
	}
	
	/**
	 * Sets the distinguished name.
	 * 
	 * @param dn
	 *            The distinguished name.
	 */
	public void setDN( String dn )
	{
		this.dn = dn;
	}
	
	/**
	 * Takes the attributes the server keeps from the answer of an add or a modify.
	 * 
	 * @param attributes
	 *            The attributes of the entry.
	 */
	public void setModification( Attributes attributes )
	{
		// Replaced rather than merged, so an attribute missing from the new answer drops out of
		// the object.
		modification = new BasicAttributes( true );
		for ( int i = 0; i < MODIFICATION_ATTRIBUTES.length; i++ )
		{
			// An attribute the answer lacks gives null, which setAttribute skips; one with several
			// values keeps only its first.
			setAttribute( modification, getSingleStringAttribute( attributes, MODIFICATION_ATTRIBUTES[i] ) );
		}
	}
	
	/**
	 * Gets all defined Attributes of the object as Ldap attributes.
	 * 
	 * @return the Ldap attributes of the object
	 */
	public BasicAttributes getLdapAttributes()
	{
		// A clone, so subclasses can add their attributes to the returned set without changing the
		// stored one.
		return (BasicAttributes) modification.clone();
	}
	
	/**
	 * Reads a single valued attribute of an entry.
	 * 
	 * @param entry
	 *            The LDAP entry.
	 * @param id
	 *            The name of the attribute.
	 * @return
	 *         The attribute, or null when the entry has none.
	 */
	protected LdapSingleStringAttribute getSingleStringAttribute( Attributes entry, String id )
	{
		String[] values = getStringValues( entry, id );
		// Null means the entry lacks the attribute; an attribute present without values gives an
		// LdapSingleStringAttribute with no value rather than null.
		if ( values == null ) return null;
		else return new LdapSingleStringAttribute( id, values.length == 0 ? null : values[0] );
	}
	
	/**
	 * Reads a multi valued attribute of an entry.
	 * 
	 * @param entry
	 *            The LDAP entry.
	 * @param id
	 *            The name of the attribute.
	 * @return
	 *         The attribute, or null when the entry has none.
	 */
	protected LdapMultiStringAttribute getMultiStringAttribute( Attributes entry, String id )
	{
		String[] values = getStringValues( entry, id );
		// Values pass through addValue, so "" and repeats are dropped; e.g. {"a", "a"} gives one
		// value.
		if ( values == null ) return null;
		else return new LdapMultiStringAttribute( id, values );
	}
	
	/**
	 * Reads the values of an attribute as strings; binary values such as a userPassword are read
	 * as UTF-8.
	 */
	private static String[] getStringValues( Attributes entry, String id )
	{
		Attribute attribute = entry.get( id );
		if ( attribute == null ) return null;
		
		// Sized by the attribute, so an attribute without values gives an empty array, not null.
		String[] values = new String[attribute.size()];
		try
		{
			for ( int i = 0; i < values.length; i++ )
			{
				Object value = attribute.get( i );
				// Any other value type fails the cast with ClassCastException.
				values[i] = value instanceof byte[] ? new String( (byte[]) value, StandardCharsets.UTF_8 ) : (String) value;
			}
		}
		catch ( NamingException e )
		{
			// Unchecked, so the constructors that read an entry need not declare NamingException.
			throw new IllegalArgumentException( e );
		}
		return values;
	}
	
	/**
	 * Puts an attribute that exists, with or without a value, so that a cleared value is written
	 * as a removal.
	 * 
	 * @param attributes
	 *            The attributes to put it in.
	 * @param attribute
	 *            The attribute, or null.
	 */
	protected void setAttribute( Attributes attributes, Attribute attribute )
	{
		if ( attribute != null ) attributes.put( attribute );
	}
	
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "dn: " + dn + "\n" );
		
		// Goes through the overridable getLdapAttributes, so a subclass's own attributes are
		// printed too.
		NamingEnumeration<Attribute> attributes = getLdapAttributes().getAll();
		while ( attributes.hasMoreElements() )
		{
			// BasicAttribute gives "name: value1, value2"
			buffer.append( attributes.nextElement() + "\n" );
		}
		return buffer.toString();
	}
}
