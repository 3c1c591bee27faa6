/*
 * A BasicAttribute for multi valued strings that keeps null and empty strings out and holds each
 * value once. Values are replaced as a whole through setValues or changed one at a time, and Top
 * and its subclasses use it both to hold the values read and to write them back.
 */
package com.lanbelor.ldap.objectclass.attributes;

import javax.naming.directory.BasicAttribute;

/**
 * A LDAP attribute that holds any number of string values, each once.
 */
public class LdapMultiStringAttribute extends BasicAttribute
{
	/** For serialization */
	private static final long serialVersionUID = -3671338996125869562L;

	/**
	 * Create the attribute.
	 * 
	 * @param id
	 *            The LDAP name of the attribute.
	 * @param values
	 *            The values; null gives an attribute without a value.
	 */
	public LdapMultiStringAttribute( String id, String[] values )
	{
		super( id );
		// Goes through setValues so the same filtering applies; e.g. {"a", "", "a", null} leaves
		// the single value a.
		setValues( values );
	}
	
	/**
	 * Gets all values.
	 * 
	 * @return
	 *         The values, an empty array when there are none.
	 */
	public String[] getValues()
	{
		// values is the inherited value list of BasicAttribute; the copy leaves it untouched.
		return values.toArray( new String[0] );
	}
	
	/**
	 * Replaces all values.
	 * 
	 * @param values
	 *            The new values; null removes them all.
	 */
	public void setValues( String[] values )
	{
		removeAllValues();
		if ( values != null )
		{
			for ( int i = 0; i < values.length; i++ )
			{
				addValue( values[i] );
			}
		}
	}
	
	/**
	 * Adds a value; null, "" and a value already held are left out.
	 * 
	 * @param value
	 *            The value.
	 */
	public void addValue( String value )
	{
		// add of an unordered BasicAttribute keeps each value once
		if ( value != null && !value.isEmpty() ) add( value );
	}
	
	/**
	 * Removes a value.
	 * 
	 * @param value
	 *            The value.
	 */
	public void removeValue( String value )
	{
		// Removing a value that isn't held changes nothing.
		remove( value );
	}
	
	/**
	 * Removes all values.
	 */
	public void removeAllValues()
	{
		clear();
	}
}
