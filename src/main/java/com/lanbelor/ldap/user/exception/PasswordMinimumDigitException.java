/*
 * Message-only subtype of InsufficientPasswordQualityException, so any handler catching that type,
 * or a supertype of it, also catches this one.
 */
package com.lanbelor.ldap.user.exception;

import com.lanbelor.ldap.connection.control.password.exception.InsufficientPasswordQualityException;

public class PasswordMinimumDigitException extends InsufficientPasswordQualityException {

	private static final long serialVersionUID = 8910817809746683749L;

	public PasswordMinimumDigitException (String exception) {
		super (exception);
	}
}
