package com.ibm.jpos.services.poss;

import com.ibm.jpos.services.POSPrinterServiceState;
import com.ibm.jpos.services.ibmprinter.PrintDataCompiler;

import jpos.JposException;

/**
 * The print data compiler of the fiscal printer (POSPrinter3FImp). The printer takes its fiscal
 * data through directIO and refuses the print methods, so the compiler adds nothing to the text
 * but a line feed at each line end.
 */
public class POSPrinter3FPOSSPrintDataCompiler extends PrintDataCompiler {

	public POSPrinter3FPOSSPrintDataCompiler(POSPrinterServiceState serviceState) throws JposException {
		super(serviceState);
	}

	protected byte[] getPrologueBytes() {
		return new byte[0];
	}

	protected byte[] getNewlineBytes() {
		return new byte[] { 0x0A };
	}
}
