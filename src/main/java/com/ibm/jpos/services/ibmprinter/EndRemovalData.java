package com.ibm.jpos.services.ibmprinter;

import jpos.POSPrinterConst;

/**
 * An endRemoval request for the slip (synchronous).
 */
public class EndRemovalData extends PrintQueueData
{
	public EndRemovalData()
	{
		super(POSPrinterConst.PTR_S_SLIP, false);
	}
}
