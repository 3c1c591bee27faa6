/*
 * Checked base of every exception PasswordPolicyUtil.getMessage throws, carrying a message that
 * names the policy error.
 */
package com.lanbelor.ldap.connection.control.password.exception;

/**
 * A password refused by the password policy.
 */
public class PasswordPolicyException extends Exception {

	private static final long serialVersionUID = 1711352405623888693L;

	public PasswordPolicyException (String txt) {
		super(txt);
	}
}
