/*
 * Holds a transactionPrint request's station, its control value and whether it runs
 * asynchronously, passing station and mode to PrintQueueData.
 */
package com.ibm.jpos.services.ibmprinter;

/**
 * A transactionPrint request (PTR_TP_TRANSACTION or PTR_TP_NORMAL).
 */
public class TransactionPrintData extends PrintQueueData
{
	private int control;

	public TransactionPrintData(int station, int control, boolean asyncMode)
	{
		super(station, asyncMode);
		this.control = control;
	}

	public int getControl()
	{
		return control;
	}
}
