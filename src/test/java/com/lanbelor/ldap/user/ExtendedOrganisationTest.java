/*
 * Tests ExtendedOrganisation and ExtendedOrganisationalUnit. It covers reading flags and key=value
 * pairs from description values, building the XON text, round-tripping through getLdapAttributes,
 * and copying an Organization or OrganizationalUnit together with its units, devices and parent.
 */
package com.lanbelor.ldap.user;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.core.Device;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;

import java.util.Arrays;

import javax.naming.directory.BasicAttributes;

import org.junit.jupiter.api.Test;

class ExtendedOrganisationTest
{
	/**
	 * Mixes key=value entries, a bare flag and free text. "eMail=a=b" checks that only the first
	 * '=' separates key from value, since assertFields expects "a=b".
	 */
	private static final String[] DESCRIPTION = { "IDIssuer=ASAuth", "OID=1.2.3", "Participant", "eMail=a=b", "URL=http://x", "a note" };

	private static void assertFields(OrganisationalData data, String oid)
	{
		assertEquals(oid, data.getOID());
		assertTrue(data.isDisplayable());
		assertEquals("a=b", data.getEMail());
		assertEquals("http://x", data.getURL());
	}

	@Test
	void fromEntryAttributes()
	{
		// Ignore-case attributes, so lookups of names such as "o" and "description" do not depend
		// on case.
		BasicAttributes entry = new BasicAttributes(true);
		entry.put("o", "Org");
		entry.put("l", "Berlin");
		entry.put(new LdapMultiStringAttribute("description", DESCRIPTION));
		ExtendedOrganisation org = new ExtendedOrganisation("o=Org", entry);
		assertFields(org, "1.2.3");
		assertEquals("ASAuth", org.getIDIssuer());
		assertArrayEquals(new String[] { "Berlin" }, org.getL());
		// An absent street yields an empty array rather than null.
		assertEquals(0, org.getStreet().length);
		// The XON text starts with the name and ends with the OID, with carets filling the fields
		// between them.
		assertEquals("Org^^^^^^^^^1.2.3", org.getXONFormat());

		// Round trip: rebuilding from the DN and the written attributes must keep the parsed
		// fields.
		ExtendedOrganisation copy = new ExtendedOrganisation(org.getDN(), org.getLdapAttributes());
		assertFields(copy, "1.2.3");
		assertEquals("ASAuth", copy.getIDIssuer());
		assertEquals("Org", copy.getName());
		// After the round trip the description holds "displayable" and no longer "Participant",
		// while free text such as "a note" survives.
		assertTrue(Arrays.asList(copy.getDescription()).contains("displayable"));
		assertFalse(Arrays.asList(copy.getDescription()).contains("Participant"));
		assertTrue(Arrays.asList(copy.getDescription()).contains("a note"));
	}

	@Test
	void xonFormatWithoutOidOrName()
	{
		assertEquals("Org", new ExtendedOrganisation("Org").getXONFormat());
		ExtendedOrganisation unnamed = new ExtendedOrganisation("dn", new BasicAttributes(true));
		unnamed.setOID("1.2.3");
		// Without a name the XON text is null even when an OID is set; without an OID it is the
		// name alone, as the line above checks.
		assertNull(unnamed.getXONFormat());
	}

	@Test
	void fromOrganisationCopiesUnitsAndDevices()
	{
		Organization org = new Organization("dn", "Org");
		OrganizationalUnit unit = new OrganizationalUnit("U");
		Device device = new Device();
		org.addOrganisationalUnit(unit);
		org.addDevice(device);
		ExtendedOrganisation copy = new ExtendedOrganisation(org);
		assertEquals("dn", copy.getDN());
		// The copy carries the same unit and device objects, and assertArrayEquals compares them
		// with equals.
		assertArrayEquals(new Object[] { unit }, copy.getOrganisationalUnits());
		assertArrayEquals(new Object[] { device }, copy.getDevices());
	}

	@Test
	void unitFromOrganizationalUnit()
	{
		Organization parent = new Organization("Org");
		Device device = new Device();
		OrganizationalUnit unit = new OrganizationalUnit("ou=U,o=Org", "U");
		unit.setParentOrganisation(parent);
		unit.addDevice(device);
		unit.setDescriptionAttributes(new LdapMultiStringAttribute("description", DESCRIPTION));
		ExtendedOrganisationalUnit copy = new ExtendedOrganisationalUnit(unit);
		// assertSame demands the very same parent object, not just an equal one.
		assertSame(parent, copy.getParentOrganisation());
		assertArrayEquals(new Object[] { device }, copy.getDevices());
		assertEquals("U", copy.getName());
		assertFields(copy, "1.2.3");
		assertTrue(copy.getLdapAttributes().get("description").contains("a note"));
	}
}
