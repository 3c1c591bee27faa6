/*
 * Checked exception the lookup methods throw when no entry matches.
 */
package com.lanbelor.ldap.user.exception;

public class WrongUserException extends Exception {

	private static final long serialVersionUID = 3869076695800920492L;

	public WrongUserException(String txt) {
		super(txt);
	}

}
