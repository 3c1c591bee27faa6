/*
 * Tests that SpiritUser decodes its stored assertions from Base64 XML into DOM elements, and that
 * toString lists the session fields.
 */
package com.lanbelor.ldap.user;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.ldap.objectclass.core.Organization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class SpiritUserTest
{
	private static final String NS = "urn:oasis:names:tc:SAML:2.0:assertion";

	@Test
	void decodesAssertionsToElements() throws Exception
	{
		SpiritUser user = new SpiritUser();
		assertNull(user.getIdentityAssertionAsElement());
		assertNull(user.getTreatmentRelationshipAssertionAsElement());
		// The assertion is set as Base64 of UTF-8 XML text, the form both setters are given.
		String xml = Base64.getEncoder().encodeToString(("<saml2:Assertion xmlns:saml2=\"" + NS + "\"/>").getBytes(StandardCharsets.UTF_8));
		user.setIdentityAssertion(xml);
		user.setTreatmentRelationshipAssertion(xml);
		for (Element e : new Element[] { user.getIdentityAssertionAsElement(), user.getTreatmentRelationshipAssertionAsElement() })
		{
			// Checks the namespace URI and local name rather than the "saml2" prefix used in the
			// text.
			assertEquals(NS, e.getNamespaceURI());
			assertEquals("Assertion", e.getLocalName());
		}
		// An empty assertion gives a null element rather than a parse error.
		user.setIdentityAssertion("");
		assertNull(user.getIdentityAssertionAsElement());
	}

	@Test
	void toStringAddsSessionState()
	{
		SpiritUser user = new SpiritUser("cn", new String[] { "sn" }, "uid1", "pw", null);
		user.setActiveUser(true);
		user.setLegalAuthenticator(false);
		user.setLoginOrganisation(new Organization("OrgA"));
		String text = user.toString();
		for (String line : new String[] { "uid: uid1", "Active: true", "Legal Authenticator: false", "Organization: [OrgA]" })
		{
			// Each expected line must stand between two newlines, so it matches a whole line and
			// not part of a longer one; the line is also passed as the failure message.
			assertTrue(text.contains("\n" + line + "\n"), line);
		}
	}
}
