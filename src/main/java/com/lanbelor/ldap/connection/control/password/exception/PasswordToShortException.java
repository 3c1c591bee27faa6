/*
 * Thrown for error 6, password too short; a catch of InsufficientPasswordQualityException also
 * catches it.
 */
package com.lanbelor.ldap.connection.control.password.exception;

public class PasswordToShortException extends InsufficientPasswordQualityException {

	private static final long serialVersionUID = -8800495530420844720L;

	public PasswordToShortException (String txt) {
		super(txt);
	}
}
