/*
 * Stand-in for the point-of-sale subsystem's printer interface (com.ibm.poss), which is not to be had
 * here: a constant holder that the printer classes implement, with only the names they use.
 */
package com.ibm.poss;

/**
 * Constants of the subsystem's printers.
 */
public interface Printer {

	// Extended error codes of the printer; equal to the JavaPOS JPOS_EPTR_* codes.
	public static final int PTR_EPTR_COVER_OPEN = 201;
	public static final int PTR_EPTR_JRN_EMPTY = 202;
	public static final int PTR_EPTR_REC_EMPTY = 203;
	public static final int PTR_EPTR_SLP_EMPTY = 204;
	public static final int PTR_EPTR_SLP_FORM = 205;
	public static final int PTR_EPTR_TOOBIG = 206;

	// Alignments; the same values as the JavaPOS bitmap alignments PTR_BM_*.
	public static final int PTR_AL_LEFT = -1;
	public static final int PTR_AL_CENTER = -2;
	public static final int PTR_AL_RIGHT = -3;
}
