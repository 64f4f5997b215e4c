package com.ibm.jpos.services.i18n;

/**
*
* Resource bundle for all US English Scanner Services in com.ibm.jpos.services.
* This class will represent all custom resources provide by IBM's Scanner services
*
**/


public class ScannerServiceRc_en extends ScannerServiceRc {

	/**
	* Return the contents of this resource bundle.
	* 
	* @return Object[][]  Object[] entries of this resource bundle.
	**/
	public Object[][] getContents() {
		// Same rule as the base bundle: the static table is returned without a copy and is read
		// once, on the first lookup.
		return contents;
	}


	/**
	 * English locales search this table before the base one. A key given here hides the base
	 * value, and a key left out falls through to the base table. Key spellings must match the base
	 * exactly; otherwise the row is never found and the base value shows instead. For example,
	 * "SCANNER_HHBCR_2_PHYSICAL_DEVICE_NAME_KEY" resolves here to "HHBCR-2".
	 */
	private static final Object[][] contents = {
		
        //  IBM 4686 Scanner Model 1/2 (US)
        { "SCANNER_4686_1_2_DEVICE_SERVICE_DESCRIPTION_KEY", 
			"IBM Scanner JavaPOS Device Service, (C) 1997-2002 IBM Corp." },
        { "SCANNER_4686_1_2_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
			"IBM 4686 Retail Point of Sale Scanner Model 001 or 002" },
		{ "SCANNER_4686_1_2_PHYSICAL_DEVICE_NAME_KEY", 
			"4686-1/2" },
						
		
        //  IBM 4686 Scanner Model 3/4 (US)
        { "SCANNER_4686_3_4_DEVICE_SERVICE_DESCRIPTION_KEY", 
			"IBM Scanner JavaPOS Device Service, (C) 1997-2002 IBM Corp." },
        { "SCANNER_4686_3_4_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
			"IBM 4686 Retail Point of Sale Scanner Model 003 or 004" },
		{ "SCANNER_4686_3_4_PHYSICAL_DEVICE_NAME_KEY", 
			"4686-3/4" },
			
		
		//  IBM 4687 Scanner (US)
		{ "SCANNER_4687_DEVICE_SERVICE_DESCRIPTION_KEY", 
			"IBM Scanner JavaPOS Device Service, (C) 1997-2002 IBM Corp." },
		{ "SCANNER_4687_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
			"IBM 4687 Point of Sale Scanner" },
		{ "SCANNER_4687_PHYSICAL_DEVICE_NAME_KEY", 
			"4687" },
				

        //  IBM 4696 Scanner (US)
        { "SCANNER_4696_DEVICE_SERVICE_DESCRIPTION_KEY", 
            "IBM Scanner JavaPOS Device Service, (C) 1997-2002 IBM Corp." },
        { "SCANNER_4696_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
            "IBM 4696 Point of Sale Scanner" },
        { "SCANNER_4696_PHYSICAL_DEVICE_NAME_KEY", 
            "4696" },
            
                
	    //  IBM 4697 Scanner (US)
        { "SCANNER_4697_DEVICE_SERVICE_DESCRIPTION_KEY", 
            "IBM Scanner JavaPOS Device Service, (C) 1997-2002 IBM Corp." },
        { "SCANNER_4697_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
            "IBM 4697 Point of Sale Scanner" },
        { "SCANNER_4697_PHYSICAL_DEVICE_NAME_KEY", 
            "4697" },
                			
			
        //  IBM 4698 Scanner (US)
        { "SCANNER_4698_DEVICE_SERVICE_DESCRIPTION_KEY", 
            "IBM Scanner JavaPOS Device Service, (C) 1997-2002 IBM Corp." },
        { "SCANNER_4698_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
            "IBM 4698 Point of Sale Scanner" },
        { "SCANNER_4698_PHYSICAL_DEVICE_NAME_KEY", 
            "4698" },
						
						
		//  IBM 1520 Hand-Held Scanner A02 (US)
		{ "SCANNER_1520_A02_DEVICE_SERVICE_DESCRIPTION_KEY", 
			"IBM Scanner JavaPOS Device Service, (C) 1997-2002 IBM Corp." },
		{ "SCANNER_1520_A02_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
			"IBM 1520 Hand-Held Scanner Model A02 (1520-A02)" },
		{ "SCANNER_1520_A02_PHYSICAL_DEVICE_NAME_KEY", 
			"1520-A02" },
						
			
		//  Hand-Held Bar Code Reader Model 1 (US)
		{ "SCANNER_HHBCR_1_DEVICE_SERVICE_DESCRIPTION_KEY", 
			"IBM Scanner JavaPOS Device Service, (C) 1997-2002 IBM Corp." },
		{ "SCANNER_HHBCR_1_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
			"Hand-Held Bar Code Reader Model 1 (Feature code 4500)" },
		{ "SCANNER_HHBCR_1_PHYSICAL_DEVICE_NAME_KEY", 
			"HHBCR-1" },
						
			
		//  Hand-Held Bar Code Reader Model 2 (US)
		{ "SCANNER_HHBCR_2_DEVICE_SERVICE_DESCRIPTION_KEY", 
			"IBM Scanner JavaPOS Device Service, (C) 1997-2002 IBM Corp." },
		{ "SCANNER_HHBCR_2_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
			"Hand-Held Bar Code Reader Model 2 (Feature code 4501)" },
		{ "SCANNER_HHBCR_2_PHYSICAL_DEVICE_NAME_KEY", 
			"HHBCR-2" },


	};
	
}
