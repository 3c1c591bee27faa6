/*
 * Serializable pair of an application name and a permission string, filled by the two-argument
 * constructor or by the setters without any checking; both stay null until assigned.
 */
package com.lanbelor.ldap.user;

import java.io.Serializable;

public class UserPermission implements Serializable 
{
	private static final long serialVersionUID = 4189427784611628862L;

	private String application = null;
	
	private String permission = null;
	
	public UserPermission()
	{
		
	}
	
	public UserPermission(String application, String permission)
	{
		this.application = application;
		this.permission = permission;
	}
	
	public void setApplication(String application)
	{
		this.application = application;
	}
	
	public String getApplication()
	{
		return application;
	}
	
	public void setPermission(String permission)
	{
		this.permission = permission;
	}
	
	public String getPermission()
	{
		return permission;
	}
}
