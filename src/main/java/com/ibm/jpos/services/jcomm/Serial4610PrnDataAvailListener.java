package com.ibm.jpos.services.jcomm;

/**
 * This allows notification of available printer data.
 */


public interface Serial4610PrnDataAvailListener
{
	//------------------------------------------------------------------------------
	// Methods which must be in this interface
	//------------------------------------------------------------------------------

	/**********
	 * This method is called when printer data is available.
	 *
	 */
	public void serial4610PrnDataAvailOccurred( byte status[], byte data[]);

}
