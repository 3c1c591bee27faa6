package com.lanbelor.ldap.user.keycloak;

import com.lanbelor.ldap.connection.control.password.exception.InsufficientPasswordQualityException;
import com.lanbelor.ldap.connection.control.password.exception.PasswordToShortException;
import com.lanbelor.ldap.user.exception.PasswordMinimumDigitException;
import com.lanbelor.ldap.user.exception.PasswordMinimumLowerCaseCharacterException;
import com.lanbelor.ldap.user.exception.PasswordMinimumSpecialCharacterException;
import com.lanbelor.ldap.user.exception.PasswordMinimumUpperCaseCharacterException;

/**
 * This is the password quality implementation.
 */
public class PasswordQuality
{
	/** The minimum length of the password */
	private int length = -1;
	
	/** The minimum upper case characters */
	private int upperCase = -1;
	
	/** The minimum lower case characters */
	private int lowerCase = -1;
	
	/** The minimum digits */
	private int digits = -1;
	
	/** The minimum special characters */
	private int special = -1;
	
	/**
	 * Constructor to create the PasswordQuality object
	 * 
	 * @param length
	 *            the minimum length of the password
	 * @param upperCase
	 *            the minimum count of upper case
	 * @param lowerCase
	 *            the minimum count of lower case
	 * @param digits
	 *            the minimum count of digit
	 * @param special
	 *            the minimum count of special characters
	 */
	public PasswordQuality( int length, int upperCase, int lowerCase, int digits, int special )
	{
		this.length = length;
		this.upperCase = upperCase;
		this.lowerCase = lowerCase;
		this.digits = digits;
		this.special = special;
	}
	
	/**
	 * Calculates if the txt is a valid password.
	 * 
	 * @param password
	 *            The password.
	 * @return
	 *         If it is a valid password.
	 */
	public boolean validatePassword( String password ) throws InsufficientPasswordQualityException
	{
		// Rules are checked in a fixed order and only the first failing one is thrown, so a short
		// password with no digits reports only the length. The method returns true or throws; it
		// never returns false. A minimum of zero or below always passes, since counts are never
		// negative.
		if ( password.length() < this.length )
		{
			throw new PasswordToShortException( "The password has not the minimum lenght of '" + this.length + "' characters!" );
		}
		else if ( this.countUpperCase( password ) < this.upperCase )
		{
			throw new PasswordMinimumUpperCaseCharacterException( "The password has not the minimum lenght of '" + this.upperCase + "' upper case characters!" );
		}
		else if ( this.countLowerCase( password ) < this.lowerCase )
		{
			throw new PasswordMinimumLowerCaseCharacterException( "The password has not the minimum lenght of '" + this.lowerCase + "' lower case characters!" );
		}
		else if ( this.countDigits( password ) < this.digits )
		{
			throw new PasswordMinimumDigitException( "The password has not the minimum of '" + this.digits + "' digits!" );
		}
		else if ( this.countSpecialCharacters( password ) < this.special )
		{
			throw new PasswordMinimumSpecialCharacterException( "The password has not the minimum of '" + this.special + "' special characters!" );
		}
		else return true;
	}
	
	/**
	 * Count upper case.
	 * 
	 * @param password
	 *            The password.
	 * @return
	 *         The number of upper case characters.
	 */
	public int countUpperCase( String password )
	{
		int ctr = 0;
		for ( int i = 0; i < password.length(); i++ )
		{
			// charAt walks UTF-16 units, so a character outside the Basic Multilingual Plane
			// counts twice, as two specials.
			int ascii = password.charAt( i );
			// Only ASCII A to Z count here; letters such as 'Ä' fall into the special count
			// instead.
			if ( 0x41 <= ascii && ascii <= 0x5A )
			{
				ctr++;
			}
		}
		return ctr;
	}
	
	/**
	 * Count lower case.
	 * 
	 * @param password
	 *            The password.
	 * @return
	 *         The number of lower case characters.
	 */
	public int countLowerCase( String password )
	{
		int ctr = 0;
		for ( int i = 0; i < password.length(); i++ )
		{
			int ascii = password.charAt( i );
			if ( 0x61 <= ascii && ascii <= 0x7A )
			{
				ctr++;
			}
		}
		return ctr;
	}
	
	/**
	 * Count digits.
	 * 
	 * @param password
	 *            The password.
	 * @return
	 *         The number of digits.
	 */
	public int countDigits( String password )
	{
		int ctr = 0;
		for ( int i = 0; i < password.length(); i++ )
		{
			int ascii = password.charAt( i );
			if ( 0x30 <= ascii && ascii <= 0x39 )
			{
				ctr++;
			}
		}
		return ctr;
	}
	
	/**
	 * Count special characters.
	 * 
	 * @param password
	 *            The password.
	 * @return
	 *         The number of special characters.
	 */
	public int countSpecialCharacters( String password )
	{
		int ctr = 0;
		for ( int i = 0; i < password.length(); i++ )
		{
			int ascii = password.charAt( i );
			// Special means anything that is not an ASCII digit or letter, including space and
			// every non-ASCII character. Together with the other three ranges, this puts every
			// char in exactly one class, so the four counts sum to password.length().
			if ( ( ascii < 0x30 ) || ( ( 0x3A <= ascii ) && ( ascii <= 0x40 ) ) || ( ( 0x5B <= ascii ) && ( ascii <= 0x60 ) ) || ( 0x7A < ascii ) )
			{
				ctr++;
			}
		}
		return ctr;
	}
	
	/**
	 * Removes all characters except letters and spaces.
	 * 
	 * @param password
	 *            The password.
	 * @return
	 *         The word without special characters.
	 */
	public String removeSpecialCharacter( String password )
	{
		String pw = "";
		
		for ( int i = 0; i < password.length(); i++ )
		{
			int ascii = password.charAt( i );
			// Keeps ASCII letters and space and drops everything else, digits included: "Ab 1!c"
			// becomes "Ab c".
			if ( 0x41 <= ascii && ascii <= 0x5A )
			{
				pw += (char) ascii;
			}
			else if ( 0x61 <= ascii && ascii <= 0x7A )
			{
				pw += (char) ascii;
			}
			else if ( 0x20 == ascii )
			{
				pw += (char) ascii;
			}
		}
		
		return pw;
	}
	
	/**
	 * Creates the sum of the character codes of all characters.
	 * 
	 * @param password
	 *            The password.
	 * @return
	 *         The sum of all character codes. 
	 */
	public int createNumericalSum( String password )
	{
		int sum = 0;
		
		for ( int i = 0; i < password.length(); i++ )
		{
			int ascii = password.charAt( i );
			// Sums UTF-16 code units: "AB" gives 65 + 66 = 131. Each unit is at most 65535, so the
			// int sum can only overflow past 32768 units.
			sum += ascii;
		}
		
		return sum;
	}
}
