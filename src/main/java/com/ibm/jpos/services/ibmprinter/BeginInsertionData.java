package com.ibm.jpos.services.ibmprinter;

import jpos.POSPrinterConst;

/**
 * A beginInsertion request for the slip (synchronous).
 */
public class BeginInsertionData extends PrintQueueData
{
	private int timeout;

	/**
	 * @param timeout milliseconds to wait, JPOS_FOREVER to wait without limit
	 */
	public BeginInsertionData(int timeout)
	{
		super(POSPrinterConst.PTR_S_SLIP, false);
		this.timeout = timeout;
	}

	public int getTimeout()
	{
		return timeout;
	}
}
