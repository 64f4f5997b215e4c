/*
 * Supplies the line display texts for the fr language. getBundle selects this class for French
 * locales and sets the base bundle as its parent. The table carries the same thirty-three keys as
 * the en_US table, grouped three per display type, so a French lookup finds every one of those
 * keys here without falling back.
 */
package com.ibm.jpos.services.i18n;

/**
 * Extends the base class directly, so the chain built by getBundle runs from this bundle straight
 * to the base table. Inheritance itself adds no rows, because getContents is overridden.
 */
public class LineDisplayServiceRc_fr extends LineDisplayServiceRc
{
    /**
     * Only this table is loaded into the key map for this class; the base rows are reached through
     * the parent link, not through the superclass.
     */
    public Object[][] getContents()
    {
        // Hands back the static array itself, shared by all instances.
        return contents;
    }

    /**
     * The two 4840 physical device descriptions write the c-cedilla as a Unicode escape, which the
     * compiler turns into the character whatever the source file's encoding. Keys must stay
     * spelled exactly as in the other tables so that every locale answers the same requests.
     */
    static private final Object[][] contents =
    {
    {"IBMDISPLAY_ANOP20_DEVICE_SERVICE_DESCRIPTION_KEY",      "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_ANOP20_PHYSICAL_DEVICE_DESCRIPTION_KEY",     "IBM VFD Display - 20 Descriptors, English-French Version" },
    {"IBMDISPLAY_ANOP20_PHYSICAL_DEVICE_NAME_KEY",            "ANOP_DISPLAY_A/B" },
    {"IBMDISPLAY_LCVFD_DEVICE_SERVICE_DESCRIPTION_KEY",       "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_LCVFD_PHYSICAL_DEVICE_DESCRIPTION_KEY",      "IBM VFD Display - 20 Descriptors (LCVFD), English Version" },
    {"IBMDISPLAY_LCVFD_PHYSICAL_DEVICE_NAME_KEY",             "ANOP_DISPLAY_A/B" },
    {"IBMDISPLAY_ANOP0_DEVICE_SERVICE_DESCRIPTION_KEY",       "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_ANOP0_PHYSICAL_DEVICE_DESCRIPTION_KEY",      "IBM LCD Display and Operator Display - 0 Descriptors, English-French Version" },
    {"IBMDISPLAY_ANOP0_PHYSICAL_DEVICE_NAME_KEY",             "ANOP_DISPLAY_A/B - OPERATOR_DISPLAY_A/B" },
    {"IBMDISPLAY_APA_DEVICE_SERVICE_DESCRIPTION_KEY",         "IBM Generic Line Display JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_APA_PHYSICAL_DEVICE_DESCRIPTION_KEY",        "IBM Character/Graphics Display, English-French Version" },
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
    {"IBMDISPLAY_SHOPPER_PHYSICAL_DEVICE_DESCRIPTION_KEY",    "IBM Shopper Display, English-French Version" },
    {"IBMDISPLAY_SHOPPER_PHYSICAL_DEVICE_NAME_KEY",           "SHOPPER_DISPLAY_A/B" },
    {"IBMDISPLAY_4840_VFD_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM 4840 VFD (RS-232) JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_4840_VFD_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM 4840 VFD (RS-232), Version Fran\u00e7aise" },
    {"IBMDISPLAY_4840_VFD_JCOMM_PHYSICAL_DEVICE_NAME_KEY",    "IBM 4840 VFD (RS-232)" },
    {"IBMDISPLAY_4840_APA_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY", "IBM 4840 APA Display (RS-232) JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"IBMDISPLAY_4840_APA_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY", "IBM 4840 APA Display (RS-232), Version Fran\u00e7aise" },
    {"IBMDISPLAY_4840_APA_JCOMM_PHYSICAL_DEVICE_NAME_KEY",    "IBM 4840 APA Display (RS-232)" }
    };

}
