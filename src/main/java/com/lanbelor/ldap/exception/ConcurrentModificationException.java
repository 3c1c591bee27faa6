/*
 * Checked exception with only the default constructor, so it carries no message or cause.
 */
package com.lanbelor.ldap.exception;

/**
 * The entry was changed by another party.
 */
public class ConcurrentModificationException extends Exception {

	private static final long serialVersionUID = 8415117774044453399L;
}
