/*
 * Gives the magnetic stripe reader texts for en_US, with getBundle chaining the en bundle and then
 * the base bundle behind it. All nine rows match both of those tables, so the locale chosen
 * changes no returned text.
 */
package com.ibm.jpos.services.i18n;

public class MSRServiceRc_en_US extends MSRServiceRc_en
{
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Because getContents is overridden, only these rows are loaded for this class. A key deleted
     * here is still answered by the en parent through the getBundle chain.
     */
    static private final Object[][] contents =
    {
        {"IBMMSR_DEVICE_SERVICE_DESCRIPTION_KEY",            "IBM MSR JavaPOS Device Service, (C) 1997-2002 IBM Corp."},
        {"IBMMSR_PHYSICAL_DEVICE_DESCRIPTION_KEY",           "IBM Magnetic Stripe Reader"},
        {"IBMMSR_PHYSICAL_DEVICE_NAME_KEY",                  "IBM MSR"},
        {"IBM4840ISOMSR_DEVICE_SERVICE_DESCRIPTION_KEY",     "IBM RS-232 ISO MSR JavaPOS Device Service, (C) 1997-2002 IBM Corp."},
        {"IBM4840ISOMSR_PHYSICAL_DEVICE_DESCRIPTION_KEY",    "IBM RS-232 ISO Magnetic Stripe Reader"},
        {"IBM4840ISOMSR_PHYSICAL_DEVICE_NAME_KEY",           "IBM RS-232 ISO MSR"},
        {"IBM4840JUCCMSR_DEVICE_SERVICE_DESCRIPTION_KEY",    "IBM RS-232 JUCC MSR JavaPOS Device Service, (C) 1997-2002 IBM Corp."},
        {"IBM4840JUCCMSR_PHYSICAL_DEVICE_DESCRIPTION_KEY",   "IBM RS-232 JUCC Magnetic Stripe Reader"},
        {"IBM4840JUCCMSR_PHYSICAL_DEVICE_NAME_KEY",          "IBM RS-232 JUCC MSR"},
    };
}
