/*
 * Tests for PasswordQuality: rule checks that fail with a specific exception type, and its
 * character counting and string helpers.
 */
package com.lanbelor.ldap.user.keycloak;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.ldap.connection.control.password.exception.InsufficientPasswordQualityException;
import com.lanbelor.ldap.connection.control.password.exception.PasswordToShortException;
import com.lanbelor.ldap.user.exception.*;

import org.junit.jupiter.api.Test;

class PasswordQualityTest
{
	private final PasswordQuality quality = new PasswordQuality(8, 1, 1, 1, 1);

	private void fails(String password, Class<?> type)
	{
		// The exact class is compared, so a subclass of the expected exception would fail the
		// check.
		assertEquals(type, assertThrows(InsufficientPasswordQualityException.class, () -> quality.validatePassword(password)).getClass());
	}

	@Test
	void validatesInRuleOrder() throws Exception
	{
		assertTrue(quality.validatePassword("Abcdef1!"));
		// Each following password passes every earlier rule, so only the next rule in order can
		// trip it.
		fails("ab", PasswordToShortException.class);
		fails("abcdefgh", PasswordMinimumUpperCaseCharacterException.class);
		fails("ABCDEFGH", PasswordMinimumLowerCaseCharacterException.class);
		fails("Abcdefgh", PasswordMinimumDigitException.class);
		fails("Abcdefg1", PasswordMinimumSpecialCharacterException.class);
	}

	@Test
	void countsAndTransforms()
	{
		// The expected counts are upper 1 (A), lower 2 (b, c), digits 2 (1, 9) and special 3
		// (space, !, the accented letter), so a non-ASCII letter counts as special.
		String s = "Ab 1!c\u00C49";
		assertEquals(1, quality.countUpperCase(s));
		assertEquals(2, quality.countLowerCase(s));
		assertEquals(2, quality.countDigits(s));
		assertEquals(3, quality.countSpecialCharacters(s));
		// Both the digit and the exclamation mark are removed here while the space is kept.
		assertEquals("Ab c", quality.removeSpecialCharacter("Ab 1!c"));
		// The sum of the character codes, 65 + 66 = 131.
		assertEquals(131, quality.createNumericalSum("AB"));
	}
}
