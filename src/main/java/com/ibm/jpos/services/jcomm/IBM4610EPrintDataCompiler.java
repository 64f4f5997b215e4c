package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.POSPrinterServiceState;

import jpos.JposException;

/**
 * This class compiles the POS printer escape sequences required to print
 * a specified string on an IBM 4610 E model printer; it prints as the
 * IBM4610PrintDataCompiler does, DBCS fonts included.
 */
public class IBM4610EPrintDataCompiler extends IBM4610PrintDataCompiler {

	/**
	 * Constructor.
	 *
	 * @param serviceState Service state for the application.
	 * @exception JposException if problems creating object
	 */
	IBM4610EPrintDataCompiler(POSPrinterServiceState serviceState) throws JposException {
		super(serviceState);
	}
}
