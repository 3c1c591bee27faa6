/*
 * Looks up person and organization entries in the directory and turns them into SpiritUser and
 * Organization objects. Each public query that takes no context opens its own connection and
 * closes it in finally, even when an exception is thrown; the overload that takes an LdapContext
 * leaves closing to its caller. User lists skip the entry with cn "IHE-ITI-PWP" and, for each
 * user, set the active flag from the lock time and run one extra search to set the
 * legal-authenticator flag. Every caller-supplied value is escaped before it goes into a search
 * filter.
 */
package com.lanbelor.ldap.user;

import com.lanbelor.ldap.action.LdapActionHandler;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.user.exception.WrongUserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

public class UserManager extends LdapActionHandler 
{
	private static final long serialVersionUID = -4457576226838372254L;

	public UserManager()
	{
		
	}
	
	public UserManager(LdapConnection connection)
	{
		super(connection);
	}
	
	public SpiritUser getUserForUID(String uid) throws WrongUserException, NamingException, IOException
	{
		if (uid == null)
			return null;
		
		LdapContext dctx = null;
		try
		{
			dctx = openConnection();

			// Searches below the base DN, whereas getUserList searches from the root DN.
			Hashtable<String, Attributes> usr = getLdapEntries(dctx, getBaseDN(), "(&(objectclass=person)(uid="+escapeFilterValue(uid)+"))");
			if (usr == null || usr.size() == 0)
			{
				throw new WrongUserException("Cannot find User "+uid+" on LDAP");
			}
			
			// With several matches, the first key of the Hashtable enumeration is taken, in no
			// defined order; the flags that the list methods set are not set here.
			String rdn = usr.keys().nextElement();
			Attributes attrs = usr.get(rdn);
			return new SpiritUser(rdn, attrs);
		}
		finally
		{
			if (dctx != null)
				dctx.close();
		}
	}
	
	public SpiritUser[] getUserList() throws NamingException, IOException
	{
		return getUserList(null);
	}
	
	public SpiritUser[] getUserList(String[] returnAttributes) throws NamingException, IOException
	{
		LdapContext dctx = null;
		try
		{
			dctx = openConnection();

			List<SpiritUser> userList = new ArrayList<SpiritUser>();

			Hashtable<String, Attributes> entries = getLdapEntries(dctx, getRootDN(), "(objectclass=person)", returnAttributes);
			Enumeration<String> e = entries.keys();
			while (e.hasMoreElements())
			{
				String rdn = e.nextElement();
				Attributes attrs = entries.get(rdn);
				SpiritUser user = new SpiritUser(rdn, attrs);
				// Exact, case-sensitive match on the first cn value, whereas the organisation
				// lookup checks the RDN case-insensitively.
				if (user.getCN()[0].equals("IHE-ITI-PWP"))
					continue;
				user = setActiveUserFlag(dctx, user);
				user = setLegalAuthenticatorFlag(dctx, user);
				userList.add(user);
			}
			return userList.toArray(new SpiritUser[0]);
		}
		finally
		{
			if (dctx != null)
				dctx.close();
		}
	}
	
	public SpiritUser[] getUserListForOrganisation(String organisation_name) throws NamingException, IOException
	{
		return getUserListForOrganisation(organisation_name, null);
	}
	
	public SpiritUser[] getUserListForOrganisation(String organisationName, String[] returnAttributes) throws NamingException, IOException
	{
		List<SpiritUser> userList = new ArrayList<SpiritUser>();
				
		// A null name returns an empty array without opening a connection.
		if (organisationName == null)
			return userList.toArray(new SpiritUser[0]);

		LdapContext dctx = null;
		try
		{
			dctx = openConnection();

			Hashtable<String, Attributes> entries = getLdapEntries(dctx, getBaseDN(), "(&(objectclass=person)(o="+escapeFilterValue(organisationName)+"))", returnAttributes);
			Enumeration<String> e = entries.keys();
			while (e.hasMoreElements())
			{
				String rdn = e.nextElement();
				Attributes attrs = entries.get(rdn);
				SpiritUser user = new SpiritUser(rdn, attrs);
				if (user.getCN()[0].equals("IHE-ITI-PWP"))
					continue;
				user = setActiveUserFlag(dctx, user);
				user = setLegalAuthenticatorFlag(dctx, user);
				userList.add(user);
			}
			return userList.toArray(new SpiritUser[0]);
		}
		finally
		{
			if (dctx != null)
				dctx.close();
		}
	}
	
	/**
	 * A user counts as active exactly when no pwdAccountLockedTime is present.
	 */
	private SpiritUser setActiveUserFlag(LdapContext dctx, SpiritUser user)
	{
		Date locked = user.getPwdAccountLockedTime();
		if (locked != null)
			user.setActiveUser(false);
		else
			user.setActiveUser(true);

		return user;
	}

	/**
	 * Costs one directory search per user, so listing n users makes n extra searches. The DN is
	 * escaped so that parentheses or asterisks in it cannot change the filter, and the flag is
	 * true when any group named "legal authenticators" lists the DN as a member.
	 */
	private SpiritUser setLegalAuthenticatorFlag(LdapContext dctx, SpiritUser user) throws NamingException
	{
		String userDN = escapeFilterValue(user.getDN());
		Hashtable<String, Attributes> entries = getLdapEntries(dctx, getBaseDN(), "(&(objectClass=groupOfNames)(cn=legal authenticators)(member="+userDN+"))");
		if (entries == null || entries.size() == 0)
			user.setLegalAuthenticator(false);
		else
			user.setLegalAuthenticator(true);

		return user;
	}

	public Organization getOrganisationForName(String o) throws NamingException, IOException
	{
		return getOrganisationForName(getBaseDN(), o);
	}
	
	public Organization getOrganisationForName(String search_base, String o) throws NamingException, IOException
	{
		LdapContext dctx = null;		
		try
		{
			dctx = openConnection();
	
			return getOrganisationForName(dctx, search_base, o);
		}
		finally
		{
			if (dctx != null)
				dctx.close();
		}
	}
	
	/**
	 * Uses the caller's context and does not close it. Returns the first entry, in Hashtable
	 * order, whose RDN does not contain "IHE-ITI-PWP" in any case, or null when there is no such
	 * entry or o is null.
	 */
	public Organization getOrganisationForName(LdapContext dctx, String search_base, String o) throws NamingException, IOException
	{
		if (o == null) return null;

		Hashtable<String, Attributes> entries = getLdapEntries(dctx, search_base, "(&(objectclass=organization)(o="+escapeFilterValue(o)+"))");
		if (entries.size() == 0)
			return null;
		
		Enumeration<String> e = entries.keys();
		while (e.hasMoreElements())
		{
			String rdn = e.nextElement();

			if (rdn.toUpperCase().contains("IHE-ITI-PWP"))
				continue;
			
			Attributes attrs = entries.get(rdn);
			return new Organization(rdn, attrs);
		}
		
		return null;
	}

	// Escapes the special characters of an LDAP search filter value (RFC 4515)
	private static String escapeFilterValue(String value)
	{
		// Each special character becomes a backslash and two hex digits and all other characters
		// pass through, so "a*(b)" becomes "a\2a\28b\29".
		StringBuilder escaped = new StringBuilder();
		for (char c : value.toCharArray())
		{
			switch (c)
			{
			case '\\': escaped.append("\\5c"); break;
			case '*': escaped.append("\\2a"); break;
			case '(': escaped.append("\\28"); break;
			case ')': escaped.append("\\29"); break;
			case '\0': escaped.append("\\00"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
