/*
 * Checks that SHA512 hashes the value followed by the salt and appends the raw salt to the digest.
 */
package com.lanbelor.ldap.user.keycloak;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SHA512Test
{
	@Test
	void hashesValueAndSaltThenAppendsSalt() throws Exception
	{
		byte[] value = "secret".getBytes(StandardCharsets.UTF_8);
		byte[] salt = { 1, 2, 3 };
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(value);
		byte[] digest = md.digest(salt);
		byte[] result = new SHA512().doSha512(value, salt);
		// A 64-byte SHA-512 digest plus 3 salt bytes gives 67.
		assertEquals(67, result.length);
		assertArrayEquals(digest, Arrays.copyOf(result, 64));
		assertArrayEquals(salt, Arrays.copyOfRange(result, 64, 67));
		// With a null salt the result is the plain digest of the value, with nothing appended.
		assertArrayEquals(MessageDigest.getInstance("SHA-512").digest(value), new SHA512().doSha512(value, null));
	}
}
