/*
 * Test helpers that bind to the server as a given user. bind opens a context with that user's
 * credentials and closes it at once, and lock makes repeated binds with a wrong password.
 */
package com.lanbelor.ldap;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.module.LdapConnection;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;

/**
 * Binds as a user of the server that the test command starts.
 */
public class LdapTestSupport
{
	public static void bind(String dn, String password) throws NamingException
	{
		LdapConfiguration cfg = new LdapConnection().getLdapConfiguration();
		cfg.setPrincipal(dn);
		cfg.setCredentials(password);
		// Only the bind matters, so the context is closed immediately; a refused bind throws from
		// openContext.
		new LdapConnection(cfg).openContext().close();
	}

	/**
	 * The default policy locks an account after three failed binds.
	 */
	public static void lock(String dn)
	{
		for (int i = 0; i < 3; i++)
			assertThrows(AuthenticationException.class, () -> bind(dn, "wrong"));
	}
}
