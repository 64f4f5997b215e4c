package com.ibm.jpos.services.i18n;

/**
*
* French resource bundle for all Scale Services in com.ibm.jpos.services.
* This class will represent all custom resources provide by IBM's Scale services.
*
**/


public class ScaleServiceRc_fr extends ScaleServiceRc
{

        /**
        * Return the contents of this resource bundle.
        * 
        * @return Object[][]  Object[] entries of this resource bundle.
        **/
        public Object[][] getContents() {
                // Returns the static table itself, not a copy. ListResourceBundle reads it once,
                // on the first lookup, and builds its own key map from it.
                return contents;
        }

        /**
         * Each row is a key and then its value, and a null in either throws when the bundle loads.
         * A key left out here is looked up in the parent bundle that ResourceBundle.getBundle
         * links in.
         */
        private static final Object[][] contents = {


		//  IBM 4696 Scale (US)
                { "SCALE_4696_DEVICE_SERVICE_DESCRIPTION_KEY", 
                        "IBM Scale JavaPOS Device Service, (C) 1997-2002 IBM Corp." },
                { "SCALE_4696_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
                        "IBM Scale Model 4696" },
                { "SCALE_4696_PHYSICAL_DEVICE_NAME_KEY", 
                        "IBM Scale Model 4696" },

		
		//  IBM 4698 Scale (US)
                { "SCALE_4698_DEVICE_SERVICE_DESCRIPTION_KEY", 
                        "IBM Scale JavaPOS Device Service, (C) 1997-2002 IBM Corp." },
                { "SCALE_4698_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
                        "IBM Scale Model 4698" },
                { "SCALE_4698_PHYSICAL_DEVICE_NAME_KEY", 
                        "IBM Scale Model 4698" },

		
		//  IBM 4687 Scale (US)
                { "SCALE_4687_DEVICE_SERVICE_DESCRIPTION_KEY", 
                        "IBM Scale JavaPOS Device Service, (C) 1997-2002 IBM Corp." },
                { "SCALE_4687_PHYSICAL_DEVICE_DESCRIPTION_KEY", 
                        "IBM Scale Model 4687" },
                { "SCALE_4687_PHYSICAL_DEVICE_NAME_KEY", 
                        "IBM Scale Model 4687" },
                

                
        };

};
