/*
 * Declares one no-argument callback for a till opened notification.
 */
package com.ibm.jpos.services.jcomm;

public interface Serial4610TillOpenedListener {
  public void serial4610TillOpenedOccurred();
}
