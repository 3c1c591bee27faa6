/*
 * Tests module role lookup and removal in OrganisationalRoles, and role editing in
 * PolicyModuleRoles.
 */
package com.lanbelor.ldap.user;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OrganisationalRolesTest
{
	@Test
	void rolesPerModule()
	{
		OrganisationalRoles roles = new OrganisationalRoles("Org", "o=Org", new PolicyModuleRoles[] { new PolicyModuleRoles("Mail", "user"), new PolicyModuleRoles("mail", "admin"), new PolicyModuleRoles("Web", "guest") });
		// Lookup ignores case, and when two modules match "MAIL" only the first one's roles come
		// back.
		assertArrayEquals(new String[] { "user" }, roles.getAuthorizationRolesForModule("MAIL"));
		assertArrayEquals(new String[0], roles.getAuthorizationRolesForModule("none"));
		// Removal also ignores case and takes both matching modules, leaving only "Web".
		roles.removeModuleRole("MAIL");
		assertEquals(1, roles.getModuleRoles().length);
		assertEquals("Web", roles.getModuleRoles()[0].getModule());
	}

	@Test
	void setRolesAppendsAndRemoveRoleRemovesFirst()
	{
		PolicyModuleRoles module = new PolicyModuleRoles("Mail", "a");
		module.setRoles(new String[] { "b", "a" });
		// setRoles appends: the existing "a" plus "b" and "a" gives three roles, and removeRole
		// then drops only the first "a".
		assertArrayEquals(new String[] { "a", "b", "a" }, module.getRoles());
		module.removeRole("a");
		assertArrayEquals(new String[] { "b", "a" }, module.getRoles());
	}
}
