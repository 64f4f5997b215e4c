/*
 * Supplies the fallback cash drawer texts for a ResourceBundle lookup when no locale variant
 * matches. The locale subclasses return their own arrays, so a lookup is answered from the most
 * specific bundle that holds the key and falls back here only when none does.
 */
package com.ibm.jpos.services.i18n;

import java.util.ListResourceBundle;

public class CashDrawerServiceRc extends ListResourceBundle {

	/**
	 * Each row pairs a key with its text; each of the three device variants gets a service
	 * description, a physical device description and a physical device name.
	 */
	private final static Object[][] contents = {
			{
					"IBMCASHDRAWER_DEVICE_SERVICE_DESCRIPTION_KEY",
					"Contoso Generic Cash Drawer JavaPOS Service Driver, (C) 1997-2002 Contoso Corp." },
			{ "IBMCASHDRAWER_PHYSICAL_DEVICE_DESCRIPTION_KEY",
					"Contoso Generic Cash Drawer, English Version" },
			{ "IBMCASHDRAWER_PHYSICAL_DEVICE_NAME_KEY",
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
