/*
 * Message-only InsufficientPasswordQualityException subtype; any catch of that type or one of its
 * supertypes also intercepts this exception.
 */
package com.lanbelor.ldap.user.exception;

import com.lanbelor.ldap.connection.control.password.exception.InsufficientPasswordQualityException;

public class PasswordMinimumUpperCaseCharacterException extends InsufficientPasswordQualityException {

	private static final long serialVersionUID = 6715764115833999668L;
	
	public PasswordMinimumUpperCaseCharacterException (String exception) {
		super (exception);
	}

}
