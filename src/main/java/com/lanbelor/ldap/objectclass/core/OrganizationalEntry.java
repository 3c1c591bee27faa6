/*
 * Holds the attributes that the organization and organizationalUnit object classes share, read
 * from an entry into one case-insensitive set, plus a list of devices. Every getter reads its
 * attribute from that set through getValues, which gives an empty array when the attribute is
 * absent. getLdapAttributes adds the whole set to the server attributes from Top, so every shared
 * attribute read in is written back; devices are not among them.
 */
package com.lanbelor.ldap.objectclass.core;

import com.lanbelor.ldap.objectclass.Top;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * The attributes that the LDAP object classes organization and organizationalUnit share, and the
 * devices of the entry.
 */
public abstract class OrganizationalEntry extends Top
{
	/** For serialization */
	private static final long serialVersionUID = -1297380097139160076L;

	/** The names of the shared attributes */
	private static final String[] SHARED_ATTRIBUTES = { "businessCategory", "description", "destinationIndicator", "facsimileTelephoneNumber", "internationaliSDNNumber", "l", "physicalDeliveryOfficeName", "postalAddress", "postalCode", "postOfficeBox", "preferredDeliveryMethod", "registeredAddress", "searchGuide", "seeAlso", "st", "street", "telephoneNumber", "teletexTerminalIdentifier", "telexNumber", "userPassword", "x121Address" };
	
	/** The shared attributes the entry has */
	private BasicAttributes shared = new BasicAttributes( true );
	
	/** The devices */
	private List<Device> devices = new ArrayList<Device>();
	
	// ------------------------------------------Constructors --------------------------------------
	/**
	 * Empty constructor.
	 */
	public OrganizationalEntry()
	{
		super();
	}
	
	/**
	 * Create the object from LDAP data
	 * 
	 * @param rdn
	 *            distinguished name of the entry
	 * @param entry
	 *            the LDAP entry from which the attributes should be read
	 */
	public OrganizationalEntry( String rdn, Attributes entry )
	{
		super( rdn, entry );
		// Absent attributes give null and are skipped; Top reads a binary userPassword as UTF-8
		// text.
		for ( int i = 0; i < SHARED_ATTRIBUTES.length; i++ )
		{
			setAttribute( shared, getMultiStringAttribute( entry, SHARED_ATTRIBUTES[i] ) );
		}
	}
	
	private String[] getValues( String id )
	{
		// The cast holds because the constructor and setDescriptionAttributes only ever put
		// LdapMultiStringAttribute into shared.
		LdapMultiStringAttribute attribute = (LdapMultiStringAttribute) shared.get( id );
		if ( attribute == null ) return new String[0];
		else return attribute.getValues();
	}
	
	public String[] getBusinessCategory()
	{
		return getValues( "businessCategory" );
	}
	
	public String[] getDescription()
	{
		return getValues( "description" );
	}
	
	/**
	 * Replaces the description.
	 * 
	 * @param description
	 *            The description attribute.
	 */
	public void setDescriptionAttributes( LdapMultiStringAttribute description )
	{
		// The attribute's own id is the key, so one whose id isn't description is stored under
		// that other id and leaves the description as it was.
		shared.put( description );
	}
	
	public String[] getDestinationIndicator()
	{
		return getValues( "destinationIndicator" );
	}
	
	public String[] getFacsimileTelephoneNumber()
	{
		return getValues( "facsimileTelephoneNumber" );
	}
	
	public String[] getInternationaliSDNNumber()
	{
		return getValues( "internationaliSDNNumber" );
	}
	
	public String[] getL()
	{
		return getValues( "l" );
	}
	
	public String[] getPhysicalDeliveryOfficeName()
	{
		return getValues( "physicalDeliveryOfficeName" );
	}
	
	public String[] getPostalAddress()
	{
		return getValues( "postalAddress" );
	}
	
	public String[] getPostalCode()
	{
		return getValues( "postalCode" );
	}
	
	public String[] getPostOfficeBox()
	{
		return getValues( "postOfficeBox" );
	}
	
	/**
	 * Gets the preferred delivery method, a single value.
	 * 
	 * @return
	 *         The method, or null when the entry has none.
	 */
	public String getPreferredDeliveryMethod()
	{
		// Read as multi valued like the rest; only the first value is returned.
		String[] values = getValues( "preferredDeliveryMethod" );
		if ( values.length == 0 ) return null;
		else return values[0];
	}
	
	public String[] getRegisteredAddress()
	{
		return getValues( "registeredAddress" );
	}
	
	public String[] getSearchGuide()
	{
		return getValues( "searchGuide" );
	}
	
	public String[] getSeeAlso()
	{
		return getValues( "seeAlso" );
	}
	
	public String[] getSt()
	{
		return getValues( "st" );
	}
	
	public String[] getStreet()
	{
		return getValues( "street" );
	}
	
	public String[] getTelephoneNumber()
	{
		return getValues( "telephoneNumber" );
	}
	
	public String[] getTeletexTerminalIdentifier()
	{
		return getValues( "teletexTerminalIdentifier" );
	}
	
	public String[] getTelexNumber()
	{
		return getValues( "telexNumber" );
	}
	
	public String[] getUserPassword()
	{
		// The password as the server returned it, read as UTF-8 text.
		return getValues( "userPassword" );
	}
	
	public String[] getX121Address()
	{
		return getValues( "x121Address" );
	}
	
	/**
	 * Gets the devices.
	 * 
	 * @return
	 *         The devices.
	 */
	public Device[] getDevices()
	{
		return devices.toArray( new Device[0] );
	}
	
	/**
	 * Adds a device.
	 * 
	 * @param device
	 *            The device.
	 */
	public void addDevice( Device device )
	{
		devices.add( device );
	}
	
	/**
	 * Gets all defined Attributes of the object as Ldap attributes.
	 * 
	 * @return the Ldap attributes of the object
	 */
	@Override
	public BasicAttributes getLdapAttributes()
	{
		BasicAttributes attributes = super.getLdapAttributes();
		// The attributes put are the same objects held in shared, so changing values in the
		// returned set changes this object as well.
		NamingEnumeration<Attribute> en = shared.getAll();
		while ( en.hasMoreElements() )
		{
			// Every shared attribute is put, including one a caller has emptied, which
			// addLdapEntry then drops.
			setAttribute( attributes, en.nextElement() );
		}
		return attributes;
	}
}
