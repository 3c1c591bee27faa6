/*
 * Carries only a message and extends InsufficientPasswordQualityException, so handlers written for
 * the general quality exception also receive this one.
 */
package com.lanbelor.ldap.user.exception;

import com.lanbelor.ldap.connection.control.password.exception.InsufficientPasswordQualityException;

public class PasswordMinimumSpecialCharacterException extends InsufficientPasswordQualityException {

	private static final long serialVersionUID = -2322791617215086827L;

	public PasswordMinimumSpecialCharacterException (String exception) {
		super (exception);
	}
}
