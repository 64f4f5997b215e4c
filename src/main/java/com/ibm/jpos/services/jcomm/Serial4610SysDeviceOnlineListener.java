/*
 * Declares one no-argument callback for a system device online notification.
 */
package com.ibm.jpos.services.jcomm;

public interface Serial4610SysDeviceOnlineListener
{
  public void serial4610SysDeviceOnline();
}
