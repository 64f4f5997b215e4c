/*
 * Gives the MICR texts for the en language, with getBundle linking the base bundle as parent. It
 * repeats all six base keys and differs only in the text for the generic physical device
 * description.
 */
package com.ibm.jpos.services.i18n;

public class MICRServiceRc_en extends MICRServiceRc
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
