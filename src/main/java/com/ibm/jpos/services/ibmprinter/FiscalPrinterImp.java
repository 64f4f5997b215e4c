package com.ibm.jpos.services.ibmprinter;

import jpos.JposException;

/**
 * The fiscal part of a printer Imp: the work the application asks for with directIO 19 (write a
 * fiscal command, read the answer, get the fiscal information, set fiscal notification).
 */
public interface FiscalPrinterImp
{
	/**
	 * Sends a fiscal command to the printer.
	 */
	void fiscalWrite(byte[] data) throws JposException;

	/**
	 * Reads the printer's answer into data.
	 */
	void fiscalRead(byte[] data) throws JposException;

	/**
	 * Fills info with the printer's fiscal country, version and power-interrupted flag.
	 */
	void getFiscalPrinterInformation(FiscalPrinterInformation info) throws JposException;

	/**
	 * Sets the printer's fiscal notification option.
	 */
	void setFiscalNotify(Integer fiscalNotify) throws JposException;
}
