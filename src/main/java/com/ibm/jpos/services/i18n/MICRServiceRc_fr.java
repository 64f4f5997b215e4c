/*
 * Gives the MICR texts for the fr language, chained to the base bundle as parent. It repeats the
 * six base keys and changes only the two physical device description texts.
 */
package com.ibm.jpos.services.i18n;

public class MICRServiceRc_fr extends MICRServiceRc
{
    public Object[][] getContents()
    {
        return contents;
    }

    static private final Object[][] contents =
    {
    {"MICR_DEVICE_SERVICE_DESCRIPTION_KEY",         "IBM Generic MICR JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"MICR_PHYSICAL_DEVICE_DESCRIPTION_KEY",        "IBM Generic MICR, Francaise Version" },
    {"MICR_PHYSICAL_DEVICE_NAME_KEY",               "IBM Generic MICR" },
    {"MICR_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY",   "IBM 4610 MICR - RS232 Connect JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
    {"MICR_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY",  "IBM 4610 Printer/MICR - RS232 Connect, Francais Version" },
    {"MICR_JCOMM_PHYSICAL_DEVICE_NAME_KEY",         "IBM 4610 Printer/MICR - RS232 Connect" }
    };
}
