/*
 * Checked exception that addUser throws when an entry already has the requested uid.
 */
package com.lanbelor.ldap.user.exception;

public class DuplicateUserUIDException extends Exception {

	private static final long serialVersionUID = -3227909018119133500L;

	public DuplicateUserUIDException(String txt) {
		super(txt);
	}

}
