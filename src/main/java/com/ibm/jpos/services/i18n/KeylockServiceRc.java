package com.ibm.jpos.services.i18n;

import java.util.ListResourceBundle;

/**
 * This class is the java properties file used to hold resourced entries
 * needed by the various Keylock Services.
 */
public class KeylockServiceRc extends ListResourceBundle
{
	/**
	 * Constructor.
	 */
	public KeylockServiceRc()
	{
	}
	/**
	 * This method returns the contents of this resource bundle;
	 * it overrides the method in the base class.
	 * @return the contents of this resource bundle
	 */
	public Object[][] getContents()
	{
		// ListResourceBundle calls this once, on first lookup, and copies the rows into its own
		// table. Each row must hold a non-null String key and a non-null value, or loading throws.
		// A key found nowhere makes getString throw MissingResourceException.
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
	{ "IBMDBCSKEYLOCK_PHYSICAL_DEVICE_NAME_KEY", "IBM Generic DBCSKeylock" } // DBCS

	};

}
