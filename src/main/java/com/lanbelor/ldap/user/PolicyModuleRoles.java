/*
 * Pairs an application module name with the list of role names granted in it, as held inside
 * OrganisationalRoles.
 */
package com.lanbelor.ldap.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PolicyModuleRoles implements Serializable 
{
	private static final long serialVersionUID = -6316692838420761082L;

	private String module = null;

	private List<String> roles = new ArrayList<String>();

	public PolicyModuleRoles(){
	}
	
	public PolicyModuleRoles(String module, String role){
		this.module = module;
		addRole(role);
	}
	
	public PolicyModuleRoles(String module, String[] roles){
		this.module = module;
		for(int i=0; i<roles.length; i++)
			addRole(roles[i]);
	}
	
	/**
	 * Adopts the given list without copying, so the caller and this object share it.
	 */
	public PolicyModuleRoles(String module, List<String> roles){
		this.module = module;
		this.roles = roles;
	}	
	
	public void setModule(String module){
		this.module = module;
	}
	
	public String getModule(){
		return module;
	}
	
	/**
	 * Appends to the existing roles rather than replacing them; duplicates are kept.
	 */
	public void setRoles(String[] roles){
		for(int i=0; i<roles.length; i++)
			addRole(roles[i]);
	}
	
	public void setRoles(List<String> roles){
		this.roles = roles;
	}

	public void addRole(String role){
		roles.add(role);
	}
	
	/**
	 * Returns a new array on each call, so changing it does not alter the list.
	 */
	public String[] getRoles(){
		return roles.toArray(new String[0]);
	}

	public void removeRole(String role){
		roles.remove(role);
	}
	
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("Application: " + module + "\n");
		for(int i=0; i<roles.size(); i++)
			buffer.append("Role: " + roles.get(i) + "\n");
		
		return buffer.toString();
	}
}
