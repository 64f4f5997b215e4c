package com.ibm.jpos.services.ibmprinter;

import java.util.Vector;

/**
 * PrintNormalData elements of one station and rotation that the queue hands to the callback
 * together, so that the callback compiles them when they are processed.
 */
public class PrintNormalDataVector extends Vector implements PrintQueueElement
{
	private int errorLevel = jpos.POSPrinterConst.PTR_EL_RECOVERABLE;

	public void setErrorLevel(int errorLevel)
	{
		this.errorLevel = errorLevel;
	}

	public int getErrorLevel()
	{
		return errorLevel;
	}
}
