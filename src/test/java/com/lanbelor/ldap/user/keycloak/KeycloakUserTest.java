/*
 * Unit tests for KeycloakUser. They check that the LDAP attribute set it builds carries five
 * object classes and leaves cleared or blank values empty, that DN creation escapes commas in the
 * identifier, and that a byte-array password read from a directory entry comes back as a string.
 */
package com.lanbelor.ldap.user.keycloak;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttributes;

import org.junit.jupiter.api.Test;

class KeycloakUserTest
{
	@Test
	void ldapAttributes()
	{
		KeycloakUser user = new KeycloakUser("cn", new String[] { "sn" }, "uid", "pw");
		user.setPatientID("p");
		user.setKvnr("k");
		// The blank birthdate and the cleared gender still show up later as attributes, only with
		// no values, so get returns a size-zero attribute rather than null.
		user.setBirthdate("");
		user.setGender("x");
		user.clearGender();
		user.addSecurityQuestion("a");
		BasicAttributes attributes = user.getLdapAttributes();
		Attribute objectclass = attributes.get("objectclass");
		assertEquals(5, objectclass.size());
		for (String value : new String[] { "top", "person", "organizationalPerson", "inetOrgPerson", "aokKeycloakUser" })
		{
			assertTrue(objectclass.contains(value), value);
		}
		assertEquals(0, attributes.get("gender").size());
		assertEquals(0, attributes.get("birthdate").size());
		assertArrayEquals(new String[] { "a" }, user.getSecurityQuestion());
	}

	@Test
	void createDNEscapesCommas()
	{
		KeycloakUser user = new KeycloakUser();
		user.setUniqueIdentifier("a,b");
		user.createDN("ou=users,o=Org");
		// Only the comma inside the identifier gets a backslash; the commas separating the base
		// DN's parts are kept as given.
		assertEquals("uniqueIdentifier=a\\,b,ou=users,o=Org", user.getDN());
	}

	@Test
	void binaryPasswordFromEntryIsString()
	{
		// The true flag makes attribute lookups ignore case.
		BasicAttributes entry = new BasicAttributes(true);
		entry.put("uniqueIdentifier", "id1");
		// The password is stored as UTF-8 bytes to check that the constructor turns binary values
		// back into text.
		entry.put("userPassword", "secret".getBytes(StandardCharsets.UTF_8));
		KeycloakUser user = new KeycloakUser("uniqueIdentifier=id1", entry);
		assertEquals("id1", user.getUniqueIdentifier());
		assertArrayEquals(new String[] { "secret" }, user.getUserPassword());
	}
}
