package com.ibm.jpos.services.jcomm;

/**
 * This allows notification of a printer error.
 */


public interface Serial4610PrnPrinterErrorListener
{
	//------------------------------------------------------------------------------
	// Methods which must be in this interface
	//------------------------------------------------------------------------------

	/**********
	 * This method is called upon the occurrence of a printer error.
	 *
	 */
	public void serial4610PrnPrinterErrorOccurred( byte status[], int cause);

}
