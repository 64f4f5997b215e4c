package com.ibm.jpos.services.jcomm;

/**
 * This allows notification of a printer status change.
 */


public interface Serial4610PrnStatusChangeListener
{
	//------------------------------------------------------------------------------
	// Methods which must be in this interface
	//------------------------------------------------------------------------------

	/**********
	 * This method is called upon the occurrence of a status change.
	 *
	 */
	public void serial4610PrnStatusChangeOccurred( byte status[]);

}
