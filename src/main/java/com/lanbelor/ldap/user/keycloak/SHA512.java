package com.lanbelor.ldap.user.keycloak;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The implementation of the SHA-512 encoding algorithm.
 */
public class SHA512
{
	/**
	 * Hashes the value with SHA-512. If a salt is given, it is hashed with the value and appended to the hash.
	 * 
	 * @param value
	 *            The byte representation of the value.
	 * @param salt
	 *            An optional salt.
	 * @return
	 *         The encoded byte array.
	 * @throws NoSuchAlgorithmException
	 *             Can´t find the SHA-512 algorithm in the application.
	 * @throws IOException
	 *             I/O error occurred in the program.
	 */
	public byte[] doSha512( byte[] value, byte[] salt ) throws NoSuchAlgorithmException, IOException
	{
		/* Used security provider. */
		Security.addProvider( new BouncyCastleProvider() );
		
		/* The message digest which allows you to encode the password. */
		MessageDigest md = MessageDigest.getInstance( "SHA512" );
		
		/* Reset the message digest. */
		md.reset();
		
		/* Add the password to the message digest. */
		md.update( value );
		
		/* Check if you want to add a salt. */
		if ( salt != null )
		{
			/* Add the salt to the message digest. */
			md.update( salt );
			
			/* Get the hashed password. */
			byte[] buff = md.digest();
			
			/* Copy both buffers into a new one. */
			byte[] new_buf = new byte[buff.length + salt.length];
			// The result is the 64-byte digest of value followed by salt, then the raw salt, so a
			// 16-byte salt gives 80 bytes. An empty salt yields just the 64-byte digest, the same
			// as a null salt.
			for (int x = 0; x < buff.length; x++) {
				new_buf[x] = buff[x];
			}
			
			// The salt bytes start at index buff.length, which is 64, so the last salt.length
			// bytes recover the salt unchanged.
			for (int x = buff.length; x < new_buf.length; x++) {
				new_buf[x] = salt[x - buff.length];
			}
			
			/* Return the new buffer. */
			return new_buf;
		}
		else
		{
			/* Get the hashed password. */
			return md.digest();
		}
	}
}
