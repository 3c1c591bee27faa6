package com.lanbelor.ldap.user.keycloak;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleStringAttribute;
import com.lanbelor.ldap.objectclass.inetorgperson.InetOrgPerson;

import java.util.UUID;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * Represents a LDAP keycloak user.
 */
public class KeycloakUser extends InetOrgPerson
{
	/** For serialization */
	private static final long serialVersionUID = 350835335482319350L;

	/** The UUID of the user */
	private LdapSingleStringAttribute uniqueIdentifier = null;
	
	/** The patient id */
	private LdapSingleStringAttribute patientID = null;
	
	/** The kvnr */
	private LdapSingleStringAttribute kvnr = null;
	
	/** The birthdate */
	private LdapSingleStringAttribute birthdate = null;

	/** The gender of the user */
	private LdapSingleStringAttribute gender = null;
	
	/** The security question */
	private LdapMultiStringAttribute securityQuestion = null;
	
	/** The identification fields for the user **/
	private LdapMultiStringAttribute identification = null;
	
	/** The NB version **/
	private LdapSingleStringAttribute nbVersion = null;
	
	/** The NB acceptation **/
	private LdapSingleStringAttribute nbAccept = null;
	
	/** The DS version **/
	private LdapSingleStringAttribute dsVersion = null;
	
	/** The DS acceptation **/
	private LdapSingleStringAttribute dsAccept = null;
	
	/** Stores all ObjectClass the user must have in LDAP */
	private String[] objectClass = { "aokKeycloakUser" };
	
	// ------------------------------------------Constructors --------------------------------------
	/**
	 * Empty constructor. Assigns a random UUID to the user.
	 */
	public KeycloakUser()
	{
		// Field initializers such as the "= null" ones above run only after super() returns, so
		// the identifier must be set after this call or it would be reset.
		super();
		
		// Every new user gets a fresh random identifier. A UUID string holds only hex digits and
		// hyphens, so createDN leaves it unchanged.
		setUniqueIdentifier( UUID.randomUUID().toString() );
	}

	/**
	 * Create a User from LDAP data
	 * 
	 * @param rdn
	 *            relative distinguished name - in our case the uniqueidentifier attribute
	 * @param entry
	 *            the LDAP entry from which the attributes should be read
	 */
	public KeycloakUser( String rdn, Attributes entry )
	{
		super( rdn, entry );
		// No UUID is generated on this path; the identifier is exactly what the entry holds under
		// uniqueIdentifier.
		uniqueIdentifier = getSingleStringAttribute( entry, "uniqueIdentifier" );
		patientID = getSingleStringAttribute( entry, "patientID" );
		kvnr = getSingleStringAttribute( entry, "kvnr" );
		birthdate = getSingleStringAttribute( entry, "birthdate" );
		gender = getSingleStringAttribute( entry, "gender" );
		securityQuestion = getMultiStringAttribute( entry, "securityQuestion" );
		identification = getMultiStringAttribute( entry, "identification" );
		nbVersion = getSingleStringAttribute( entry, "nbVersion" );
		nbAccept = getSingleStringAttribute( entry, "nbAccept" );
		dsVersion = getSingleStringAttribute( entry, "dsVersion" );
		dsAccept = getSingleStringAttribute( entry, "dsAccept" );
	}
	
	/**
	 * Create a User with mandatory fields. Assigns a random UUID to the user.
	 * 
	 * @param cn
	 *            The common name of the user.
	 * @param sn
	 *            The surname of the user.
	 * @param uid
	 *            The uid of the user.
	 * @param password
	 *            The password of the user.
	 */
	public KeycloakUser( String cn, String[] sn, String uid, String password )
	{
		super( cn, sn, uid, password, null );
		
		// As in the no-argument constructor, the random identifier is set only after super() has
		// returned.
		setUniqueIdentifier( UUID.randomUUID().toString() );
	}
	
