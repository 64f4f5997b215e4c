/*
 * Stand-in for the point-of-sale subsystem's listener (com.ibm.poss), which is not to be had here:
 * a printer reports that data is available.
 */
package com.ibm.poss;

public interface PosmPrnDataAvailListener {
	void posmPrnDataAvail(short nprintStatus, short dataSrcIdentifier);
}
