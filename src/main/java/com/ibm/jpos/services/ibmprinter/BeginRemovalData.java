package com.ibm.jpos.services.ibmprinter;

import jpos.POSPrinterConst;

/**
 * A beginRemoval request for the slip (synchronous).
 */
public class BeginRemovalData extends PrintQueueData
{
	private int timeout;

	/**
	 * @param timeout milliseconds to wait, JPOS_FOREVER to wait without limit
	 */
	public BeginRemovalData(int timeout)
	{
		super(POSPrinterConst.PTR_S_SLIP, false);
		this.timeout = timeout;
	}

	public int getTimeout()
	{
		return timeout;
	}
}
