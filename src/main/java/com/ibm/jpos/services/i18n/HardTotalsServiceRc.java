/*
 * Supplies the fallback hard totals texts for a ResourceBundle lookup as three key/value pairs: a
 * service description, a physical device description and a physical device name.
 */
package com.ibm.jpos.services.i18n;

import java.util.ListResourceBundle;

public class HardTotalsServiceRc extends ListResourceBundle {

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
