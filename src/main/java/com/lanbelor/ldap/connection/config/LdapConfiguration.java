/*
 * Holds the settings for the directory server as string properties. They are read from a file
 * named by a system property or from the classpath default, and written back to that file. The
 * typed getters parse the stored text on each call and fill in defaults, while set removes a key
 * when given null. Remote nodes are numbered groups of keys: getRemoteNodesLength counts them, and
 * getRemoteNode builds a separate configuration for one node, which LdapConnection tries in order.
 * The JAAS subject lives outside the properties, so it is never written out but is handed on to
 * every remote node.
 */
package com.lanbelor.ldap.connection.config;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;

import javax.security.auth.Subject;

/**
 * The settings of a connection to the directory server, kept as properties. A remote node is a
 * further server, tried when this one can't be reached: its settings are those under
 * "remote.N." (N from 0), the others taken from here.
 */
public class LdapConfiguration implements Serializable {

	private static final long serialVersionUID = -6609739162161551896L;

	/** The system property that names a configuration file to use instead of the default */
	public static final String CONFIGURATION_PROPERTY = "com.lanbelor.ldap.configuration";

	/** The default configuration on the classpath */
	private static final String DEFAULT_CONFIGURATION = "/ldap.properties";

	/**
	 * Prefix of the node keys; e.g. remote.0.host and remote.0.port describe node 0.
	 */
	private static final String REMOTE = "remote.";

	private final Properties properties;

	/**
	 * Kept out of the properties, so writeConfig never stores it.
	 */
	private Subject subject = null;

	public LdapConfiguration () {
		this(new Properties());
	}

	/**
	 * Private, so only load and getRemoteNode supply the property set, and each fills it itself.
	 */
	private LdapConfiguration (Properties properties) {
		this.properties = properties;
	}

	/**
	 * Reads the file that the system property names, else the default on the classpath.
	 */
	public static LdapConfiguration load () throws IOException {
		String file = System.getProperty(CONFIGURATION_PROPERTY);
		LdapConfiguration cfg = new LdapConfiguration();
		// An explicit file is opened as given and must exist; without one, the classpath lookup
		// may give null, which the next check turns into FileNotFoundException. Try-with-resources
		// closes the stream either way.
		try (InputStream in = file != null ? new FileInputStream(file) : LdapConfiguration.class.getResourceAsStream(DEFAULT_CONFIGURATION)) {
			if (in == null)
				throw new FileNotFoundException(DEFAULT_CONFIGURATION);
			cfg.properties.load(in);
		}
		return cfg;
	}

	public void writeConfig (OutputStream stream) throws FileNotFoundException, IOException {
		// The whole set is written, including the plain credentials and every remote node group.
		properties.store(stream, null);
	}

	/**
	 * Writes to the file that the system property names.
	 */
	public void writeConfig () throws FileNotFoundException, IOException {
		String file = System.getProperty(CONFIGURATION_PROPERTY);
		// Writing never falls back to the classpath default, so this always fails when the system
		// property is unset.
		if (file == null)
			throw new FileNotFoundException("No file named by " + CONFIGURATION_PROPERTY);
		
		try (OutputStream out = new FileOutputStream(file)) {
			writeConfig(out);
		}
	}

	private void set (String key, Object value) {
		// Removing the key, rather than storing the text null, lets the getters fall back to their
		// defaults.
		if (value == null)
			properties.remove(key);
		else
			properties.setProperty(key, value.toString());
	}

	private Integer getInteger (String key) {
		String value = properties.getProperty(key);
		// Absent gives null, so callers can tell unset from zero; text that isn't a number throws
		// NumberFormatException.
		return value == null ? null : Integer.valueOf(value.trim());
	}

	public String getHost () { return properties.getProperty("host"); }

	public void setHost (String host) { set("host", host); }

