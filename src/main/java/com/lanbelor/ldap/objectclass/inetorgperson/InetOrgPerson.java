/*
 * Models a directory person entry with the inetOrgPerson object classes. Values come either from
 * an entry read from the server or from setters, which create each attribute object on first use
 * and update it in place afterwards. Getters return an empty array when a value was never set.
 * Passwords can be hashed on the way in with a named digest. getLdapAttributes gathers the
 * writable attributes for storing, while the account lock time is only read from an entry and
 * parsed into a Date on request.
 */
package com.lanbelor.ldap.objectclass.inetorgperson;

import com.lanbelor.ldap.objectclass.Top;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleStringAttribute;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * Represents a LDAP inetOrgPerson.
 */
public class InetOrgPerson extends Top
{
	/** For serialization */
	private static final long serialVersionUID = -6761915685373690702L;

	/** The common names */
	private LdapMultiStringAttribute cn = null;
	
	/** The surnames */
	private LdapMultiStringAttribute sn = null;
	
	/** The given names */
	private LdapMultiStringAttribute givenName = null;
	
	/** The login names */
	private LdapMultiStringAttribute uid = null;
	
	/** The passwords */
	private LdapMultiStringAttribute userPassword = null;
	
	/** The e-mail addresses */
	private LdapMultiStringAttribute mail = null;
	
	/** The telephone numbers */
	private LdapMultiStringAttribute telephoneNumber = null;
	
	/** The time the password policy locked the account, kept by the server */
	private LdapSingleStringAttribute pwdAccountLockedTime = null;
	
	/** Stores all ObjectClass the person must have in LDAP */
	private String[] objectClass = { "top", "person", "organizationalPerson", "inetOrgPerson" };
	
	// ------------------------------------------Constructors --------------------------------------
	/**
	 * Empty constructor.
	 */
	public InetOrgPerson()
	{
		super();
	}
	
	/**
	 * Create a person from LDAP data
	 * 
	 * @param rdn
	 *            distinguished name of the entry
	 * @param entry
	 *            the LDAP entry from which the attributes should be read
	 */
	public InetOrgPerson( String rdn, Attributes entry )
	{
		super( rdn, entry );
		// Each attribute is read by its LDAP name, and these names must match the ones used by the
		// setters and getLdapAttributes, or a round trip would drop values.
		cn = getMultiStringAttribute( entry, "cn" );
		sn = getMultiStringAttribute( entry, "sn" );
		givenName = getMultiStringAttribute( entry, "givenName" );
		uid = getMultiStringAttribute( entry, "uid" );
		userPassword = getMultiStringAttribute( entry, "userPassword" );
		mail = getMultiStringAttribute( entry, "mail" );
		telephoneNumber = getMultiStringAttribute( entry, "telephoneNumber" );
		// Unlike the other attributes, the lock time is read as a single value.
		pwdAccountLockedTime = getSingleStringAttribute( entry, "pwdAccountLockedTime" );
	}
	
	/**
	 * Create a person with mandatory fields.
	 * 
	 * @param cn
	 *            The common name.
	 * @param sn
	 *            The surnames.
	 * @param uid
	 *            The login name.
	 * @param password
	 *            The password.
	 * @param encoding
	 *            The digest the password is stored with, or null to store it as given.
	 */
	public InetOrgPerson( String cn, String[] sn, String uid, String password, String encoding )
	{
		super();
		// Single values are wrapped in one-element arrays. The password goes through
		// setUserPassword, so a non-null encoding hashes it before it is stored.
		setCN( new String[] { cn } );
		setSN( sn );
		setUid( new String[] { uid } );
		setUserPassword( new String[] { password }, encoding );
	}
	
	/**
	 * Gets the common names.
	 * 
	 * @return
	 *         The common names.
	 */
	public String[] getCN()
	{
		if ( cn == null ) return new String[0];
		else return cn.getValues();
	}
	
	/**
	 * Sets the common names.
	 * 
	 * @param cn
	 *            The common names.
	 */
	public void setCN( String[] cn )
	{
		// The attribute is created on first use and setValues is called afterwards, so there is
		// one attribute object per name and getLdapAttributes sees the current values.
		if ( this.cn == null ) this.cn = new LdapMultiStringAttribute( "cn", cn );
		else this.cn.setValues( cn );
	}
	
	/**
	 * Sets the surnames.
	 * 
	 * @param sn
	 *            The surnames.
	 */
	public void setSN( String[] sn )
	{
		if ( this.sn == null ) this.sn = new LdapMultiStringAttribute( "sn", sn );
		else this.sn.setValues( sn );
	}
	
	/**
	 * Sets the given names.
	 * 
	 * @param givenName
	 *            The given names.
	 */
	public void setGivenName( String[] givenName )
	{
		if ( this.givenName == null ) this.givenName = new LdapMultiStringAttribute( "givenName", givenName );
		else this.givenName.setValues( givenName );
	}
	
	/**
	 * Gets the login names.
	 * 
	 * @return
	 *         The login names.
	 */
	public String[] getUid()
	{
		if ( uid == null ) return new String[0];
		else return uid.getValues();
	}
	
