/*
 * Stand-in for the point-of-sale subsystem's listener (com.ibm.poss), which is not to be had here:
 * a fiscal printer reports an error.
 */
package com.ibm.poss;

public interface PosmPrnFiscalErrorListener {
	void posmPrnFiscalError(short printerErrorCause, int fiscalErrorCode);
}