	/**
	 * Defaults to 389 when unset and trims whitespace; a value that isn't a number throws
	 * NumberFormatException on every call.
	 */
	public int getPort () { return Integer.parseInt(properties.getProperty("port", "389").trim()); }

	public void setPort (int port) { set("port", port); }

	/**
	 * Only the text true, in any letter case, gives true; absent or any other text gives false.
	 */
	public boolean isSSL () { return Boolean.parseBoolean(properties.getProperty("ssl")); }

	public void setIsSSL (boolean isSSL) { set("ssl", isSSL); }

	public Subject getSubject () { return subject; }

	public void setSubject (Subject subject) { this.subject = subject; }

	public String getPrincipal () { return properties.getProperty("principal"); }

	public void setPrincipal (String principal) { set("principal", principal); }

	/**
	 * Credentials are kept as plain text, so this is the same as getCredentialsPlain.
	 */
	public String getCredentials () { return properties.getProperty("credentials"); }

	public String getCredentialsPlain () { return getCredentials(); }

	public void setCredentials (String credentials) { set("credentials", credentials); }

	/**
	 * Defaults to simple; the value is passed to JNDI without any check.
	 */
	public String getAuthenticationMethod () { return properties.getProperty("authenticationMethod", "simple"); }

	public void setAuthenticationMethod (String authentication_method) { set("authenticationMethod", authentication_method); }

	public String getBaseDN () { return properties.getProperty("baseDN"); }

	public void setBaseDN (String base_dn) { set("baseDN", base_dn); }

	public String getRootDN () { return properties.getProperty("rootDN"); }

	public String getPasswordQualityImplementation () { return properties.getProperty("passwordQualityImplementation"); }

	public void setPasswordQualityImplementation (String impl) { set("passwordQualityImplementation", impl); }

	public boolean isConnectionPool () { return Boolean.parseBoolean(properties.getProperty("connectionPool")); }

	public String getConnectionPoolDebugLevel () { return properties.getProperty("connectionPool.debug"); }

	/**
	 * The pool sizes stay null when unset, and LdapConnection then leaves the matching system
	 * property alone.
	 */
	public Integer getConnectionPoolInitialSize () { return getInteger("connectionPool.initsize"); }

	public Integer getConnectionPoolMaximumSize () { return getInteger("connectionPool.maxsize"); }

	public Integer getConnectionPoolPreferedSize () { return getInteger("connectionPool.prefsize"); }

	public Integer getConnectionPoolTimeout () { return getInteger("connectionPool.timeout"); }

	public boolean hasRemoteNodes () { return getRemoteNodesLength() > 0; }

	public int getRemoteNodesLength () {
		int length = 0;
		// Counts consecutive nodes from 0 by their host key, so a gap ends the count: with
		// remote.0.host and remote.2.host set, the length is 1 and node 2 is never tried.
		while (properties.containsKey(REMOTE + length + ".host"))
			length++;
		
		return length;
	}

	public LdapConfiguration getRemoteNode (int node_count) {
		// The trailing dot keeps node 1 from matching the keys of node 10.
		String prefix = REMOTE + node_count + ".";
		Properties node = new Properties();
		for (String key : properties.stringPropertyNames()) {
			// A node key is copied without its prefix (remote.0.host becomes host) and overrides
			// the top-level value. A top-level key only fills in what the node left out, and the
			// containsKey check makes the result independent of iteration order. Keys of the other
			// nodes are dropped.
			if (key.startsWith(prefix))
				node.setProperty(key.substring(prefix.length()), properties.getProperty(key));
			else if (!key.startsWith(REMOTE) && !node.containsKey(key))
				node.setProperty(key, properties.getProperty(key));
		}
		
		LdapConfiguration remote = new LdapConfiguration(node);
		// The subject is shared rather than copied, so every node binds as the same JAAS subject.
		remote.setSubject(subject);
		// An index past the node count still returns a configuration, built from the top-level
		// keys alone.
		return remote;
	}
}
