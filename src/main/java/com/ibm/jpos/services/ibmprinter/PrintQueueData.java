package com.ibm.jpos.services.ibmprinter;

import jpos.POSPrinterConst;

/**
 * Base of every request posted to the PrintQueueManager: the station it is for and whether it was
 * posted in AsyncMode. Requests without an async mode argument are always synchronous.
 */
public abstract class PrintQueueData implements PrintQueueElement
{
	private int station;

	private boolean asyncMode;

	/**
	 * Recoverable until the callback says otherwise.
	 */
	private int errorLevel = POSPrinterConst.PTR_EL_RECOVERABLE;

	/**
	 * A synchronous request that names no station.
	 */
	protected PrintQueueData()
	{
		this(0, false);
	}

	protected PrintQueueData(int station, boolean asyncMode)
	{
		this.station = station;
		this.asyncMode = asyncMode;
	}

	public int getStation()
	{
		return station;
	}

	public boolean isAsyncMode()
	{
		return asyncMode;
	}

	public void setErrorLevel(int errorLevel)
	{
		this.errorLevel = errorLevel;
	}

	public int getErrorLevel()
	{
		return errorLevel;
	}
}
