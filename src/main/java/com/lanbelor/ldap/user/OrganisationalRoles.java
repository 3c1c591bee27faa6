/*
 * Groups the per-module role sets held within one organisation, which is identified by name and
 * DN. Roles are kept as PolicyModuleRoles entries in a list; lookups and removals by name match
 * the module case-insensitively, and toString prints the organisation followed by each module
 * block.
 */
package com.lanbelor.ldap.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrganisationalRoles implements Serializable 
{
	private static final long serialVersionUID = -3248035567687086236L;

	private String organisation_name = null;

	private String organisation_dn = null;

	/**
	 * The list constructor and the list setter adopt the caller's list itself, so later changes on
	 * either side are shared; the array forms append to the current list.
	 */
	private List<PolicyModuleRoles> module_roles = new ArrayList<PolicyModuleRoles>();

	public OrganisationalRoles(){
	}

	public OrganisationalRoles(String organisation_name, String organisation_dn, PolicyModuleRoles module_role){
		this.organisation_name = organisation_name;
		this.organisation_dn = organisation_dn;
		addModuleRole(module_role);
	}

	public OrganisationalRoles(String organisation_name, String organisation_dn, PolicyModuleRoles[] module_roles){
		this.organisation_name = organisation_name;
		this.organisation_dn = organisation_dn;
		setModuleRoles(module_roles);
	}

	public OrganisationalRoles(String organisation_name, String organisation_dn, List<PolicyModuleRoles> module_roles){
		this.organisation_name = organisation_name;
		this.organisation_dn = organisation_dn;
		this.module_roles = module_roles;
	}

	public void setOrganisationName(String organisation_name){
		this.organisation_name = organisation_name;
	}

	public void setOrganisationDN(String organisation_dn){
		this.organisation_dn = organisation_dn;
	}

	public String getOrganisationName(){
		return organisation_name;
	}

	public String getOrganisationDN(){
		return organisation_dn;
	}

	public void setModuleRoles(PolicyModuleRoles[] module_roles){
		for(int i=0; i<module_roles.length; i++)
			addModuleRole(module_roles[i]);
	}

	public void setModuleRoles(List<PolicyModuleRoles> module_roles){
		this.module_roles = module_roles;
	}

	public void addModuleRole(PolicyModuleRoles module_role){
		this.module_roles.add(module_role);
	}

	public PolicyModuleRoles[] getModuleRoles(){
		return module_roles.toArray(new PolicyModuleRoles[0]);
	}

	/**
	 * PolicyModuleRoles does not override equals, so this removes only that same instance.
	 */
	public void removeModuleRole(PolicyModuleRoles module_role){
		module_roles.remove(module_role);
	}

	/**
	 * Stepping i back after a removal re-checks the element that shifted into slot i, so adjacent
	 * matches are all removed.
	 */
	public void removeModuleRole(String module_name){
		for(int i=0; i<module_roles.size(); i++)
			if(module_roles.get(i).getModule().equalsIgnoreCase(module_name))
				module_roles.remove(i--);
	}

	/**
	 * Returns the roles of the first matching module, or an empty array, never null, when none
	 * matches.
	 */
	public String[] getAuthorizationRolesForModule(String module){
		for(int i=0; i<module_roles.size(); i++)
			if(module_roles.get(i).getModule().equalsIgnoreCase(module))
				return module_roles.get(i).getRoles();

		return new String[0];
	}
	
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("\nOrganisation: " + organisation_name + "\n");
		for(int i=0; i<module_roles.size(); i++)
			buffer.append(module_roles.get(i).toString());
		
		return buffer.toString();
	}
}
