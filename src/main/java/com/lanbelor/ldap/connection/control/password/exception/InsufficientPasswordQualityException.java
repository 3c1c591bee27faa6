/*
 * Thrown by PasswordPolicyUtil.getMessage for error 5, insufficient password quality; it is the
 * base of PasswordToShortException.
 */
package com.lanbelor.ldap.connection.control.password.exception;

public class InsufficientPasswordQualityException extends PasswordPolicyException {

	private static final long serialVersionUID = 3315580509954086928L;

	public InsufficientPasswordQualityException (String txt) {
		super(txt);
	}
}
