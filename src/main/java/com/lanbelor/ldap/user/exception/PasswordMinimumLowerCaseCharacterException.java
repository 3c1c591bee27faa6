/*
 * Adds nothing beyond a message to InsufficientPasswordQualityException, so code catching the
 * general quality exception or its supertypes catches this too.
 */
package com.lanbelor.ldap.user.exception;

import com.lanbelor.ldap.connection.control.password.exception.InsufficientPasswordQualityException;

public class PasswordMinimumLowerCaseCharacterException extends InsufficientPasswordQualityException {
	private static final long serialVersionUID = 7115013704393208520L;

	public PasswordMinimumLowerCaseCharacterException (String exception) {
		super (exception);
	}
}
