/*
 * Holds the hard totals texts for the en locale; its three pairs equal the base bundle's, so
 * lookups return the same strings.
 */
package com.ibm.jpos.services.i18n;

public class HardTotalsServiceRc_en extends HardTotalsServiceRc {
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
