package com.ibm.jpos.services.i18n;

/**
 * This class contains strings used in the Service.  Default English.
 * There are no special exceptions English-US.  English is the default
 * with no country or variant qualifiers.
 */
public class ScaleServiceRc_en_US extends ScaleServiceRc_en{

  /**
   * Returns only this class's rows. The _en bundle is reached as the parent bundle, not through
   * this override.
   */
  public Object[][] getContents(){
    return contents;
  }

  /**
   * Repeats _en verbatim, so an en_US lookup returns the same text as _en. Editing a value here
   * alone changes it only for en_US callers.
   */
  private static final Object[][] contents =
  {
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
    {"SCALE_4687_PHYSICAL_DEVICE_NAME_KEY","IBM Scale Model 4687"}
  };
}
