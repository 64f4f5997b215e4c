package com.ibm.jpos.services.ibmprinter;

import jpos.JposException;

/**
 * The device side of a PrinterCommunicationsManager: prints what it hands on.
 */
public interface PrinterOutput
{
	/**
	 * Prints the data on the device. A device error is reported by the output itself (an
	 * ErrorEvent, or the exception the waiting caller throws); the manager signals printlineSyncMode
	 * only when this returns.
	 *
	 * @param station the station of the data (PTR_S_*, or a two-station code)
	 */
	int printLine(int station, PrintData printData) throws JposException;

	/**
	 * Called when the manager has no more output: makes the service idle if nothing is pending.
	 */
	void setIdle() throws JposException;

	/**
	 * Writes data to the device; write("", 3) makes it report its current status.
	 */
	void write(String data, int code) throws JposException;
}
