/*
 * Builds a JNDI environment from an LdapConfiguration and opens an InitialLdapContext. When the
 * main server can't be reached, it falls back to the remote nodes in order. Each context carries
 * the password policy control on the bind and as its request control, so PasswordPolicyUtil can
 * read the response afterwards. When the configuration holds a JAAS subject, the context is
 * created inside Subject.doAs. The base DN of whichever configuration succeeded is kept in
 * actualBaseDN.
 */
package com.lanbelor.ldap.connection.module;

import com.lanbelor.ldap.connection.config.LdapConfiguration;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.BasicControl;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.security.auth.Subject;

/**
 * Opens contexts to the directory server that the configuration names, or to one of its remote
 * nodes. The password policy request control goes with the bind and with every request.
 */
public class LdapConnection implements Serializable {

	private static final long serialVersionUID = 3101064269637528430L;

	/** The password policy request and response control */
	public static final String PASSWORD_POLICY_OID = "1.3.6.1.4.1.42.2.27.8.5.1";

	private LdapConfiguration ldapConfiguration = null;

	/**
	 * Null until a context has opened; keeps its previous value when every attempt fails.
	 */
	private String actualBaseDN = null;

	/**
	 * Uses the default configuration.
	 */
	public LdapConnection () {
		try {
			ldapConfiguration = LdapConfiguration.load();
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public LdapConnection (LdapConfiguration ldapConfiguration) {
		this.ldapConfiguration = ldapConfiguration;
	}

	public LdapConfiguration getLdapConfiguration () {
		return ldapConfiguration;
	}

	/**
	 * The next context opened uses this configuration.
	 */
	public void setLdapConfiguration (LdapConfiguration ldapConfiguration) {
		this.ldapConfiguration = ldapConfiguration;
	}

	/**
	 * The base DN of the server or remote node that was reached last.
	 */
	public String getActualBaseDN () {
		return actualBaseDN;
	}

	/**
	 * Opens a context to the configured server or, when it can't be reached, to the first remote
	 * node that can.
	 */
	public LdapContext openContext () throws NamingException {
		try {
			// Only CommunicationException starts the fallback; an authentication error or any
			// other NamingException from the main server is thrown straight away.
			return openContext(ldapConfiguration);
		}
		catch (CommunicationException e) {
			// Nodes are tried from 0; e.g. with two nodes the order is the main server, then
			// remote.0, then remote.1.
			for (int i = 0; i < ldapConfiguration.getRemoteNodesLength(); i++) {
				try {
					return openContext(ldapConfiguration.getRemoteNode(i));
				}
				catch (CommunicationException next) {
					// Each failed node is attached to the first exception, so the error finally
					// thrown lists every server tried.
					e.addSuppressed(next);
				}
			}
			// Rethrows the main server's exception, not the last node's.
			throw e;
		}
	}

	private LdapContext openContext (LdapConfiguration cfg) throws NamingException {
		final Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, (cfg.isSSL() ? "ldaps://" : "ldap://") + cfg.getHost() + ":" + cfg.getPort());
		if (cfg.isSSL())
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		
		env.put(Context.SECURITY_AUTHENTICATION, cfg.getAuthenticationMethod());
		// Without a principal no credentials are sent, whatever the configuration holds.
		if (cfg.getPrincipal() != null) {
			env.put(Context.SECURITY_PRINCIPAL, cfg.getPrincipal());
			env.put(Context.SECURITY_CREDENTIALS, cfg.getCredentials());
		}
		
		if (cfg.isConnectionPool()) {
			// Pooling is switched on per context through the environment, while the sizes go to
			// system properties that the whole JVM shares.
			env.put("com.sun.jndi.ldap.connect.pool", "true");
			setPoolProperty("debug", cfg.getConnectionPoolDebugLevel());
			setPoolProperty("initsize", cfg.getConnectionPoolInitialSize());
			setPoolProperty("maxsize", cfg.getConnectionPoolMaximumSize());
			setPoolProperty("prefsize", cfg.getConnectionPoolPreferedSize());
			setPoolProperty("timeout", cfg.getConnectionPoolTimeout());
		}
		
		// The same array goes with the bind as connection controls and, further down, with every
		// later request as request controls.
		final Control[] controls = new Control[] {new BasicControl(PASSWORD_POLICY_OID)};
		LdapContext ctx;
		if (cfg.getSubject() == null)
			ctx = new InitialLdapContext(env, controls);
		else {
			try {
				ctx = Subject.doAs(cfg.getSubject(), (PrivilegedExceptionAction<LdapContext>) () -> new InitialLdapContext(env, controls));
			}
			catch (PrivilegedActionException e) {
				// The action can only throw the checked NamingException of InitialLdapContext, so
				// the cast holds.
				throw (NamingException) e.getException();
			}
		}
		
		// Without this the control would go with the bind only, and later operations such as a
		// password modification would get no policy response.
		ctx.setRequestControls(controls);
		// Written only after the context exists, so a failed attempt leaves the earlier value.
		actualBaseDN = cfg.getBaseDN();
		return ctx;
	}

	// the JNDI connection pool reads its sizes from system properties
	private static void setPoolProperty (String name, Object value) {
		// Null leaves any earlier value of the property in place, whether set by another
		// configuration or on the command line.
		if (value != null)
			System.setProperty("com.sun.jndi.ldap.connect.pool." + name, value.toString());
	}
}