	/**
	 * Creates the distinguished name of the LDAP object. DN is build of: uniqueIdentifier of the user + the father DN. This method must be used to set the DN of an object!
	 * 
	 * @param parent_dn
	 *            the distinguished name of the father entry in the LDAP tree
	 */
	public void createDN( String parent_dn )
	{
		/* Escape commas. */
		String uniqueIdentifier = getUniqueIdentifier();
		// replaceAll takes a regex and a replacement string. The Java literal "\\\\," is the
		// replacement \\, which emits one backslash before the comma, so "a,b" becomes "a\,b" and
		// the comma is not read as an RDN separator.
		uniqueIdentifier = uniqueIdentifier.replaceAll(",", "\\\\,");
		
		/* Set the DN */
		setDN( "uniqueIdentifier=" + uniqueIdentifier + "," + parent_dn );
	}
	
	/**
	 * Gets the UUID of the user.
	 * 
	 * @return
	 *         The UUID of the user.
	 */
	public String getUniqueIdentifier()
	{
		// An attribute that was never created reads as "", not null. The same holds for every
		// single-valued getter below.
		if ( uniqueIdentifier == null ) return "";
		else return uniqueIdentifier.getValue();
	}

	/**
	 * Sets the UUID of the user.
	 * 
	 * @param uniqueIdentifier
	 *            The UUID of the user.
	 */
	public void setUniqueIdentifier( String uniqueIdentifier )
	{
		// The first call creates the attribute under its LDAP name. Later calls change the value
		// in place, so the object held in the field stays the one getLdapAttributes puts.
		if ( this.uniqueIdentifier == null ) this.uniqueIdentifier = new LdapSingleStringAttribute( "uniqueIdentifier", uniqueIdentifier );
		else this.uniqueIdentifier.setValue( uniqueIdentifier );
	}

	/**
	 * Clear the UUID of the user.
	 */
	public void clearUniqueIdentifier()
	{
		// Clearing keeps the attribute object and drops only its values, so getLdapAttributes
		// still includes it, now without a value.
		if ( this.uniqueIdentifier != null ) this.uniqueIdentifier.removeAllValues();
	}
	
	/**
	 * Gets the patient ID.
	 * 
	 * @return
	 *         The patient ID.
	 */
	public String getPatientID()
	{
		if ( patientID == null ) return "";
		else return patientID.getValue();
	}

	/**
	 * Sets the patient ID.
	 * 
	 * @param patientID
	 *            The patient ID.
	 */
	public void setPatientID( String patientID )
	{
		if ( this.patientID == null ) this.patientID = new LdapSingleStringAttribute( "patientID", patientID );
		else this.patientID.setValue( patientID );
	}

	/**
	 * Clear the patient ID.
	 */
	public void clearPatientID()
	{
		if ( this.patientID != null ) this.patientID.removeAllValues();
	}
	
	/**
	 * Gets the KVNR.
	 * 
	 * @return
	 *         The KVNR.
	 */
	public String getKvnr()
	{
		if ( kvnr == null ) return "";
		else return kvnr.getValue();
	}
	
	/**
	 * Sets the KVNR.
	 * 
	 * @param kvnr
	 *            The KVNR.
	 */
	public void setKvnr( String kvnr )
	{
		if ( this.kvnr == null ) this.kvnr = new LdapSingleStringAttribute( "kvnr", kvnr );
		else this.kvnr.setValue( kvnr );
	}

	/**
	 * Clear the KVNR.
	 */
	public void clearKvnr()
	{
		if ( this.kvnr != null ) this.kvnr.removeAllValues();
	}
	
	/**
	 * Gets the birthdate of the user.
	 * 
	 * @return
	 *         The birthdate of the user.
	 */
	public String getBirthdate()
	{
		if ( birthdate == null ) return "";
		else return birthdate.getValue();
	}
	
	/**
	 * Sets the birthdate of the user.
	 * 
	 * @param birthdate
	 *            The birthdate of the user.
	 */
	public void setBirthdate( String birthdate )
	{
		if ( this.birthdate == null ) this.birthdate = new LdapSingleStringAttribute( "birthdate", birthdate );
		else this.birthdate.setValue( birthdate );
	}
	
	/**
	 * Clear the birthdate of the user.
	 */
	public void clearBirthdate()
	{
		if ( this.birthdate != null ) this.birthdate.removeAllValues();
	}
	
	/**
	 * Gets the gender of the user.
	 * 
	 * @return
	 *         The gender of the user.
	 */
	public String getGender()
	{
		if ( gender == null ) return "";
		else return gender.getValue();
	}
	
