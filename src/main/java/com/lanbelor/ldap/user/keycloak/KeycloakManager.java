/*
 * Manages user entries in an LDAP directory on top of LdapActionHandler: it looks users up by one
 * or two attribute values, checks whether values are already taken, and adds, updates, removes and
 * re-passwords entries. Directory work runs on an LdapContext that the calling method opens with
 * openConnection and closes in a finally block, so no context is kept between calls. Lookups build
 * an AND filter on the user object class plus escaped attribute values and wrap the first match in
 * a KeycloakUser. Passwords are stored as "{SSHA512}" plus Base64 of a salted digest, produced by
 * encodePassword and checked by passwordMatch. changePassword temporarily swaps the connection's
 * LdapConfiguration for one carrying the user's own DN and old password, and restores it
 * afterwards.
 */
package com.lanbelor.ldap.user.keycloak;

import com.lanbelor.ldap.action.LdapActionHandler;
import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.control.password.PasswordPolicyUtil;
import com.lanbelor.ldap.connection.control.password.exception.PasswordPolicyException;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.user.exception.DuplicateUserUIDException;
import com.lanbelor.ldap.user.exception.WrongPasswordException;
import com.lanbelor.ldap.user.exception.WrongUserException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.ConfigurationException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapContext;
import javax.security.auth.Subject;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class KeycloakManager extends LdapActionHandler {
	
	private static final long serialVersionUID = -4457576226838372254L;

	/**
	 * Runs the whole lifecycle against the configured directory: add a user, read it back by uid,
	 * change its password, remove it, then print a line.
	 */
	public static void main (String args[]) throws NoSuchAlgorithmException, UnsupportedEncodingException, NamingException, DuplicateUserUIDException, IOException, WrongUserException, PasswordPolicyException, InvalidCipherTextException, ConfigurationException {
		final KeycloakManager kcManager = new KeycloakManager();
		final KeycloakUser kcUser = new KeycloakUser();
		kcUser.setCN(new String[] {"commonName"});
		kcUser.setGivenName(new String[] {"givenname"});
		kcUser.setSN(new String[] {"AokKeycloakUser2"});
		kcUser.setUid(new String[] {"AokKeycloakUser2"});
		kcUser.setUserPassword(new String[] {"AokKeycloakUserPassword"}, null);
		kcUser.setPatientID("123&xyz");
		kcUser.setKvnr("kvnr");
		kcUser.setBirthdate("01.01.2000");
		kcUser.addEmail("mail");
		kcUser.addTelephoneNumber("telephoneNumber");
		kcUser.addSecurityQuestion("1:auto");
		kcUser.addSecurityQuestion("2:flugzeug");
		kcUser.setGender("");
		kcUser.setIdentification(new String[] {"ddddd"});
		kcManager.addUser(kcUser);
		
		KeycloakUser user = kcManager.getUserForUID("AokKeycloakUser2");
		// changePassword reads element 0 of the object's password array as the plaintext old
		// password, so the creation password is set on the fetched object first.
		user.setUserPassword(new String[] {"AokKeycloakUserPassword"}, null);
		kcManager.changePassword(user, "AokKeycloakUserPasswordChanged");
		kcManager.removeUser(user);
		System.out.println("ready");
	}
	
	public KeycloakManager () {
		super();
	}
	
	public KeycloakManager (LdapConnection ldapConnection) {
		super(ldapConnection);
	}

	/**
	 * Returns false at the first check that finds an entry, testing kvnr with birthdate, then
	 * mail, then phone; a null argument counts as not existing because its lookup returns null.
	 */
	public boolean isNoUniqueValueExisting (String kvnr, String birthdate, String mail, String phone) throws WrongUserException, NamingException, IOException {
		if (isKvnrBirthdateExisting(kvnr, birthdate))
			return false;
		if (isEMailExisting(mail))
			return false;
		if (isPhoneExisting(phone))
			return false;
		
		return true;
	}

	/**
	 * A null identifier returns null without searching, and no match throws WrongUserException.
	 */
	public KeycloakUser getUserForUniqueIdentifier (String uniqueIdentifier) throws WrongUserException, NamingException, IOException {
		if (uniqueIdentifier == null)
			return null;
		
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			
			// The value is escaped before it goes into the filter, so characters such as * or ( in
			// it are matched literally instead of changing the filter.
			Hashtable<String, Attributes> usr = getLdapEntries (dctx, getBaseDN(), "(&(objectclass=aokKeycloakUser)(uniqueIdentifier=" + escapeFilterValue(uniqueIdentifier) + "))");
			
			if (usr == null || usr.size() == 0)
				throw new WrongUserException ("Cannot find User " + uniqueIdentifier + " on LDAP");
			
			// If several entries match, the one returned is the first key of the Hashtable's
			// enumeration, whose order Hashtable does not define.
			String rdn = usr.keys().nextElement();
			Attributes attrs = usr.get(rdn);
			return new KeycloakUser (rdn, attrs);
		}
		finally {
			// Closing in finally releases the context on the return path and on every exception
			// path alike.
			if (dctx != null)
				dctx.close();
		}
	}
	
	/**
	 * Prints and swallows the not-found exception and returns false; a null uid also gives false,
	 * since the lookup then returns null.
	 */
	public boolean isUIDExisting (String uid) throws NamingException, IOException {
		try {
			return getUserForUID(uid) != null;
		}
		catch(WrongUserException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Same pattern as getUserForUniqueIdentifier, matching uid under the base DN, whereas
	 * addUser's duplicate check searches from the root DN.
	 */
	public KeycloakUser getUserForUID (String uid) throws WrongUserException, NamingException, IOException {
		if (uid == null)
			return null;
		
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			
			Hashtable<String, Attributes> usr = getLdapEntries (dctx, getBaseDN(), "(&(objectclass=aokKeycloakUser)(uid=" + escapeFilterValue(uid) + "))");
			
			if (usr == null || usr.size() == 0)
				throw new WrongUserException ("Cannot find User " + uid + " on LDAP");
			
			String rdn = usr.keys().nextElement();
			Attributes attrs = usr.get(rdn);
			return new KeycloakUser (rdn, attrs);
		}
		finally {
			if (dctx != null)
				dctx.close();
		}
	}
	
	/**
	 * Both values must match on the same entry; with either one null the lookup returns null, so
	 * the result is false.
	 */
	public boolean isKvnrBirthdateExisting (String kvnr, String birthdate) throws NamingException, IOException {
		try {
			return getUserForKvnrBirthdate(kvnr, birthdate) != null;
		}
		catch (WrongUserException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public KeycloakUser getUserForKvnrBirthdate (String kvnr, String birthdate) throws WrongUserException, NamingException, IOException {
		// With either value null the search is skipped and null is returned instead of
		// WrongUserException.
		if (kvnr != null && birthdate != null) {
			LdapContext dctx = null;
			
			try {
				dctx = openConnection();
				
				Hashtable<String, Attributes> usr = getLdapEntries (dctx, getBaseDN(), "(&(objectclass=aokKeycloakUser)(kvnr=" + escapeFilterValue(kvnr) + ")(birthdate=" + escapeFilterValue(birthdate) + "))");
				
				if (usr == null || usr.size() == 0)
					throw new WrongUserException ("Cannot find User " + kvnr + " - " + birthdate + " on LDAP");
				
				String rdn = usr.keys().nextElement();
				Attributes attrs = usr.get(rdn);
				return new KeycloakUser (rdn, attrs);
			}
			finally {
				if (dctx != null)
					dctx.close();
			}
		}
		
		return null;
	}

	public boolean isEMailExisting (String email) throws NamingException, IOException {
		try {
			return getUserForEMail(email) != null;
		}
		catch (WrongUserException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Equality match on mail; an entry holding several mail values matches if any one of them
	 * equals the argument.
	 */
	public KeycloakUser getUserForEMail (String email) throws WrongUserException, NamingException, IOException {
		if (email == null)
			return null;
		
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			
			Hashtable<String, Attributes> usr = getLdapEntries (dctx, getBaseDN(), "(&(objectclass=aokKeycloakUser)(mail=" + escapeFilterValue(email) + "))");
			
			if (usr == null || usr.size() == 0)
				throw new WrongUserException ("Cannot find User " + email + " on LDAP");
			
			String rdn = usr.keys().nextElement();
			Attributes attrs = usr.get(rdn);
			return new KeycloakUser (rdn, attrs);
		}
		finally {
			if (dctx != null)
				dctx.close();
		}
	}

	/**
	 * Same swallow-and-return-false handling as isUIDExisting, applied to telephoneNumber.
	 */
	public boolean isPhoneExisting (String phone) throws NamingException, IOException {
		try {
			return getUserForPhone(phone) != null;
		}
		catch (WrongUserException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * The value is escaped but not normalised here, so how formatting differences compare is left
	 * to the directory's matching rule for telephoneNumber.
	 */
	public KeycloakUser getUserForPhone (String phone) throws WrongUserException, NamingException, IOException {
		if (phone == null)
			return null;
		
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			
			Hashtable<String, Attributes> usr = getLdapEntries (dctx, getBaseDN(), "(&(objectclass=aokKeycloakUser)(telephoneNumber=" + escapeFilterValue(phone) + "))");
			
			if (usr == null || usr.size() == 0)
				throw new WrongUserException ("Cannot find User " + phone + " on LDAP");
			
			String rdn = usr.keys().nextElement();
			Attributes attrs = usr.get(rdn);
			return new KeycloakUser (rdn, attrs);
		}
		finally {
			if (dctx != null)
				dctx.close();
		}
	}
	
	/**
	 * Unlike the other lookups this is a substring match: escaping turns any * in the argument
	 * into \2a, so only the two added wildcards act as wildcards; for example "ab" gives
	 * (identification=*ab*).
	 */
	public KeycloakUser getUserForIdentification(String identification) throws WrongUserException, NamingException, IOException {
		if (identification == null)
			return null;
		
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			
			Hashtable<String, Attributes> usr = getLdapEntries (dctx, getBaseDN(), "(&(objectclass=aokKeycloakUser)(identification=*" + escapeFilterValue(identification) + "*))");
			
			if (usr == null || usr.size() == 0)
				throw new WrongUserException ("Cannot find User *" + identification + "* on LDAP");
			
			String rdn = usr.keys().nextElement();
			Attributes attrs = usr.get(rdn);
			return new KeycloakUser (rdn, attrs);
		}
		finally {
			if (dctx != null)
				dctx.close();
		}
	}
	
	public KeycloakUser addUser (KeycloakUser user) throws NamingException, DuplicateUserUIDException, NoSuchAlgorithmException, UnsupportedEncodingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			
			// The duplicate check searches from the root DN for any person entry, a wider scope
			// than the lookups use; a single hit refuses the add, and the uid array must have an
			// element 0.
			Hashtable<String, Attributes> entries = getLdapEntries (dctx, getRootDN(), "(&(objectclass=person)(uid=" + escapeFilterValue(user.getUid()[0]) + "))");
			if (entries.size() >= 1) {
				throw new DuplicateUserUIDException ("User with loginname " + user.getUid()[0] + " exist, please choose a other loginname!");
			}
			
			// The hash replaces the plaintext on the caller's own object, so after this call the
			// object no longer holds the plaintext password.
			String encodedPassword = KeycloakManager.encodePassword(user.getUserPassword()[0]);
			user.setUserPassword(new String[] {encodedPassword}, null);
			
			// A DN already set on the object is kept; otherwise one is built from the connection's
			// actual base DN.
			if (user.getDN() == null) {
				user.createDN(getLdapConnection().getActualBaseDN());
			}
			
			// Whatever addLdapEntry returns is stored on the user, and the same object is
			// returned.
			Attributes modification = addLdapEntry (dctx, user.getDN(), user.getLdapAttributes());
			user.setModification(modification);
			return user;
		}
		finally {
			if (dctx != null)
				dctx.close();
		}
	}
	
	/**
	 * Targets the DN stored for the object's uniqueIdentifier, not user.getDN(); an unknown
	 * identifier throws WrongUserException, and a null one makes the lookup return null so the
	 * getDN call throws NullPointerException.
	 */
	public KeycloakUser updateUser(KeycloakUser user) throws NamingException, IOException, ConcurrentModificationException, WrongUserException {
		//userDN der alten Fassung für Update holen
		String userDN = getUserForUniqueIdentifier(user.getUniqueIdentifier()).getDN();
		
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			
			List<ModificationItem> list = new ArrayList<ModificationItem>();
			Enumeration<Attribute> en = user.getLdapAttributes().getAll();
			while(en.hasMoreElements()) {
				Attribute attribute = en.nextElement();
				// Skips four server-maintained operational attributes and userPassword, which
				// changes only through changePassword; every other attribute is sent as REPLACE,
				// and attributes absent from the object get no modification item.
				if (!attribute.getID().equals("entryCSN") && 
					!attribute.getID().equals("modifiersName") && 
					!attribute.getID().equals("modifyTimestamp") && 
					!attribute.getID().equals("pwdChangedTime") && 
					!attribute.getID().equals("userPassword"))
					list.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attribute)); 
			}
			// All items are passed together to modifyLdapEntry with the stored DN, and the
			// returned Attributes are kept on the user.
			Attributes modification = modifyLdapEntry (dctx, userDN, list.toArray(new ModificationItem[0]));
			user.setModification(modification);
			return user;
		}
		finally {
			if (dctx != null)
				dctx.close();
		}
	}
	
	/**
	 * An object without a DN fails with NamingException; no search is tried to find the entry.
	 */
	public boolean removeUser (KeycloakUser user) throws NamingException, IOException {
		if (user.getDN() == null)
			throw new NamingException ("DN not available");
		
		return removeUser (user.getDN());
	}
	
	public boolean removeUser (String dn) throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			return removeUser(dctx, dn);
		}
		finally {
			if (dctx != null)
				dctx.close();
		}
	}
	
	private boolean removeUser (LdapContext dctx, String dn) throws NamingException, IOException {
		// Deletes the entry together with everything beneath it, not only the single entry.
		return removeLdapEntryAndSubtree (dctx, dn);
	}
	
	/**
	 * kcUser must carry the plaintext old password in element 0 and a valid uniqueIdentifier; the
	 * entry is re-read, the old password checked, and the new hash written under a configuration
	 * whose principal and credentials are the user's DN and old password. The re-read object is
	 * returned, not the argument.
	 */
	public KeycloakUser changePassword (KeycloakUser kcUser, String newPassword) throws InvalidCipherTextException, IOException, NamingException, PasswordPolicyException, WrongUserException, ConfigurationException, NoSuchAlgorithmException {
		// Captured before kcUser is reassigned, because the re-read entry holds the stored hash
		// rather than the plaintext.
		final String oldPasswordVerification = kcUser.getUserPassword()[0];
		//kcUser anhand uniqueIdentifier aus LDAP holen
		kcUser = getUserForUniqueIdentifier(kcUser.getUniqueIdentifier());
		final String kcUserDN = kcUser.getDN();
		// A mismatch skips every write and ends in WrongPasswordException.
		if (passwordMatch(kcUser.getUserPassword()[0], oldPasswordVerification)) {
			// The new hash is set only on the re-read object; nothing reaches the directory until
			// updatePassword runs.
			kcUser.setUserPassword(new String[] {encodePassword(newPassword)}, null);

			// Kept so the finally block can put it back however the update ends.
			final LdapConfiguration cfg = getLdapConnection().getLdapConfiguration();
			
			try {
				// Wraps cfg: host, port, SSL, subject, DNs, authentication method and pool
				// settings come from it, while principal and credentials return the user's DN and
				// old password, no remote nodes are reported, and the setters overridden here do
				// nothing.
				LdapConfiguration bind = new LdapConfiguration() {
					private static final long serialVersionUID = 8232297030329731199L;

					public void writeConfig(OutputStream stream) throws FileNotFoundException, IOException { }

					public void writeConfig() throws FileNotFoundException, IOException { }

					public void setIsSSL(boolean isSSL) { }

					public void setSubject(Subject subject) { }

					public void setPrincipal(String principal) { }

					public void setPort(int port) { }

					public void setPasswordQualityImplementation(String impl) { }

					public void setHost(String host) { }

					public void setCredentials(String credentials) { }

					public void setBaseDN(String base_dn) { }

					public void setAuthenticationMethod(String authentication_method) { }

					@Override
					public boolean isSSL() { return cfg.isSSL(); }

					@Override
					public Subject getSubject() { return cfg.getSubject(); }

					@Override
					public String getRootDN() {	return cfg.getRootDN(); }

					public int getRemoteNodesLength() { return 0; }

					public LdapConfiguration getRemoteNode(int node_count) { return null; }

					public String getPrincipal() { return kcUserDN; }

					@Override
					public int getPort() { return cfg.getPort(); }

					public String getPasswordQualityImplementation() { return null; }

					@Override
					public String getHost() { return cfg.getHost();	}

					public String getCredentialsPlain() { return null; }

					public String getCredentials() { return oldPasswordVerification; }

					@Override
					public String getBaseDN() {	return cfg.getBaseDN(); }

					@Override
					public String getAuthenticationMethod() { return cfg.getAuthenticationMethod();	}

					@Override
					public boolean isConnectionPool() {	return cfg.isConnectionPool(); }

					@Override
					public String getConnectionPoolDebugLevel() { return cfg.getConnectionPoolDebugLevel(); }

					@Override
					public Integer getConnectionPoolInitialSize() { return cfg.getConnectionPoolInitialSize(); }

					@Override
					public Integer getConnectionPoolMaximumSize() { return cfg.getConnectionPoolMaximumSize(); }

					@Override
					public Integer getConnectionPoolPreferedSize() { return cfg.getConnectionPoolPreferedSize(); }

					@Override
					public Integer getConnectionPoolTimeout() {	return cfg.getConnectionPoolTimeout(); }

					public boolean hasRemoteNodes() { return false;	}
				};
				
				// Replaces the configuration held by getLdapConnection() while updatePassword
				// runs; the finally block restores cfg.
				getLdapConnection().setLdapConfiguration(bind);
				updatePassword(kcUser);
			}
			catch (Exception e) {
				// For an authentication failure the policy message is read from the resolved
				// context when there is one, and the exception then goes on to the generic
				// wrapping below.
				if (e instanceof AuthenticationException) {
					Object resolvedObject = ((AuthenticationException) e).getResolvedObj();
					if (resolvedObject != null && resolvedObject instanceof LdapContext)
						PasswordPolicyUtil.getMessage((LdapContext) resolvedObject);
				}
				
				// Invalid attribute values are rethrown unchanged, so callers can tell them apart
				// from other failures.
				if (e instanceof InvalidAttributeValueException) {
					Object resolvedObject = ((InvalidAttributeValueException) e).getResolvedObj();
					if (resolvedObject != null && resolvedObject instanceof LdapContext)
						PasswordPolicyUtil.getMessage ((LdapContext) resolvedObject);
					
					throw (InvalidAttributeValueException) e;
				}
				
				// Any other exception, authentication failures included, reaches the caller as a
				// NamingException carrying only the original message.
				e.printStackTrace();
				throw new NamingException (e.getMessage());
			}
			finally {
				// Runs on success and on failure, so later operations through getLdapConnection()
				// see the original configuration again.
				getLdapConnection().setLdapConfiguration(cfg);
			}
		}
		else
			throw new WrongPasswordException ("Old password is not verified!");
		
		return kcUser;
	}
	
	/**
	 * Re-hashes the candidate with the salt recovered from the stored value and compares the full
	 * strings; encoding the candidate afresh would pick a new random salt and never match.
	 */
	private static boolean passwordMatch (String storedPassword, String oldPasswordVerification) throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {
		SHA512 sha = new SHA512();
		// substring(9) drops the nine-character "{SSHA512}" prefix; a shorter stored value throws
		// StringIndexOutOfBoundsException, and invalid Base64 throws IllegalArgumentException.
		byte[] decoded = Base64.getDecoder().decode(storedPassword.substring(9));
		
		if (decoded != null) {
			// The first 64 bytes are treated as the digest and the rest as the salt: a 72-byte
			// decoded value gives len 8 and copies bytes 64 to 71, while 64 bytes or fewer mean no
			// match.
			int len = decoded.length - 64;
			if (len > 0) {
				byte salt[] = new byte[len];
				
				for (int x = 0 ; x < len ; x++)
					salt[x] = decoded[x + 64];
				
				// Rebuilds the stored form from the candidate's UTF-8 bytes and the recovered salt
				// so the two strings can be compared directly.
				oldPasswordVerification = "{SSHA512}" + Base64.getEncoder().encodeToString(sha.doSha512(oldPasswordVerification.getBytes("UTF-8"), salt));
				if (storedPassword.equals(oldPasswordVerification))
					return true;
			}
		}

		return false;
	}
	
	/**
	 * Draws a fresh 8-byte salt from a SHA1PRNG SecureRandom on each call, so the same password
	 * encodes to different strings; the result has the prefixed Base64 shape that passwordMatch
	 * parses.
	 */
	private static String encodePassword (String password) throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		byte salt[] = new byte[8];
		random.nextBytes(salt);
		
		SHA512 sha = new SHA512();
		return "{SSHA512}" + Base64.getEncoder().encodeToString(sha.doSha512(password.getBytes("UTF-8"), salt));
	}
	
	/**
	 * Writes only the userPassword attribute as a REPLACE; an object without a DN is returned
	 * unchanged and nothing is written.
	 */
	private KeycloakUser updatePassword (KeycloakUser user) throws NamingException, IOException, ConcurrentModificationException {
		if (user.getDN() == null)
			return user;
		
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			
			Attribute attribute = user.getLdapAttributes().get("userPassword");
			ModificationItem modification = new ModificationItem (DirContext.REPLACE_ATTRIBUTE, attribute);
			user.setModification (modifyLdapEntry (dctx, user.getDN(), new ModificationItem[] {modification}));
			return user;
		}
		finally {
			if (dctx != null)
				dctx.close();
		}
	}
	
	// escapes the special characters of a value used in an LDAP search filter
	private static String escapeFilterValue (String value) {
		// A null value is returned as null rather than escaped.
		if (value == null)
			return null;
		
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			// Each of these five characters becomes a backslash plus its two-digit hex code, so
			// "(a*)" becomes \28a\2a\29; the backslash itself is escaped too, or an input
			// backslash could merge with the characters after it into an escape.
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
