/*
 * Wraps an LdapConnection and runs the directory operations on a context that the caller opens
 * with openConnection and must close itself. It offers a subtree search into a map keyed by DN,
 * plus add, modify and a recursive delete. Add and modify then read back the server-kept
 * attributes named in Top.MODIFICATION_ATTRIBUTES, so a Top can refresh itself through
 * setModification after each write. The base and root DN are read from the connection's current
 * configuration on every call, so they follow any later setLdapConfiguration.
 */
package com.lanbelor.ldap.action;

import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.objectclass.Top;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

/**
 * The directory operations the managers are built on. The caller opens the context and closes
 * it.
 */
public class LdapActionHandler implements Serializable {

	private static final long serialVersionUID = 3267831466958136694L;

	/** What a search returns when no attributes are named: the user and operational attributes */
	private static final String[] ALL_ATTRIBUTES = {"*", "+"};

	private LdapConnection ldapConnection = null;

	public LdapActionHandler () {
		// Loads the configuration through LdapConnection's default constructor, which throws
		// UncheckedIOException when neither the named file nor the classpath default can be read.
		this(new LdapConnection());
	}

	public LdapActionHandler (LdapConnection ldapConnection) {
		this.ldapConnection = ldapConnection;
	}

	public LdapConnection getLdapConnection () {
		return ldapConnection;
	}

	public LdapContext openConnection () throws NamingException {
		// Every call opens a new context, possibly on a remote node; the handler keeps no
		// reference to it, so closing it is the caller's job.
		return ldapConnection.openContext();
	}

	public String getBaseDN () {
		return ldapConnection.getLdapConfiguration().getBaseDN();
	}

	public String getRootDN () {
		return ldapConnection.getLdapConfiguration().getRootDN();
	}

	public Hashtable<String, Attributes> getLdapEntries (LdapContext dctx, String base, String filter) throws NamingException {
		return getLdapEntries(dctx, base, filter, null);
	}

	/**
	 * Searches the subtree under base. The entries are keyed by their full DN.
	 */
	public Hashtable<String, Attributes> getLdapEntries (LdapContext dctx, String base, String filter, String[] returnAttributes) throws NamingException {
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// Null is replaced by the star and plus pair, so operational attributes come back along
		// with the user attributes.
		controls.setReturningAttributes(returnAttributes != null ? returnAttributes : ALL_ATTRIBUTES);
		
		Hashtable<String, Attributes> entries = new Hashtable<String, Attributes>();
		NamingEnumeration<SearchResult> results = dctx.search(base, filter, controls);
		try {
			while (results.hasMore()) {
				SearchResult result = results.next();
				// getNameInNamespace gives the full DN, where the result's own name would be
				// relative to base; an entry returned twice keeps the attributes seen last.
				entries.put(result.getNameInNamespace(), result.getAttributes());
			}
		}
		finally {
			// Runs even when reading a result throws, so the search enumeration is always
			// released.
			results.close();
		}
		
		return entries;
	}

	/**
	 * Adds the entry with the attributes that have a value, and returns the attributes the server
	 * keeps for it.
	 */
	public Attributes addLdapEntry (LdapContext dctx, String dn, Attributes attributes) throws NamingException {
		Attributes values = new BasicAttributes(true);
		NamingEnumeration<? extends Attribute> en = attributes.getAll();
		while (en.hasMore()) {
			Attribute attribute = en.next();
			// Attributes without values are left out, since an LDAP add needs at least one value
			// per attribute; a field that was cleared to "" arrives here empty and is skipped.
			if (attribute.size() > 0)
				values.put(attribute);
		}
		
		// createSubcontext returns a context for the new entry, which is closed at once; the
		// read-back then goes through dctx by the same dn.
		dctx.createSubcontext(dn, values).close();
		return dctx.getAttributes(dn, Top.MODIFICATION_ATTRIBUTES);
	}

	/**
	 * Modifies the entry and returns the attributes the server keeps for it.
	 */
	public Attributes modifyLdapEntry (LdapContext dctx, String dn, ModificationItem[] modifications) throws NamingException {
		// The read-back runs only when the modification succeeded; a NamingException from
		// modifyAttributes propagates before any attributes are read.
		dctx.modifyAttributes(dn, modifications);
		return dctx.getAttributes(dn, Top.MODIFICATION_ATTRIBUTES);
	}

	/**
	 * Removes the entry together with everything below it.
	 */
	public boolean removeLdapEntryAndSubtree (LdapContext dctx, String dn) throws NamingException {
		// Depth first: each child is removed before the entry itself, because LDAP refuses to
		// delete an entry that still has children; the result is true whenever no exception was
		// thrown.
		NamingEnumeration<NameClassPair> children = dctx.list(dn);
		while (children.hasMore())
			removeLdapEntryAndSubtree(dctx, children.next().getNameInNamespace());
		
		dctx.destroySubcontext(dn);
		return true;
	}
}
