/*
 * Gives the texts for the en_US locale, which getBundle looks up first, with the en bundle and
 * then the base bundle as parents. Its nine pairs match the en bundle's, so en_US lookups return
 * the same strings as en.
 */
package com.ibm.jpos.services.i18n;

public class CashDrawerServiceRc_en_US extends CashDrawerServiceRc_en {
	/**
	 * A change here affects only en_US lookups; to change the English text everywhere, the same
	 * key must also be edited in the en and base bundles.
	 */
	private final static Object[][] contents = { 
			{
					"IBMCASHDRAWER_DEVICE_SERVICE_DESCRIPTION_KEY",
					"Contoso Generic Cash Drawer JavaPOS Service Driver, (C) 1997-2002 Contoso Corp." },
			{
					"IBMCASHDRAWER_PHYSICAL_DEVICE_DESCRIPTION_KEY",
					"Contoso Generic Cash Drawer, English Version" },
			{
					"IBMCASHDRAWER_PHYSICAL_DEVICE_NAME_KEY",
					"Contoso Generic Cash Drawer" },

			{
					"IBMCASHDRAWER_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY",
					"Contoso 4610 Cash Drawer - RS232 Connect JavaPOS Service Driver, (C) 1997-2002 Contoso Corp." },
			{
					"IBMCASHDRAWER_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY",
					"Contoso 4610 Cash Drawer - RS232 Connect, English Version" },
			{
					"IBMCASHDRAWER_JCOMM_PHYSICAL_DEVICE_NAME_KEY",
					"Contoso 4610 Cash Drawer - RS232 Connect" },

			{
					"IBMCASHDRAWER_4840_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY",
					"Contoso 4840 Cash Drawer - RS232 Connect JavaPOS Service Driver, (C) 1997-2002 Contoso Corp." },
			{
					"IBMCASHDRAWER_4840_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY",
					"Contoso 4840 Cash Drawer - RS232 Connect, English Version" },
			{
					"IBMCASHDRAWER_4840_JCOMM_PHYSICAL_DEVICE_NAME_KEY",
					"Contoso 4840 Cash Drawer - RS232 Connect" }

	};

	public Object[][] getContents() {
		return contents;
	}
}
