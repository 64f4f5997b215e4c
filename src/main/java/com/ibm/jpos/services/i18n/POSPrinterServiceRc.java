package com.ibm.jpos.services.i18n;

import java.util.ListResourceBundle;

/**
 * Base resource bundle for the printer services in com.ibm.jpos.services: the device
 * descriptions and the printer error texts. It is last in every lookup chain, so it
 * holds every key of the locale bundles: those of the English table.
 */
public class POSPrinterServiceRc extends ListResourceBundle {

  /**
   * Return the contents of this resource bundle: the rows of POSPrinterServiceRc_en.
   *
   * @return Object[][]  Object[] entries of this resource bundle.
   */
  public Object[][] getContents() {
    return new POSPrinterServiceRc_en().getContents();
  }
}
