package com.ibm.jpos.services.i18n;

/**
 * The java properties file used to hold resourced entries
 * needed by the various Keylock Services.  Each section is dedicated
 * to a particular service.
 */
public class KeylockServiceRc_en_US extends KeylockServiceRc_en 
{
	/**
	 * ResourceBundle.getBundle picks this class for the US English locale, with the _en bundle as
	 * its parent and the base bundle after that.
	 */
	public Object[][] getContents()
	{
		// A key absent from this table falls back along that chain before lookup fails.
		return contents;
	}
        
	/**
	* This is a two dimentional array of the localizable pieces.
	* For example:  exampleKey,  exampleText
	*/
	static private final Object [][] contents = {

	{ "IBMKEYLOCK_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Keylock JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// Generic
	{ "IBMKEYLOCK_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Generic Keylock, US English Version" }, // Generic next
	{ "IBMKEYLOCK_PHYSICAL_DEVICE_NAME_KEY", "IBM Generic Keylock" }, // Generic

	{ "IBMDBCSKEYLOCK_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic DBCSKeylock JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// DBCS
	{ "IBMDBCSKEYLOCK_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Generic DBCSKeylock, English Version" }, // DBCS next
	{ "IBMDBCSKEYLOCK_PHYSICAL_DEVICE_NAME_KEY", "IBM Generic DBCSKeylock" }, // DBCS
	};
}
