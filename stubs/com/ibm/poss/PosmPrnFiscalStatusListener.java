/*
 * Stand-in for the point-of-sale subsystem's listener (com.ibm.poss), which is not to be had here:
 * a fiscal printer reports its status.
 */
package com.ibm.poss;

public interface PosmPrnFiscalStatusListener {
	void posmPrnFiscalStatus(int fiscalStatus);
}