	/**
	 * Sets the gender of the user.
	 * 
	 * @param gender
	 *            The gender of the user.
	 */
	public void setGender( String gender )
	{
		if ( this.gender == null ) this.gender = new LdapSingleStringAttribute( "gender", gender );
		else this.gender.setValue( gender );
	}
	
	/**
	 * Clear the gender of the user.
	 */
	public void clearGender()
	{
		if ( this.gender != null ) this.gender.removeAllValues();
	}
	
	/**
	 * Gets the security questions.
	 * 
	 * @return
	 *         the security questions.
	 */
	public String[] getSecurityQuestion()
	{
		// A multi-valued attribute that was never created reads as an empty array, not null.
		if ( this.securityQuestion == null ) return new String[0];
		else return securityQuestion.getValues();
	}
	
	/**
	 * Set all security questions.
	 * 
	 * @param securityQuestion
	 *            The security question.
	 */
	public void setSecurityQuestion( String[] securityQuestion )
	{
		if ( this.securityQuestion == null ) this.securityQuestion = new LdapMultiStringAttribute( "securityQuestion", securityQuestion );
		this.securityQuestion.setValues( securityQuestion );
	}
	
	/**
	 * Adds a new security question to the user.
	 * 
	 * @param securityQuestion
	 *            The security question.
	 */
	public void addSecurityQuestion( String securityQuestion )
	{
		if ( this.securityQuestion == null ) this.securityQuestion = new LdapMultiStringAttribute( "securityQuestion", new String[] { securityQuestion } );
		this.securityQuestion.addValue( securityQuestion );
	}
	
	/**
	 * Removes a single security question.
	 * 
	 * @param securityQuestion
	 *            The security question.
	 */
	public void removeSecurityQuestion( String securityQuestion )
	{
		// Removing from an attribute that was never created does nothing.
		if ( this.securityQuestion != null ) this.securityQuestion.removeValue( securityQuestion );
	}
	
	/**
	 * Removes all security questions.
	 */
	public void clearSecurityQuestion()
	{
		if ( this.securityQuestion != null ) this.securityQuestion.removeAllValues();
	}
	
	/**
	 * Gets the identification list
	 * 
	 * @return
	 *         identification list
	 */
	public String[] getIdentification()
	{
		if ( this.identification == null ) return new String[0];
		else return identification.getValues();
	}
	
	/**
	 * Set all identification for the user.
	 * 
	 * @param identification
	 *            The identification.
	 */
	public void setIdentification( String[] identification )
	{
		if ( this.identification == null ) this.identification = new LdapMultiStringAttribute( "identification", identification );
		this.identification.setValues( identification );
	}
	
	/**
	 * Adds a new identification to the user.
	 * 
	 * @param identification
	 *            The identification.
	 */
	public void addIdentification( String identification )
	{
		if ( this.identification == null ) this.identification = new LdapMultiStringAttribute( "identification", new String[] { identification } );
		this.identification.addValue( identification );
	}
	
	/**
	 * Removes a single identification.
	 * 
	 * @param identification
	 *            The identification.
	 */
	public void removeIdentification( String identification )
	{
		if ( this.identification != null ) this.identification.removeValue( identification );
	}
	
	/**
	 * Removes all identification.
	 */
	public void clearIdentification()
	{
		if ( this.identification != null ) this.identification.removeAllValues();
	}
	
	/**
	 * Gets the NB version of the user.
	 * 
	 * @return
	 *         The NB version.
	 */
	public String getNBVersion()
	{
		if ( nbVersion == null ) return "";
		else return nbVersion.getValue();
	}
	
	/**
	 * Sets the NB version of the user.
	 * 
	 * @param nbVersion
	 *            The NB version of the user.
	 */
	public void setNBVersion( String nbVersion )
	{
		if ( this.nbVersion == null ) this.nbVersion = new LdapSingleStringAttribute( "nbVersion", nbVersion );
		else this.nbVersion.setValue( nbVersion );
	}
	
	/**
	 * Clear the NB version of the user.
	 */
	public void clearNBVersion()
	{
		if ( this.nbVersion != null ) this.nbVersion.removeAllValues();
	}
	
