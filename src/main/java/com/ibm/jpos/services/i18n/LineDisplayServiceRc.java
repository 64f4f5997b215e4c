package com.ibm.jpos.services.i18n;

import java.util.ListResourceBundle;

/**
 * This class is the java properties file used to hold resourced entries
 * needed by the various Line Display Services.
 */
public class LineDisplayServiceRc extends ListResourceBundle
{
	/**
	 * Constructor.
	 */
	public LineDisplayServiceRc()
	{
	}
	/**
	 * This method returns the contents of this resource bundle;
	 * it overrides the method in the base class.
	 * @return the contents of this resource bundle
	 */
	public Object[][] getContents()
	{
		// Each device section holds three keys, named IBMDISPLAY_ plus the device plus
		// DEVICE_SERVICE_DESCRIPTION_KEY, PHYSICAL_DEVICE_DESCRIPTION_KEY or
		// PHYSICAL_DEVICE_NAME_KEY. Adding a device means adding all three rows here, and in each
		// locale subclass that should show its own text. This base table is the last fallback for
		// every locale, so a key missing both here and in the locale table makes getString throw
		// MissingResourceException. ListResourceBundle calls this once, on first lookup, and
		// copies the rows into a map. Since no key repeats in this table, the order of the rows
		// has no effect on lookup. Each row needs a non-null String key and a non-null value, or
		// loading throws. Several devices share one physical name: the APA, Korean, China
		// Simplified, China Traditional and Japan sections all give APA_DISPLAY_A/B/C/D. The
		// physical name alone therefore does not identify the section.
		return contents;
	}
	
	/**
	 * This is a two dimentional array of the localizable pieces.
	 * For example:  exampleKey,  exampleText
	 */
	static private final Object [][] contents = {
	{ "IBMDISPLAY_ANOP20_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// ANOP20
	{ "IBMDISPLAY_ANOP20_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM VFD Display - 20 Descriptors, English Version" }, // ANOP20 next
	{ "IBMDISPLAY_ANOP20_PHYSICAL_DEVICE_NAME_KEY", "ANOP_DISPLAY_A/B" }, // ANOP20

	{ "IBMDISPLAY_LCVFD_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },  // LCVFD
	{ "IBMDISPLAY_LCVFD_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM VFD Display - 20 Descriptors (LCVFD), English Version" }, // LCVFD next
	{ "IBMDISPLAY_LCVFD_PHYSICAL_DEVICE_NAME_KEY", "ANOP_DISPLAY_A/B" }, // LCVFD

	{ "IBMDISPLAY_ANOP0_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// ANOP0
	{ "IBMDISPLAY_ANOP0_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM LCD Display and Operator Display - 0 Descriptors, English Version" }, // ANOP0 next
	{ "IBMDISPLAY_ANOP0_PHYSICAL_DEVICE_NAME_KEY", "ANOP_DISPLAY_A/B - OPERATOR_DISPLAY_A/B" }, // ANOP0

	{ "IBMDISPLAY_APA_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// APA
	{ "IBMDISPLAY_APA_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display, English Version" }, // APA next
	{ "IBMDISPLAY_APA_PHYSICAL_DEVICE_NAME_KEY", "APA_DISPLAY_A/B/C/D" }, // APA

	{ "IBMDISPLAY_APA_KOREAN_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// APA KOREAN version
	{ "IBMDISPLAY_APA_KOREAN_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display (KOREAN), English Version" }, // APA KOREAN next
	{ "IBMDISPLAY_APA_KOREAN_PHYSICAL_DEVICE_NAME_KEY", "APA_DISPLAY_A/B/C/D" }, // APA KOREAN

	{ "IBMDISPLAY_APA_CHINA_SIMP_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// APA China Simplified
	{ "IBMDISPLAY_APA_CHINA_SIMP_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display (China Simplified), English Version" }, // APA China Simplified next
	{ "IBMDISPLAY_APA_CHINA_SIMP_PHYSICAL_DEVICE_NAME_KEY", "APA_DISPLAY_A/B/C/D" }, // APA China Simplified

	{ "IBMDISPLAY_APA_CHINA_TRAD_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// APA ChinaTraditional
	{ "IBMDISPLAY_APA_CHINA_TRAD_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display (China Traditional), English Version" }, // APA China Traditional next
	{ "IBMDISPLAY_APA_CHINA_TRAD_PHYSICAL_DEVICE_NAME_KEY", "APA_DISPLAY_A/B/C/D" }, // APA China Traditional

	{ "IBMDISPLAY_APA_JAPAN_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// APA Japan version
	{ "IBMDISPLAY_APA_JAPAN_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display (Japan), English Version" }, // APA Japan next
	{ "IBMDISPLAY_APA_JAPAN_PHYSICAL_DEVICE_NAME_KEY", "APA_DISPLAY_A/B/C/D" }, // APA Japan


	{ "IBMDISPLAY_SHOPPER_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// Shopper
	{ "IBMDISPLAY_SHOPPER_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Shopper Display, English Version" }, // Shopper next
	{ "IBMDISPLAY_SHOPPER_PHYSICAL_DEVICE_NAME_KEY", "SHOPPER_DISPLAY_A/B" }, // Shopper

	{ "IBMDISPLAY_4840_VFD_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM 4840 VFD (RS-232) JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// 4840 VFD
	{ "IBMDISPLAY_4840_VFD_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM 4840 VFD (RS-232), English Version" }, // 4840 VFD next
	{ "IBMDISPLAY_4840_VFD_JCOMM_PHYSICAL_DEVICE_NAME_KEY", "IBM 4840 VFD (RS-232)" }, // 4840 VFD

	{ "IBMDISPLAY_4840_APA_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM 4840 APA Display (RS-232) JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// 4840 APA
	{ "IBMDISPLAY_4840_APA_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM 4840 APA Display (RS-232), English Version" }, // 4840 APA next
	{ "IBMDISPLAY_4840_APA_JCOMM_PHYSICAL_DEVICE_NAME_KEY", "IBM 4840 APA Display (RS-232)" }, // 4840 APA

	
};

}
