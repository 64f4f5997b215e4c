/*
 * Serves fr lookups with the base bundle as its parent; its three texts are the same as the base
 * ones, not French.
 */
package com.ibm.jpos.services.i18n;

public class HardTotalsServiceRc_fr extends HardTotalsServiceRc {
	private final static Object[][] contents = {
			{
					"HARDTOTALS_DEVICE_SERVICE_DESCRIPTION_KEY",
					"Contoso HardTotals JavaPOS Device Service, (C) 1997-2002 Contoso Corp." },
			{ "HARDTOTALS_PHYSICAL_DEVICE_DESCRIPTION_KEY",
					"Contoso HardTotals" },
			{ "HARDTOTALS_PHYSICAL_DEVICE_NAME_KEY", "HardTotals" } };

	public Object[][] getContents() {
		return contents;
	}
}
