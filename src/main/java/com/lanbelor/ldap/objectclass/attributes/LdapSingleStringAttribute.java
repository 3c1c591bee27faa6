/*
 * A BasicAttribute for single valued strings: setValue keeps at most one value and treats null and
 * "" as clearing it, so a cleared field becomes an attribute without a value.
 */
package com.lanbelor.ldap.objectclass.attributes;

import javax.naming.directory.BasicAttribute;

/**
 * A LDAP attribute that holds at most one string value.
 */
public class LdapSingleStringAttribute extends BasicAttribute
{
	/** For serialization */
	private static final long serialVersionUID = -4451546316030541098L;

	/**
	 * Create the attribute.
	 * 
	 * @param id
	 *            The LDAP name of the attribute.
	 * @param value
	 *            The value; null or "" gives an attribute without a value.
	 */
	public LdapSingleStringAttribute( String id, String value )
	{
		super( id );
		setValue( value );
	}
	
	/**
	 * Gets the value.
	 * 
	 * @return
	 *         The value, or null when the attribute has none.
	 */
	public String getValue()
	{
		// The cast holds because setValue only ever stores a String.
		if ( values.isEmpty() ) return null;
		else return (String) values.get( 0 );
	}
	
	/**
	 * Replaces the value.
	 * 
	 * @param value
	 *            The new value; null or "" removes the value.
	 */
	public void setValue( String value )
	{
		values.clear();
		// Edits the inherited list directly, dropping whatever an earlier call left.
		if ( value != null && !value.isEmpty() ) values.add( value );
	}
	
	/**
	 * Removes the value.
	 */
	public void removeAllValues()
	{
		values.clear();
	}
}
