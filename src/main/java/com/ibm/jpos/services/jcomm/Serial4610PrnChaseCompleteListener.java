package com.ibm.jpos.services.jcomm;

/**
 * This allows notification of a chase complete.
 */


public interface Serial4610PrnChaseCompleteListener
{
	//------------------------------------------------------------------------------
	// Methods which must be in this interface
	//------------------------------------------------------------------------------

	/**********
	 * This method is called upon the occurrence of a chase complete.
	 *
	 */
	public void serial4610PrnChaseCompleteOccurred();

}
