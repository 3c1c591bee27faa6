/*
 * Integration tests for UserManager against the server the test command starts. A one-time setup
 * adds an organization, an IHE-ITI-PWP unit with a nested organization, three users and a group of
 * legal authenticators under one base, then locks one user. All tests read this shared data, and
 * the entries and their subtrees are removed at the end.
 */
package com.lanbelor.ldap.user;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.ldap.LdapTestSupport;
import com.lanbelor.ldap.user.exception.WrongUserException;

import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserManagerTest
{
	private static final String BASE = "ou=users,dc=example,dc=org";

	/**
	 * Only the top-level RDNs are listed; o=OrgHidden goes with its parent because removal takes
	 * the subtree.
	 */
	private static final String[] ENTRIES = { "o=OrgU", "ou=IHE-ITI-PWP", "uid=um1", "uid=um2", "uid=um3", "cn=legal authenticators" };

	private static final UserManager manager = new UserManager();

	private static LdapContext ctx;

	@BeforeAll
	static void addEntries() throws Exception
	{
		// One context is opened for setup and teardown and stays open across all tests.
		ctx = manager.openConnection();
		add("o=OrgU", "organization", "o", "OrgU", "description", "OID=1.2.3");
		add("ou=IHE-ITI-PWP", "organizationalUnit", "ou", "IHE-ITI-PWP");
		add("o=OrgHidden,ou=IHE-ITI-PWP", "organization", "o", "OrgHidden");
		add("uid=um1", "inetOrgPerson", "cn", "um1", "sn", "s", "uid", "um1", "o", "OrgU");
		// um2's common name matches the IHE-ITI-PWP unit, which is the case the user lists are
		// expected to leave out.
		add("uid=um2", "inetOrgPerson", "cn", "IHE-ITI-PWP", "sn", "s", "uid", "um2", "o", "OrgU");
		add("uid=um3", "inetOrgPerson", "cn", "um3", "sn", "s", "uid", "um3", "userPassword", "pw");
		// Makes um1 a legal authenticator through group membership by full DN.
		add("cn=legal authenticators", "groupOfNames", "cn", "legal authenticators", "member", "uid=um1," + BASE);
		// um3 has a password so that wrong binds can lock it, and the lock is in place before any
		// test runs.
		LdapTestSupport.lock("uid=um3," + BASE);
	}

	private static void add(String rdn, String objectClass, String... values) throws NamingException
	{
		BasicAttributes attributes = new BasicAttributes("objectClass", objectClass, true);
		// values holds name and value pairs, so it must have an even length or values[i + 1]
		// throws.
		for (int i = 0; i < values.length; i += 2)
			attributes.put(values[i], values[i + 1]);
		manager.addLdapEntry(ctx, rdn + "," + BASE, attributes);
	}

	@AfterAll
	static void removeEntries() throws Exception
	{
		for (String rdn : ENTRIES)
			manager.removeLdapEntryAndSubtree(ctx, rdn + "," + BASE);
		ctx.close();
	}

	@Test
	void getUserForUID() throws Exception
	{
		// A null uid returns null, while an unknown one throws WrongUserException.
		assertNull(manager.getUserForUID(null));
		assertEquals("uid=um1," + BASE, manager.getUserForUID("um1").getDN());
		assertThrows(WrongUserException.class, () -> manager.getUserForUID("nobody"));
	}

	@Test
	void userListLeavesOutIHEAndFlagsLockedUsersAndLegalAuthenticators() throws Exception
	{
		Map<String, SpiritUser> users = new HashMap<String, SpiritUser>();
		for (SpiritUser user : manager.getUserList())
			users.put(user.getUid()[0], user);

		// um2 is missing from the list even though it is a plain inetOrgPerson.
		assertFalse(users.containsKey("um2"));
		assertTrue(users.get("um1").isActiveUser());
		assertTrue(users.get("um1").isLegalAuthenticator());
		// The locked um3 is reported inactive, and without group membership it is not a legal
		// authenticator.
		assertFalse(users.get("um3").isActiveUser());
		assertFalse(users.get("um3").isLegalAuthenticator());
	}

	@Test
	void userListForOrganisation() throws Exception
	{
		SpiritUser[] users = manager.getUserListForOrganisation("OrgU");
		// Both um1 and um2 have o=OrgU, but um2 is left out here as it is in the full list.
		assertEquals(1, users.length);
		assertEquals("um1", users[0].getUid()[0]);
		assertTrue(users[0].isLegalAuthenticator());
		assertEquals(0, manager.getUserListForOrganisation(null).length);
	}

	@Test
	void organisationForNameSkipsIHEEntries() throws Exception
	{
		assertEquals("1.2.3", new ExtendedOrganisation(manager.getOrganisationForName("OrgU")).getOID());
		assertEquals("o=OrgU," + BASE, manager.getOrganisationForName(BASE, "OrgU").getDN());
		// OrgHidden sits below the IHE-ITI-PWP unit and is not found, although it lies under the
		// searched base.
		assertNull(manager.getOrganisationForName(ctx, BASE, "OrgHidden"));
	}
}
