/*
 * Stand-in for the point-of-sale subsystem's PosException (com.ibm.poss), which is not to be had
 * here: the error a device call reports, with the subsystem's error code.
 */
package com.ibm.poss;

public class PosException extends Exception {

	private final int errorCode;

	public PosException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
