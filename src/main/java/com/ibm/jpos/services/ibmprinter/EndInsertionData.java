package com.ibm.jpos.services.ibmprinter;

import jpos.POSPrinterConst;

/**
 * An endInsertion request for the slip (synchronous).
 */
public class EndInsertionData extends PrintQueueData
{
	public EndInsertionData()
	{
		super(POSPrinterConst.PTR_S_SLIP, false);
	}
}
