package com.ibm.jpos.services.i18n;

/**
 * The java properties file used to hold resourced entries
 * needed by the various Keylock Services.  Each section is dedicated
 * to a particular service.
 */
public class KeylockServiceRc_en extends KeylockServiceRc 
{
	/**
	 * ResourceBundle.getBundle picks this class for English locales and sets the base bundle as
	 * its parent, so a key missing here is looked up there.
	 */
	public Object[][] getContents()
	{
		// This returns only this class's table; the base table is reached through the parent
		// chain.
		return contents;
	}
        
	/**
	* This is a two dimentional array of the localizable pieces.
	* For example:  exampleKey,  exampleText
	*/
	static private final Object [][] contents = {

	{ "IBMKEYLOCK_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Keylock JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// Generic
	{ "IBMKEYLOCK_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Generic Keylock, English Version" }, // Generic next
	{ "IBMKEYLOCK_PHYSICAL_DEVICE_NAME_KEY", "IBM Generic Keylock" }, // Generic

	{ "IBMDBCSKEYLOCK_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic DBCSKeylock JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// DBCS
	{ "IBMDBCSKEYLOCK_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Generic DBCSKeylock, English Version" }, // DBCS next
	{ "IBMDBCSKEYLOCK_PHYSICAL_DEVICE_NAME_KEY", "IBM Generic DBCSKeylock" }, // DBCS

	};
	

	
}
