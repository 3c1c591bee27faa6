/*
 * Turns the password policy response control that LdapConnection requests into exceptions.
 * getMessage scans the context's response controls for the policy OID, getError pulls the error
 * number out of the control's encoded value, and that number picks the exception class. It has to
 * be called right after the operation being checked, because getResponseControls reflects only the
 * last answer.
 */
package com.lanbelor.ldap.connection.control.password;

import com.lanbelor.ldap.connection.control.password.exception.InsufficientPasswordQualityException;
import com.lanbelor.ldap.connection.control.password.exception.PasswordPolicyException;
import com.lanbelor.ldap.connection.control.password.exception.PasswordToShortException;
import com.lanbelor.ldap.connection.module.LdapConnection;

import javax.naming.NamingException;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

public class PasswordPolicyUtil {

	/** The errors of the password policy response control, by their number */
	private static final String[] ERRORS = {"passwordExpired", "accountLocked", "changeAfterReset", "passwordModNotAllowed", "mustSupplyOldPassword", "insufficientPasswordQuality", "passwordTooShort", "passwordTooYoung", "passwordInHistory"};

	/**
	 * Reads the password policy response control of the context's last answer and throws the
	 * exception that matches its error. Returns when the answer holds no error.
	 */
	public static void getMessage (LdapContext ctx) throws NamingException, PasswordPolicyException {
		Control[] controls = ctx.getResponseControls();
		if (controls == null)
			return;
		
		for (Control control : controls) {
			if (!LdapConnection.PASSWORD_POLICY_OID.equals(control.getID()))
				continue;
			
			// A control with no error, such as one carrying only a warning, is skipped and the
			// scan goes on.
			int error = getError(control.getEncodedValue());
			if (error < 0)
				continue;
			
			String message = "Password policy error: " + (error < ERRORS.length ? ERRORS[error] : String.valueOf(error));
			// 5 and 6 are insufficientPasswordQuality and passwordTooShort in ERRORS;
			// PasswordToShortException extends InsufficientPasswordQualityException, so catching
			// the latter covers both.
			if (error == 5)
				throw new InsufficientPasswordQualityException(message);
			if (error == 6)
				throw new PasswordToShortException(message);
			throw new PasswordPolicyException(message);
		}
	}

	// The BER value is SEQUENCE { warning [0] OPTIONAL, error [1] ENUMERATED OPTIONAL }, short enough
	// for one-byte lengths; -1 when it holds no error.
	private static int getError (byte[] value) {
		// Starts after the two-byte sequence header and steps over each element by tag, length
		// byte and content. E.g. for 30 03 81 01 06, at i=2 the tag is 0x81, so value[4], which is
		// 6, is returned. A warning element is skipped by its length byte.
		for (int i = 2; i + 1 < value.length; i += 2 + value[i + 1]) {
			if ((value[i] & 0xff) == 0x81)
				return value[i + 2];
		}
		
		return -1;
	}
}
