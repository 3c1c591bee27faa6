/*
 * Integration tests for KeycloakManager against the running server. Each test adds users through a
 * helper that fills every lookup field from the uid and records the DN, and an after-each step
 * removes them again. The tests cover adding with a hashed password, adding through a remote node,
 * lookups and uniqueness checks, updates, removal, and password changes that bind as the user. The
 * password change tests also check that the manager keeps the same connection configuration
 * object.
 */
package com.lanbelor.ldap.user.keycloak;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.ldap.LdapTestSupport;
import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.control.password.exception.PasswordPolicyException;
import com.lanbelor.ldap.user.exception.DuplicateUserUIDException;
import com.lanbelor.ldap.user.exception.WrongPasswordException;
import com.lanbelor.ldap.user.exception.WrongUserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class KeycloakManagerTest
{
	private static final String BASE = "ou=users,dc=example,dc=org";

	/**
	 * JUnit creates a new test instance per method, so manager, cfg and added start fresh for
	 * every test.
	 */
	private final KeycloakManager manager = new KeycloakManager();

	private final LdapConfiguration cfg = manager.getLdapConnection().getLdapConfiguration();

	private final List<String> added = new ArrayList<String>();

	private KeycloakUser add(KeycloakManager manager, String uid) throws Exception
	{
		// Every field that has a lookup gets a value derived from uid, so a test can find the user
		// by each of them.
		KeycloakUser user = new KeycloakUser("cn " + uid, new String[] {"sn"}, uid, "oldPassword1");
		user.setPatientID("p-" + uid);
		user.setKvnr("k-" + uid);
		user.setBirthdate("01.01.1990");
		user.addEmail(uid + "@example.org");
		// The uid's hashCode keeps the number stable, so lookups can compute it again.
		user.addTelephoneNumber("+49 " + uid.hashCode());
		user.setIdentification(new String[] {"ID-" + uid + "-X"});
		user.addSecurityQuestion("1:auto");
		manager.addUser(user);
		// The DN is read after addUser, which is expected to assign it from the unique identifier.
		added.add(user.getDN());
		return user;
	}

	@AfterEach
	void removeAdded() throws Exception
	{
		for (String dn : added)
		{
			try
			{
				manager.removeUser(dn);
			}
			catch (NameNotFoundException e)
			{
				// the test removed it
			}
		}
	}

	@Test
	void mainRunsTwice() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped for a buffer to capture what main prints, and it is restored in
		// finally even if main throws.
		System.setOut(new PrintStream(buffer, true));
		try
		{
			// The second run must succeed after the first, and each run must print exactly one
			// "ready" line.
			KeycloakManager.main(new String[0]);
			KeycloakManager.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("ready" + System.lineSeparator() + "ready" + System.lineSeparator(), buffer.toString());
		// No user with uid AokKeycloakUser2 may remain after the runs.
		assertFalse(manager.isUIDExisting("AokKeycloakUser2"));
	}

	@Test
	void addUserStoresTheHashAndRefusesATakenUid() throws Exception
	{
		KeycloakUser user = add(manager, "add1");
		assertEquals("uniqueIdentifier=" + user.getUniqueIdentifier() + "," + BASE, user.getDN());
		// The stored value carries the {SSHA512} prefix, yet the bind below with the clear
		// password must still succeed.
		assertTrue(manager.getUserForUID("add1").getUserPassword()[0].startsWith("{SSHA512}"));
		// The added user object must show entryCSN, a value set by the server, so addUser is
		// expected to refresh it from the stored entry.
		assertTrue(user.toString().contains("entryCSN: "));
		LdapTestSupport.bind(user.getDN(), "oldPassword1");
		assertThrows(DuplicateUserUIDException.class, () -> manager.addUser(new KeycloakUser("c", new String[] {"s"}, "add1", "p")));

		// a user without patientID, kvnr and birthdate is added, read back and updated
		KeycloakUser plain = manager.addUser(new KeycloakUser("c", new String[] {"s"}, "add2", "p"));
		// Added to the cleanup list by hand, since it bypasses the add helper.
		added.add(plain.getDN());
		// Updating an entry that was read back without the optional fields must not fail.
		manager.updateUser(manager.getUserForUID("add2"));
	}

	@Test
	void addUserOnARemoteNodeUsesItsBaseDN() throws Exception
	{
		Properties properties = new Properties();
		properties.load(getClass().getResourceAsStream("/ldap.properties"));
		// Binding port 0 gets a free port. Closing the socket at once leaves nothing listening on
		// that port, so the primary server cannot be reached.
		try (ServerSocket socket = new ServerSocket(0))
		{
			properties.setProperty("port", String.valueOf(socket.getLocalPort()));
		}
		// The primary base is never used; the remote entry points at the running server's port and
		// its real base.
		properties.setProperty("baseDN", "ou=unreachable,dc=example,dc=org");
		properties.setProperty("remote.0.host", "127.0.0.1");
		properties.setProperty("remote.0.port", String.valueOf(cfg.getPort()));
		properties.setProperty("remote.0.baseDN", BASE);
		File file = File.createTempFile("ldap", ".properties");
		try (OutputStream stream = new FileOutputStream(file))
		{
			properties.store(stream, null);
		}
		// The new KeycloakManager reads its configuration from the file this property names. The
		// finally block clears the property and deletes the file, so later managers use the
		// default configuration.
		System.setProperty(LdapConfiguration.CONFIGURATION_PROPERTY, file.getPath());
		try
		{
			KeycloakManager remote = new KeycloakManager();
			// The new DN must lie under the remote base. The helper records it so the default
			// manager can remove it, since both reach the same server.
			assertTrue(add(remote, "remote1").getDN().endsWith("," + BASE));
			assertEquals(BASE, remote.getLdapConnection().getActualBaseDN());
		}
		finally
		{
			System.clearProperty(LdapConfiguration.CONFIGURATION_PROPERTY);
			file.delete();
		}
	}

	@Test
	void lookupsFindTheUserByEachValue() throws Exception
	{
		KeycloakUser user = add(manager, "find1");
		String dn = user.getDN();
		assertEquals("p-find1", manager.getUserForUID("find1").getPatientID());
		assertEquals(dn, manager.getUserForUniqueIdentifier(user.getUniqueIdentifier()).getDN());
		assertEquals(dn, manager.getUserForKvnrBirthdate("k-find1", "01.01.1990").getDN());
		assertEquals(dn, manager.getUserForEMail("find1@example.org").getDN());
		assertEquals(dn, manager.getUserForPhone("+49 " + "find1".hashCode()).getDN());
		// The stored identification is "ID-find1-X", so searching for "find1" is expected to match
		// part of the value.
		assertEquals(dn, manager.getUserForIdentification("find1").getDN());
		// A missing birthdate gives null.
		assertNull(manager.getUserForKvnrBirthdate("k-find1", null));
		assertThrows(WrongUserException.class, () -> manager.getUserForIdentification("nobody"));

		assertTrue(manager.isUIDExisting("find1"));
		assertFalse(manager.isUIDExisting("nobody"));
		// kvnr and birthdate count as taken only together. The matching pair returns false, a
		// matching phone alone also returns false, but the same kvnr with another birthdate and an
		// unknown e-mail returns true.
		assertFalse(manager.isNoUniqueValueExisting("k-find1", "01.01.1990", null, null));
		assertFalse(manager.isNoUniqueValueExisting(null, null, null, "+49 " + "find1".hashCode()));
		assertTrue(manager.isNoUniqueValueExisting("k-find1", "02.02.1990", "nobody@example.org", null));
	}

	@Test
	void updateUserChangesAValueAndRemovesAClearedOne() throws Exception
	{
		add(manager, "upd1");
		KeycloakUser stored = manager.getUserForUID("upd1");
		stored.setKvnr("k-new");
		// Clearing a value must remove it from the entry, so it reads back as an empty array.
		stored.clearSecurityQuestion();
		manager.updateUser(stored);

		KeycloakUser updated = manager.getUserForUID("upd1");
		assertEquals("k-new", updated.getKvnr());
		assertEquals(0, updated.getSecurityQuestion().length);
		// The password read earlier must come back unchanged after the update.
		assertArrayEquals(stored.getUserPassword(), updated.getUserPassword());
	}

	@Test
	void removeUserByUserAndByDN() throws Exception
	{
		KeycloakUser first = add(manager, "rm1");
		KeycloakUser second = add(manager, "rm2");
		assertTrue(manager.removeUser(first));
		assertTrue(manager.removeUser(second.getDN()));
		assertFalse(manager.isUIDExisting("rm1"));
		assertFalse(manager.isUIDExisting("rm2"));
		// A newly constructed user was never stored, so removing it must throw a NamingException.
		assertThrows(NamingException.class, () -> manager.removeUser(new KeycloakUser()));
	}

	@Test
	void changePasswordBindsWithTheNewPasswordOnly() throws Exception
	{
		KeycloakUser user = add(manager, "pw1");
		// The user object must hold the current password in clear text before changePassword,
		// because the stored value is a hash.
		user.setUserPassword(new String[] {"oldPassword1"}, null);
		manager.changePassword(user, "newPassword1");
		// changePassword must leave the manager's configuration object in place, so later calls
		// still use the same settings.
		assertSame(cfg, manager.getLdapConnection().getLdapConfiguration());
		LdapTestSupport.bind(user.getDN(), "newPassword1");
		// The old password must no longer bind.
		assertThrows(AuthenticationException.class, () -> LdapTestSupport.bind(user.getDN(), "oldPassword1"));
	}

	@Test
	void changePasswordRefusesAWrongOldPassword() throws Exception
	{
		KeycloakUser user = add(manager, "pw2");
		String stored = manager.getUserForUID("pw2").getUserPassword()[0];
		// A wrong current password is refused, and the stored hash stays the same.
		user.setUserPassword(new String[] {"wrongPassword"}, null);
		assertThrows(WrongPasswordException.class, () -> manager.changePassword(user, "newPassword1"));
		assertSame(cfg, manager.getLdapConnection().getLdapConfiguration());
		assertEquals(stored, manager.getUserForUID("pw2").getUserPassword()[0]);
	}

	@Test
	void changePasswordOnALockedAccountThrowsThePolicyError() throws Exception
	{
		KeycloakUser user = add(manager, "pw3");
		LdapTestSupport.lock(user.getDN());
		user.setUserPassword(new String[] {"oldPassword1"}, null);
		// After the lock, the change must fail with the base PasswordPolicyException itself. The
		// class is checked separately because assertThrows accepts subclasses, and the message
		// must name the accountLocked state.
		PasswordPolicyException e = assertThrows(PasswordPolicyException.class, () -> manager.changePassword(user, "newPassword1"));
		assertEquals(PasswordPolicyException.class, e.getClass());
		assertTrue(e.getMessage().contains("accountLocked"));
		assertSame(cfg, manager.getLdapConnection().getLdapConfiguration());
	}
}
