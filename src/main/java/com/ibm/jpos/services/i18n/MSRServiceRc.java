/*
 * Holds the base texts for the magnetic stripe reader services, and getBundle places it last in
 * every lookup chain for this family. Its nine rows are what a caller gets when no locale bundle
 * has the key. The rows form three groups of three keys: service description, physical device
 * description and physical device name.
 */
package com.ibm.jpos.services.i18n;

import java.util.ListResourceBundle;

public class MSRServiceRc extends ListResourceBundle
{
    public Object[][] getContents()
    {
        return contents;
    }

    // resource keys of the localized strings

    private static final String IBMMSRService_DESC_KEY                  = "IBMMSR_DEVICE_SERVICE_DESCRIPTION_KEY";
    private static final String IBMMSRService_PHY_DESC_KEY              = "IBMMSR_PHYSICAL_DEVICE_DESCRIPTION_KEY";
    private static final String IBMMSRService_PHY_NAME_KEY              = "IBMMSR_PHYSICAL_DEVICE_NAME_KEY";
    /**
     * As with the three keys above, the string value is the lookup key and the field name is only
     * a local alias. That is why the 4840 keys begin IBM4840ISOMSR with no Service part. The
     * locale classes spell these values as literals, which must match character for character.
     */
    private static final String IBM4840ISOMSRService_DESC_KEY           = "IBM4840ISOMSR_DEVICE_SERVICE_DESCRIPTION_KEY";
    private static final String IBM4840ISOMSRService_PHY_DESC_KEY       = "IBM4840ISOMSR_PHYSICAL_DEVICE_DESCRIPTION_KEY";
    private static final String IBM4840ISOMSRService_PHY_NAME_KEY       = "IBM4840ISOMSR_PHYSICAL_DEVICE_NAME_KEY";
    private static final String IBM4840JUCCMSRService_DESC_KEY           = "IBM4840JUCCMSR_DEVICE_SERVICE_DESCRIPTION_KEY";
    private static final String IBM4840JUCCMSRService_PHY_DESC_KEY       = "IBM4840JUCCMSR_PHYSICAL_DEVICE_DESCRIPTION_KEY";
    private static final String IBM4840JUCCMSRService_PHY_NAME_KEY       = "IBM4840JUCCMSR_PHYSICAL_DEVICE_NAME_KEY";

    /**
     * The comma after the last row is allowed in Java array initializers and adds no extra row.
     */
    static private final Object[][] contents =
    {
        {IBMMSRService_DESC_KEY,                    "IBM MSR JavaPOS Device Service, (C) 1997-2002 IBM Corp."},
        {IBMMSRService_PHY_DESC_KEY,                "IBM Magnetic Stripe Reader"},
        {IBMMSRService_PHY_NAME_KEY,                "IBM MSR"},
        {IBM4840ISOMSRService_DESC_KEY,             "IBM RS-232 ISO MSR JavaPOS Device Service, (C) 1997-2002 IBM Corp."},
        {IBM4840ISOMSRService_PHY_DESC_KEY,         "IBM RS-232 ISO Magnetic Stripe Reader"},
        {IBM4840ISOMSRService_PHY_NAME_KEY,         "IBM RS-232 ISO MSR"},
        {IBM4840JUCCMSRService_DESC_KEY,            "IBM RS-232 JUCC MSR JavaPOS Device Service, (C) 1997-2002 IBM Corp."},
        {IBM4840JUCCMSRService_PHY_DESC_KEY,        "IBM RS-232 JUCC Magnetic Stripe Reader"},
        {IBM4840JUCCMSRService_PHY_NAME_KEY,        "IBM RS-232 JUCC MSR"},
    };
}
