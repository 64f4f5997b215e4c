/*
 * Declares one no-argument callback for a till closed notification.
 */
package com.ibm.jpos.services.jcomm;

public interface Serial4610TillClosedListener {
  public void serial4610TillClosedOccurred();
}