	/**
	 * Sets the login names.
	 * 
	 * @param uid
	 *            The login names.
	 */
	public void setUid( String[] uid )
	{
		if ( this.uid == null ) this.uid = new LdapMultiStringAttribute( "uid", uid );
		else this.uid.setValues( uid );
	}
	
	/**
	 * Gets the passwords as stored.
	 * 
	 * @return
	 *         The passwords.
	 */
	public String[] getUserPassword()
	{
		if ( userPassword == null ) return new String[0];
		else return userPassword.getValues();
	}
	
	/**
	 * Sets the passwords.
	 * 
	 * @param userPassword
	 *            The passwords.
	 * @param encoding
	 *            The digest, such as SHA or MD5, the passwords are stored with as "{SHA}" and the
	 *            Base64 digest, or null to store them as given.
	 */
	public void setUserPassword( String[] userPassword, String encoding )
	{
		String[] values = userPassword;
		// With a null encoding the caller's array is passed on as given. Otherwise each password
		// is hashed into a new array of the same length, and the caller's array is left unchanged.
		if ( encoding != null )
		{
			values = new String[userPassword.length];
			for ( int i = 0; i < values.length; i++ )
			{
				values[i] = encodePassword( userPassword[i], encoding );
			}
		}
		
		if ( this.userPassword == null ) this.userPassword = new LdapMultiStringAttribute( "userPassword", values );
		else this.userPassword.setValues( values );
	}
	
	private static String encodePassword( String password, String encoding )
	{
		try
		{
			// Passwords are turned into UTF-8 bytes before hashing, so the same text gives the
			// same digest whatever the platform's default charset is. The encoding name selects
			// the MessageDigest algorithm directly.
			byte[] digest = MessageDigest.getInstance( encoding ).digest( password.getBytes( StandardCharsets.UTF_8 ) );
			// The prefix repeats the algorithm name in upper case, so an encoding of "sha" still
			// stores "{SHA}" followed by the Base64 digest; a name such as SHA-256 keeps its dash
			// inside the braces.
			return "{" + encoding.toUpperCase() + "}" + Base64.getEncoder().encodeToString( digest );
		}
		catch ( NoSuchAlgorithmException e )
		{
			// An unknown digest name becomes an unchecked IllegalArgumentException wrapping the
			// original exception, so setUserPassword and the constructor need no throws clause.
			throw new IllegalArgumentException( e );
		}
	}
	
	/**
	 * Adds an e-mail address.
	 * 
	 * @param email
	 *            The e-mail address.
	 */
	public void addEmail( String email )
	{
		if ( this.mail == null ) this.mail = new LdapMultiStringAttribute( "mail", new String[] { email } );
		else this.mail.addValue( email );
	}
	
	/**
	 * Adds a telephone number.
	 * 
	 * @param telephoneNumber
	 *            The telephone number.
	 */
	public void addTelephoneNumber( String telephoneNumber )
	{
		if ( this.telephoneNumber == null ) this.telephoneNumber = new LdapMultiStringAttribute( "telephoneNumber", new String[] { telephoneNumber } );
		else this.telephoneNumber.addValue( telephoneNumber );
	}
	
	/**
	 * Gets the time the password policy locked the account.
	 * 
	 * @return
	 *         The time, or null when the account is not locked.
	 */
	public Date getPwdAccountLockedTime()
	{
		// Null is returned both when the attribute was absent from the entry and when it holds no
		// value.
		if ( pwdAccountLockedTime == null || pwdAccountLockedTime.getValue() == null ) return null;
		
		// generalized time: the digits up to a fraction or the zone, seconds may be left out
		String digits = ( pwdAccountLockedTime.getValue().replaceAll( "\\D.*", "" ) + "00" ).substring( 0, 14 );
		SimpleDateFormat format = new SimpleDateFormat( "yyyyMMddHHmmss" );
		// The zone part was cut off above, so the digits are taken as UTC regardless of the JVM's
		// default zone.
		format.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		// Parsing with a ParsePosition returns null instead of throwing when the digits do not
		// form a date.
		return format.parse( digits, new ParsePosition( 0 ) );
	}
	
	/**
	 * Gets all defined Attributes of the person as Ldap attributes.
	 * 
	 * @return the Ldap attributes of the object
	 */
	@Override
	public BasicAttributes getLdapAttributes()
	{
		BasicAttributes attributes = super.getLdapAttributes();
		// This is put after the superclass attributes, so these four object classes replace any
		// objectclass attribute with the same ID already present.
		attributes.put( new LdapMultiStringAttribute( "objectclass", objectClass ) );
		// Each writable field is added in turn; pwdAccountLockedTime is not among them, so it is
		// never written back.
		setAttribute( attributes, cn );
		setAttribute( attributes, sn );
		setAttribute( attributes, givenName );
		setAttribute( attributes, uid );
		setAttribute( attributes, userPassword );
		setAttribute( attributes, mail );
		setAttribute( attributes, telephoneNumber );
		return attributes;
	}
}
