/*
 * Gives the MICR texts for en_US, with getBundle chaining en and then the base bundle behind it.
 * Its six rows are identical to the en table, so a lookup returns the same text through either
 * class.
 */
package com.ibm.jpos.services.i18n;

public class MICRServiceRc_en_US extends MICRServiceRc_en
{
    public Object[][] getContents()
    {
        return contents;
    }

    static private final Object[][] contents =
    {
    {"MICR_DEVICE_SERVICE_DESCRIPTION_KEY",         "IBM Generic MICR JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"MICR_PHYSICAL_DEVICE_DESCRIPTION_KEY",        "IBM Generic MICR, US English Version" },
    {"MICR_PHYSICAL_DEVICE_NAME_KEY",               "IBM Generic MICR" },
    {"MICR_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY",   "IBM 4610 MICR - RS232 Connect JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"MICR_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY",  "IBM 4610 Printer/MICR - RS232 Connect, English Version" },
    {"MICR_JCOMM_PHYSICAL_DEVICE_NAME_KEY",         "IBM 4610 Printer/MICR - RS232 Connect" }
    };
}
