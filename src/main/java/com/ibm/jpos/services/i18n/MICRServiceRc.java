/*
 * Holds the base texts for the MICR services and sits last in every lookup chain that getBundle
 * builds for this family. A caller gets these texts when no locale bundle has the key. The six
 * keys form two groups of three, one for the generic device and one for the serial-connected
 * device.
 */
package com.ibm.jpos.services.i18n;

import java.util.ListResourceBundle;

public class MICRServiceRc extends ListResourceBundle
{
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Each constant's value equals its name, and that value is the key that callers and the locale
     * tables must spell exactly. The constants are private, so other classes repeat the strings as
     * literals.
     */
    private final static String MICR_DEVICE_SERVICE_DESCRIPTION_KEY         = "MICR_DEVICE_SERVICE_DESCRIPTION_KEY";
    private final static String MICR_PHYSICAL_DEVICE_DESCRIPTION_KEY        = "MICR_PHYSICAL_DEVICE_DESCRIPTION_KEY";
    private final static String MICR_PHYSICAL_DEVICE_NAME_KEY               = "MICR_PHYSICAL_DEVICE_NAME_KEY";
    private final static String MICR_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY   = "MICR_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY";
    private final static String MICR_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY  = "MICR_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY";
    private final static String MICR_JCOMM_PHYSICAL_DEVICE_NAME_KEY         = "MICR_JCOMM_PHYSICAL_DEVICE_NAME_KEY";

    /**
     * Rows are {key, text}. Lookups reach this table only after the more specific bundles in the
     * chain have no row for the key.
     */
    static private final Object[][] contents =
    {
    {MICR_DEVICE_SERVICE_DESCRIPTION_KEY,         "IBM Generic MICR JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {MICR_PHYSICAL_DEVICE_DESCRIPTION_KEY,        "IBM Generic MICR, English Version" },
    {MICR_PHYSICAL_DEVICE_NAME_KEY,               "IBM Generic MICR" },
    {MICR_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY,   "IBM 4610 MICR - RS232 Connect JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {MICR_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY,  "IBM 4610 Printer/MICR - RS232 Connect, English Version" },
    {MICR_JCOMM_PHYSICAL_DEVICE_NAME_KEY,         "IBM 4610 Printer/MICR - RS232 Connect" }
    };
}
