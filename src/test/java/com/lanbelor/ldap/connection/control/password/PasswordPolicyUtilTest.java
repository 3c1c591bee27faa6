/*
 * Checks how PasswordPolicyUtil.getMessage turns a response control on an LDAP context into
 * exceptions. It uses a proxy context whose calls all return one prepared control.
 */
package com.lanbelor.ldap.connection.control.password;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.ldap.connection.control.password.exception.InsufficientPasswordQualityException;
import com.lanbelor.ldap.connection.control.password.exception.PasswordPolicyException;
import com.lanbelor.ldap.connection.control.password.exception.PasswordToShortException;

import java.lang.reflect.Proxy;

import javax.naming.ldap.BasicControl;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

import org.junit.jupiter.api.Test;

class PasswordPolicyUtilTest
{
	private static void getMessage(int... ber) throws Exception
	{
		// The int values are cast to bytes so they can be written as hex literals; the cast keeps
		// the low eight bits, so 0xA0 becomes a negative byte.
		byte[] value = new byte[ber.length];
		for (int i = 0; i < ber.length; i++)
			value[i] = (byte) ber[i];
		// No bytes means no control at all. The proxy then answers with null, which getMessage
		// must accept without throwing.
		Control[] controls = ber.length == 0 ? null : new Control[] { new BasicControl("1.3.6.1.4.1.42.2.27.8.5.1", false, value) };
		// Every method called on the proxy returns the same controls array, whatever its name or
		// arguments.
		PasswordPolicyUtil.getMessage((LdapContext) Proxy.newProxyInstance(LdapContext.class.getClassLoader(), new Class<?>[] { LdapContext.class }, (proxy, method, args) -> controls));
	}

	private static void fails(Class<?> type, int... ber)
	{
		// assertThrows accepts any subclass, so the class is compared as well to demand the exact
		// exception type.
		assertEquals(type, assertThrows(PasswordPolicyException.class, () -> getMessage(ber)).getClass());
	}

	@Test
	void mapsErrorsToExceptions() throws Exception
	{
		fails(InsufficientPasswordQualityException.class, 0x30, 0x03, 0x81, 0x01, 0x05);
		fails(PasswordToShortException.class, 0x30, 0x03, 0x81, 0x01, 0x06);
		fails(PasswordPolicyException.class, 0x30, 0x03, 0x81, 0x01, 0x01);
		// These two calls must return normally; any thrown exception fails the test.
		getMessage(0x30, 0x05, 0xA0, 0x03, 0x80, 0x01, 0x05);
		getMessage();
	}
}
