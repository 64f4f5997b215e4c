/*
 * Gives the French cash drawer texts for the fr locale, with the base bundle as its fallback
 * parent. Only the three generic device entries are in French; the 4610 and 4840 entries keep the
 * English text and change only the version tag.
 */
package com.ibm.jpos.services.i18n;

public class CashDrawerServiceRc_fr extends CashDrawerServiceRc {
	/**
	 * Non-ASCII letters are written as Unicode escapes so the source stays ASCII. All nine keys of
	 * the base bundle are present, so no French lookup falls back to it.
	 */
	private final static Object[][] contents = {
			{
					"IBMCASHDRAWER_DEVICE_SERVICE_DESCRIPTION_KEY",
					"Service JavaPOS pour caisse g\u00e9n\u00e9rique de Contoso, (C) 1997-2002 Contoso Corp." },
			{
					"IBMCASHDRAWER_PHYSICAL_DEVICE_DESCRIPTION_KEY",
					"Service g\u00e9n\u00e9rique pour caisse de Contoso, Version Fran\u00e7aise" },
			{ "IBMCASHDRAWER_PHYSICAL_DEVICE_NAME_KEY",
					"Caisse g\u00e9n\u00e9rique de Contoso" },

			{
					"IBMCASHDRAWER_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY",
					"Contoso 4610 Cash Drawer - RS232 Connect JavaPOS Service Driver, (C) 1997-2002 Contoso Corp." },
			{
					"IBMCASHDRAWER_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY",
					"Contoso 4610 Cash Drawer - RS232 Connect, Version Fran\u00e7aise" },
			{
					"IBMCASHDRAWER_JCOMM_PHYSICAL_DEVICE_NAME_KEY",
					"Contoso 4610 Cash Drawer - RS232 Connect" },

			{
					"IBMCASHDRAWER_4840_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY",
					"Contoso 4840 Cash Drawer - RS232 Connect JavaPOS Service Driver, (C) 1997-2002 Contoso Corp." },
			{
					"IBMCASHDRAWER_4840_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY",
					"Contoso 4840 Cash Drawer - RS232 Connect, Version Fran\u00e7aise" },
			{
					"IBMCASHDRAWER_4840_JCOMM_PHYSICAL_DEVICE_NAME_KEY",
					"Contoso 4840 Cash Drawer - RS232 Connect" }
	};

	public Object[][] getContents() {
		return contents;
	}
}
