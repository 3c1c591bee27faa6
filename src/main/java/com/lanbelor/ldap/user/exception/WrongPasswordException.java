/*
 * PasswordPolicyException subtype that changePassword throws when the supplied old password does
 * not match the stored hash.
 */
package com.lanbelor.ldap.user.exception;

import com.lanbelor.ldap.connection.control.password.exception.PasswordPolicyException;

public class WrongPasswordException extends PasswordPolicyException {

	private static final long serialVersionUID = -8972006852818842561L;

	public WrongPasswordException(String txt) {
		super(txt);
	}

}
