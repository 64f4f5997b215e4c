package com.ibm.jpos.services.i18n;

/**
 * The java properties file used to hold resourced entries
 * needed by the various Keylock Services.  Each section is dedicated
 * to a particular service.
 */
public class KeylockServiceRc_fr extends KeylockServiceRc 
{
	/**
	 * ResourceBundle.getBundle picks this class for French locales; its parent is the base bundle,
	 * not the _en one.
	 */
	public Object[][] getContents()
	{
		// Only the descriptions differ from the base table; key names must match exactly so
		// callers find them in every locale.
		return contents;
	}
        
	/**
	* This is a two dimentional array of the localizable pieces.
	* For example:  exampleKey,  exampleText
	*/
	static private final Object [][] contents = {

	{ "IBMKEYLOCK_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Keylock JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// Generic
	{ "IBMKEYLOCK_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Generic Keylock, Version Francaise" }, // Generic next
	{ "IBMKEYLOCK_PHYSICAL_DEVICE_NAME_KEY", "IBM Generic Keylock" }, // Generic

	{ "IBMDBCSKEYLOCK_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic DBCSKeylock JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// DBCS
	{ "IBMDBCSKEYLOCK_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Generic DBCSKeylock, Version Francaise" }, // DBCS next
	{ "IBMDBCSKEYLOCK_PHYSICAL_DEVICE_NAME_KEY", "IBM Generic DBCSKeylock" }, // DBCS


	};	
}
