/*
 * Gives the English scale strings, with the same nine keys and texts as the base table. A Locale
 * with language en resolves here first. A key added only to the base table still resolves through
 * the parent chain that getBundle builds.
 */
package com.ibm.jpos.services.i18n;

public class ScaleServiceRc_en extends ScaleServiceRc {

  public Object[][] getContents(){
    return contents;
  }

  /**
   * Texts copy the base table row for row. Editing one here changes only English lookups; the base
   * table keeps its own copy.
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
    {"SCALE_4687_PHYSICAL_DEVICE_NAME_KEY", "IBM Scale Model 4687"}
  };
}
