/*
 * Read-only view implemented by both extended organization classes, letting callers read the
 * standard directory attributes plus the description-derived OID, displayable flag, e-mail and URL
 * without caring which class they hold.
 */
package com.lanbelor.ldap.user;

public interface OrganisationalData 
{
	/**
	 * The implementations shown return the first o or ou value.
	 */
	public String getName();
	
	public String[] getBusinessCategory();

	public String[] getDescription();
	
	public String[] getDestinationIndicator();
	
	public String[] getFacsimileTelephoneNumber();
	
	public String[] getInternationaliSDNNumber();
	
	public String[] getL();
	
	public String[] getPhysicalDeliveryOfficeName();
	
	public String[] getPostalAddress();
	
	public String[] getPostalCode();
	
	public String[] getPostOfficeBox();
	
	public String getPreferredDeliveryMethod();
	
	public String[] getRegisteredAddress();
	
	public String[] getSearchGuide();
	
	public String[] getSeeAlso();
	
	public String[] getSt();
	
	public String[] getStreet();
	
	public String[] getTelephoneNumber();
	
	public String[] getTeletexTerminalIdentifier();
	
	public String[] getTelexNumber();
	
	public String[] getUserPassword();
	
	public String[] getX121Address();
	
	public String getOID();
	
	public boolean isDisplayable();
	
	public String getEMail();
	
	public String getURL();
}
