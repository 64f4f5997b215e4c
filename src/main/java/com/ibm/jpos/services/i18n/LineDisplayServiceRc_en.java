package com.ibm.jpos.services.i18n;

/**
 * The java properties file used to hold resourced entries
 * needed by the various Line Display Services.  Each section is dedicated
 * to a particular service.
 */
public class LineDisplayServiceRc_en extends LineDisplayServiceRc 
{
	/**
	 * ResourceBundle.getBundle picks this class for English locales and sets the base bundle as
	 * its parent, so a key missing here is looked up there. The sections are listed in a different
	 * order from the base table, with Japan before Korean. The rows go into a map, so that order
	 * has no effect on lookup.
	 */
	public Object[][] getContents()
	{
		// This table holds 33 rows, eleven devices times three keys, which is the same key set as
		// the base table. So for English locales every lookup is answered here. A key added only
		// to the base class is still found through the parent chain, but it comes back with the
		// base text.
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

	{ "IBMDISPLAY_LCVFD_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." }, // LCVFD
	{ "IBMDISPLAY_LCVFD_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM VFD Display - 20 Descriptors (LCVFD), English Version" }, // LCVFD next
	{ "IBMDISPLAY_LCVFD_PHYSICAL_DEVICE_NAME_KEY", "ANOP_DISPLAY_A/B" }, // LCVFD

	{ "IBMDISPLAY_ANOP0_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// ANOP0
	{ "IBMDISPLAY_ANOP0_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM LCD Display and Operator Display - 0 Descriptors, English Version" }, // ANOP0 next
	{ "IBMDISPLAY_ANOP0_PHYSICAL_DEVICE_NAME_KEY", "ANOP_DISPLAY_A/B - OPERATOR_DISPLAY_A/B" }, // ANOP0

	{ "IBMDISPLAY_APA_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// APA
	{ "IBMDISPLAY_APA_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display, English Version" }, // APA next
	{ "IBMDISPLAY_APA_PHYSICAL_DEVICE_NAME_KEY", "APA_DISPLAY_A/B/C/D" }, // APA

	{ "IBMDISPLAY_APA_CHINA_SIMP_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// APA China Simplified
	{ "IBMDISPLAY_APA_CHINA_SIMP_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display (China Simplified), English Version" }, // APA China Simplified next
	{ "IBMDISPLAY_APA_CHINA_SIMP_PHYSICAL_DEVICE_NAME_KEY", "APA_DISPLAY_A/B/C/D" }, // APA China Simplified

	{ "IBMDISPLAY_APA_CHINA_TRAD_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// APA ChinaTraditional
	{ "IBMDISPLAY_APA_CHINA_TRAD_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display (China Traditional), English Version" }, // APA China Traditional next
	{ "IBMDISPLAY_APA_CHINA_TRAD_PHYSICAL_DEVICE_NAME_KEY", "APA_DISPLAY_A/B/C/D" }, // APA China Traditional

	{ "IBMDISPLAY_APA_JAPAN_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// APA Japan version
	{ "IBMDISPLAY_APA_JAPAN_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display (Japan), English Version" }, // APA Japan next
	{ "IBMDISPLAY_APA_JAPAN_PHYSICAL_DEVICE_NAME_KEY", "APA_DISPLAY_A/B/C/D" }, // APA Japan

	{ "IBMDISPLAY_APA_KOREAN_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// APA KOREAN version
	{ "IBMDISPLAY_APA_KOREAN_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display (KOREAN), English Version" }, // APA KOREAN next
	{ "IBMDISPLAY_APA_KOREAN_PHYSICAL_DEVICE_NAME_KEY", "APA_DISPLAY_A/B/C/D" }, // APA KOREAN

	{ "IBMDISPLAY_SHOPPER_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// Shopper
	{ "IBMDISPLAY_SHOPPER_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Shopper Display, English Version" }, // Shopper next
	{ "IBMDISPLAY_SHOPPER_PHYSICAL_DEVICE_NAME_KEY", "SHOPPER_DISPLAY_A/B" }, // Shopper

	{ "IBMDISPLAY_4840_VFD_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM 4840 VFD (RS-232) JavaPOS Service Driver, (C) 1997-2002 IBM Corp." }, // 4840 VFD
	{ "IBMDISPLAY_4840_VFD_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM 4840 VFD (RS-232), English Version" }, // 4840 next
	{ "IBMDISPLAY_4840_VFD_JCOMM_PHYSICAL_DEVICE_NAME_KEY", "IBM 4840 VFD (RS-232)" }, // 4840

	{ "IBMDISPLAY_4840_APA_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM 4840 APA Display (RS-232) JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },// 4840 APA
	{ "IBMDISPLAY_4840_APA_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM 4840 APA Display (RS-232), English Version" }, // 4840 APA next
	{ "IBMDISPLAY_4840_APA_JCOMM_PHYSICAL_DEVICE_NAME_KEY", "IBM 4840 APA DIsplay (RS-232)" }, // 4840

	};
	
}
