package com.lanbelor.ldap.objectclass.core;

import com.lanbelor.ldap.objectclass.Top;

/**
 * Represents a LDAP device of an organisation or unit.
 */
public class Device extends Top
{
	/** For serialization */
	private static final long serialVersionUID = -3582189805992929418L;
}