	/**
	 * Gets the NB acceptation of the user.
	 * 
	 * @return
	 *         The NB acceptation.
	 */
	public String getNBAccept()
	{
		if ( nbAccept == null ) return "";
		else return nbAccept.getValue();
	}
	
	/**
	 * Sets the NB acceptation of the user.
	 * 
	 * @param nbAccept
	 *            The NB acceptation of the user.
	 */
	public void setNBAccept( String nbAccept )
	{
		if ( this.nbAccept == null ) this.nbAccept = new LdapSingleStringAttribute( "nbAccept", nbAccept );
		else this.nbAccept.setValue( nbAccept );
	}
	
	/**
	 * Clear the NB acceptation of the user.
	 */
	public void clearNBAccept()
	{
		if ( this.nbAccept != null ) this.nbAccept.removeAllValues();
	}
	
	/**
	 * Gets the DS version of the user.
	 * 
	 * @return
	 *         The DS version.
	 */
	public String getDSVersion()
	{
		if ( dsVersion == null ) return "";
		else return dsVersion.getValue();
	}
	
	/**
	 * Sets the DS version of the user.
	 * 
	 * @param dsVersion
	 *            The DS version of the user.
	 */
	public void setDSVersion( String dsVersion )
	{
		if ( this.dsVersion == null ) this.dsVersion = new LdapSingleStringAttribute( "dsVersion", dsVersion );
		else this.dsVersion.setValue( dsVersion );
	}
	
	/**
	 * Clear the DS version of the user.
	 */
	public void clearDSVersion()
	{
		if ( this.dsVersion != null ) this.dsVersion.removeAllValues();
	}
	
	/**
	 * Gets the DS acceptation of the user.
	 * 
	 * @return
	 *         The DS acceptation.
	 */
	public String getDSAccept()
	{
		if ( dsAccept == null ) return "";
		else return dsAccept.getValue();
	}
	
	/**
	 * Sets the DS acceptation of the user.
	 * 
	 * @param dsAccept
	 *            The DS acceptation of the user.
	 */
	public void setDSAccept( String dsAccept )
	{
		if ( this.dsAccept == null ) this.dsAccept = new LdapSingleStringAttribute( "dsAccept", dsAccept );
		else this.dsAccept.setValue( dsAccept );
	}
	
	/**
	 * Clear the DS acceptation of the user.
	 */
	public void clearDSAccept()
	{
		if ( this.dsAccept != null ) this.dsAccept.removeAllValues();
	}
	
	/**
	 * Gets all defined Attributes of the user as Ldap attributes.
	 * 
	 * @return the Ldap attributes of the object
	 */
	@Override
	public BasicAttributes getLdapAttributes()
	{
		BasicAttributes attributes = super.getLdapAttributes();
		
		// must handle the objectclass specially - it must be a mix between any
		// already set objectclass and the objectclass defined in this class
		// objectclass can't have SINGLE-VALUE property in LDAP
		// check first if there is already an objectclass attribute
		if ( attributes.get( "objectclass" ) == null )
		{
			// No objectclass came from the superclass, so this class's object classes become the
			// whole attribute.
			attributes.put( new LdapMultiStringAttribute( "objectclass", objectClass ) );
		}
		else
		{
			// if there is, then must add all the other objectclass attribute
			// values to this attribute
			for ( int i = 0; i < objectClass.length; i++ )
			{
				// A value is added only when absent, so an object class the superclass already
				// lists is not stored twice in the multi-valued objectclass attribute.
				if ( !attributes.get( "objectclass" ).contains( objectClass[i] ) )
				{
					attributes.get( "objectclass" ).add( objectClass[i] );
				}
			}
			
		}
		setAttribute( attributes, uniqueIdentifier );
		setAttribute( attributes, patientID );
		setAttribute( attributes, kvnr );
		setAttribute( attributes, birthdate );
		setAttribute( attributes, securityQuestion );
		setAttribute( attributes, gender );
		setAttribute( attributes, identification );
		setAttribute( attributes, nbVersion );
		setAttribute( attributes, nbAccept );
		setAttribute( attributes, dsVersion );
		setAttribute( attributes, dsAccept );
		
		return attributes;
	}
	
	@Override
	public String toString()
	{
		// Only the superclass text is printed; none of the fields declared in this class appear in
		// it.
		return super.toString();
	}
}
