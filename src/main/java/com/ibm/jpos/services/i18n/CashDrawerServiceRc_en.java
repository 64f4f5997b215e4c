/*
 * Gives the English cash drawer texts for the en locale, and getBundle tries it before the base
 * bundle, which becomes its parent. It repeats the base bundle's nine keys with the same values,
 * so every lookup is answered here and none falls through.
 */
package com.ibm.jpos.services.i18n;

public class CashDrawerServiceRc_en extends CashDrawerServiceRc {
	/**
	 * Being private, this field hides the base array, and the getContents below returns this array
	 * rather than the base class's field.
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
