/*
 * Supplies the line display texts for the en_US locale as a fixed table of key and text pairs.
 * ResourceBundle.getBundle picks this class for en_US and chains the en bundle and then the base
 * bundle behind it as parents, so a key missing here is looked up in them next. Each display type
 * has three keys: a service description, a physical device description and a physical device name.
 * The table holds eleven such groups, thirty-three rows in all.
 */
package com.ibm.jpos.services.i18n;

/**
 * Extending the en class does not merge its table into this one. Lookups here see only the rows
 * that getContents below returns, and falling back to the en rows comes from the parent link that
 * getBundle sets, not from inheritance.
 */
public class LineDisplayServiceRc_en_US extends LineDisplayServiceRc_en
{
    /**
     * ListResourceBundle calls this when it first builds its key map. A null key or value in the
     * table makes that build throw NullPointerException.
     */
    public Object[][] getContents()
    {
        // Returns the shared static array itself, so every instance of this bundle reads the same
        // rows.
        return contents;
    }

    /**
     * Each row is {key, text}. Key strings must match exactly what callers pass to getString;
     * otherwise the lookup passes to the parent bundles and ends in MissingResourceException if
     * none of them has the key. Row order does not matter, because the rows are loaded into a map.
     */
    static private final Object[][] contents =
    {
    {"IBMDISPLAY_ANOP20_DEVICE_SERVICE_DESCRIPTION_KEY",      "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_ANOP20_PHYSICAL_DEVICE_DESCRIPTION_KEY",     "IBM VFD Display - 20 Descriptors, English-US Version" },
    {"IBMDISPLAY_ANOP20_PHYSICAL_DEVICE_NAME_KEY",            "ANOP_DISPLAY_A/B" },
    {"IBMDISPLAY_LCVFD_DEVICE_SERVICE_DESCRIPTION_KEY",       "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_LCVFD_PHYSICAL_DEVICE_DESCRIPTION_KEY",      "IBM VFD Display - 20 Descriptors (LCVFD), English Version" },
    {"IBMDISPLAY_LCVFD_PHYSICAL_DEVICE_NAME_KEY",             "ANOP_DISPLAY_A/B" },
    {"IBMDISPLAY_ANOP0_DEVICE_SERVICE_DESCRIPTION_KEY",       "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_ANOP0_PHYSICAL_DEVICE_DESCRIPTION_KEY",      "IBM LCD Display and Operator Display - 0 Descriptors, English-US Version" },
    {"IBMDISPLAY_ANOP0_PHYSICAL_DEVICE_NAME_KEY",             "ANOP_DISPLAY_A/B - OPERATOR_DISPLAY_A/B" },
    {"IBMDISPLAY_APA_DEVICE_SERVICE_DESCRIPTION_KEY",         "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_APA_PHYSICAL_DEVICE_DESCRIPTION_KEY",        "IBM Character/Graphics Display, English-US Version" },
    {"IBMDISPLAY_APA_PHYSICAL_DEVICE_NAME_KEY",               "APA_DISPLAY_A/B/C/D" },
    {"IBMDISPLAY_APA_CHINA_SIMP_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_APA_CHINA_SIMP_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display (China Simplified), English Version" },
    {"IBMDISPLAY_APA_CHINA_SIMP_PHYSICAL_DEVICE_NAME_KEY",    "APA_DISPLAY_A/B/C/D" },
    {"IBMDISPLAY_APA_CHINA_TRAD_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_APA_CHINA_TRAD_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display (China Traditional), English Version" },
    {"IBMDISPLAY_APA_CHINA_TRAD_PHYSICAL_DEVICE_NAME_KEY",    "APA_DISPLAY_A/B/C/D" },
    {"IBMDISPLAY_APA_JAPAN_DEVICE_SERVICE_DESCRIPTION_KEY",   "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_APA_JAPAN_PHYSICAL_DEVICE_DESCRIPTION_KEY",  "IBM Character/Graphics Display (Japan), English Version" },
    {"IBMDISPLAY_APA_JAPAN_PHYSICAL_DEVICE_NAME_KEY",         "APA_DISPLAY_A/B/C/D" },
    {"IBMDISPLAY_APA_KOREAN_DEVICE_SERVICE_DESCRIPTION_KEY",  "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_APA_KOREAN_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM Character/Graphics Display (KOREAN), English Version" },
    {"IBMDISPLAY_APA_KOREAN_PHYSICAL_DEVICE_NAME_KEY",        "APA_DISPLAY_A/B/C/D" },
    {"IBMDISPLAY_SHOPPER_DEVICE_SERVICE_DESCRIPTION_KEY",     "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_SHOPPER_PHYSICAL_DEVICE_DESCRIPTION_KEY",    "IBM Shopper Display, English-US Version" },
    {"IBMDISPLAY_SHOPPER_PHYSICAL_DEVICE_NAME_KEY",           "SHOPPER_DISPLAY_A/B" },
    {"IBMDISPLAY_4840_VFD_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM 4840 VFD (RS-232) JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_4840_VFD_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM 4840 VFD (RS-232), English Version" },
    {"IBMDISPLAY_4840_VFD_JCOMM_PHYSICAL_DEVICE_NAME_KEY",    "IBM 4840 VFD (RS-232)" },
    {"IBMDISPLAY_4840_APA_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM 4840 APA Display (RS-232) JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_4840_APA_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM 4840 APA Display (RS-232), English Version" },
    {"IBMDISPLAY_4840_APA_JCOMM_PHYSICAL_DEVICE_NAME_KEY",    "IBM 4840 APA Display (RS-232)" }
    };
}
