package com.ibm.jpos.services.i18n;

import java.util.ListResourceBundle;

/**
*
* Resource bundle for all US English Tone Indicator Services in com.ibm.jpos.services.
* This class will represent all custom resources provide by IBM's Tone Indicator services
*
**/


public class ToneIndicatorServiceRc extends ListResourceBundle {

	/**
	* Return the contents of this resource bundle.
	* 
	* @return Object[][]  Object[] entries of this resource bundle.
	**/
	public Object[][] getContents() {
		// Returns the static table without a copy. ListResourceBundle reads it once, on the first
		// lookup.
		return contents;
	}


	/**
	 * This base bundle is last in every lookup chain, so each key must be here or getString throws
	 * MissingResourceException. Each device has three keys that share a prefix. The _JCOMM keys
	 * are separate from the plain IBMSSTTONEINDICATOR keys, so each set needs its own three rows.
	 */
	private static final Object[][] contents = {

        //  IBM Generic Tone Indicator (US)
        { "IBMTONEINDICATOR_DEVICE_SERVICE_DESCRIPTION_KEY", 
            "IBM Generic Tone Indicator JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
        { "IBMTONEINDICATOR_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
            "IBM Generic Tone Indicator, English Version" },
        { "IBMTONEINDICATOR_PHYSICAL_DEVICE_NAME_KEY", 
            "IBM Generic Tone Indicator" },

            
		//  IBM SST Printer Tone Indicator (US)
        { "IBMSSTTONEINDICATOR_DEVICE_SERVICE_DESCRIPTION_KEY", 
            "IBM SST Printer Tone Indicator JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
        { "IBMSSTTONEINDICATOR_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
            "IBM SST Printer Tone Indicator, English Version" },
        { "IBMSSTTONEINDICATOR_PHYSICAL_DEVICE_NAME_KEY", 
            "IBM SST Printer Tone Indicator" },

			
		//  IBM SST Printer Tone Indicator - RS232Connect (US)
        { "IBMSSTTONEINDICATOR_JCOMM_DEVICE_SERVICE_DESCRIPTION_KEY", 
            "IBM SST Printer Tone Indicator - RS232Connect, JavaPOS Service Driver, (C) 1997-2002 IBM Corp." },
        { "IBMSSTTONEINDICATOR_JCOMM_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
            "IBM SST Printer Tone Indicator - RS232Connect, English Version" },
        { "IBMSSTTONEINDICATOR_JCOMM_PHYSICAL_DEVICE_NAME_KEY", 
            "IBM SST Printer Tone Indicator - RS232Connect" },


	};
	
}
