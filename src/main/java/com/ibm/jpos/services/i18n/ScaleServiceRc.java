/*
 * Holds the base scale strings as a java.util.ListResourceBundle, with three rows for each of the
 * models 4696, 4698 and 4687. As the base-name bundle, it is the last table a getBundle lookup
 * falls back to.
 */
package com.ibm.jpos.services.i18n;

import java.util.ListResourceBundle;

public class ScaleServiceRc extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }

   /**
    * ListResourceBundle loads this array into a map on first lookup. A null key or value then
    * throws NullPointerException. A key missing from every bundle in the chain makes getObject
    * throw MissingResourceException.
    */
   private static final Object[][] contents = {
      // Scale Model 4696
      {"SCALE_4696_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM Scale JavaPOS Device Service, (C) 1997-2002 IBM Corp."},
      {"SCALE_4696_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM Scale Model 4696"},
      {"SCALE_4696_PHYSICAL_DEVICE_NAME_KEY", "IBM Scale Model 4696"},
      // Scale Model 4698
      {"SCALE_4698_DEVICE_SERVICE_DESCRIPTION_KEY",
       "IBM Scale JavaPOS Device Service, (C) 1997-2002 IBM Corp."},
      {"SCALE_4698_PHYSICAL_DEVICE_DESCRIPTION_KEY",
       "IBM Scale Model 4698"},
      {"SCALE_4698_PHYSICAL_DEVICE_NAME_KEY", "IBM Scale Model 4698"},

      // Scale Model 4687
       {"SCALE_4687_DEVICE_SERVICE_DESCRIPTION_KEY",
        "IBM Scale JavaPOS Device Service, (C) 1997-2002 IBM Corp."},
       {"SCALE_4687_PHYSICAL_DEVICE_DESCRIPTION_KEY",
        "IBM Scale Model 4687"},
       {"SCALE_4687_PHYSICAL_DEVICE_NAME_KEY", "IBM Scale Model 4687"}

  };
}
