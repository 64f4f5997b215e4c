package com.ibm.jpos.services.jcomm;

/**
 * This allows notification of the device going offline.
 */


public interface Serial4610SysDeviceOfflineListener
{
	//------------------------------------------------------------------------------
	// Methods which must be in this interface
	//------------------------------------------------------------------------------

	/**********
	 * This method is called when the device goes offline.
	 *
	 */
	public void serial4610SysDeviceOffline();

}
