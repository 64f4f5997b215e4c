package com.ibm.jpos.util;

import java.io.UnsupportedEncodingException;

import jpos.POSPrinterConst;

/**
 * Maps between JavaPOS CharacterSet values and the printer's code pages. A code page the printer
 * supports is its own CharacterSet value; PTR_CS_ASCII and PTR_CS_ANSI use code page 858.
 */
public class ByteEncoder {

	/** The code pages of the printer; the DBCS pages are 932, 949, 950 and 1381. */
	private static final int[] CODE_PAGES = { 437, 858, 860, 863, 865, 932, 949, 950, 951, 1088, 1381 };

	private ByteEncoder() {
	}

	private static boolean isKnownCodePage(int codePage) {
		for (int i = 0; i < CODE_PAGES.length; i++)
			if (CODE_PAGES[i] == codePage)
				return true;
		return false;
	}

	/**
	 * Returns the CharacterSet of a printer code page.
	 *
	 * @throws UnsupportedEncodingException if the code page is not one of the printer's
	 */
	public static int getCharacterSet(int codePage) throws UnsupportedEncodingException {
		if (!isKnownCodePage(codePage))
			throw new UnsupportedEncodingException("code page " + codePage);
		return codePage;
	}

	/**
	 * Returns the code page used for a CharacterSet.
	 *
	 * @throws UnsupportedEncodingException if no code page serves the character set
	 */
	public static int getCodePage(int characterSet) throws UnsupportedEncodingException {
		if (characterSet == POSPrinterConst.PTR_CS_ASCII || characterSet == POSPrinterConst.PTR_CS_ANSI)
			return 858;
		if (!isKnownCodePage(characterSet))
			throw new UnsupportedEncodingException("character set " + characterSet);
		return characterSet;
	}

	/**
	 * Returns the CapCharacterSet (PTR_CCS_*) of a CharacterSet: KANJI for the DBCS pages,
	 * UNICODE for PTR_CS_UNICODE, otherwise ASCII.
	 */
	public static int getCapCharacterSet(int characterSet) {
		if (characterSet == POSPrinterConst.PTR_CS_UNICODE)
			return POSPrinterConst.PTR_CCS_UNICODE;
		if (isDBCSCodePage(characterSet))
			return POSPrinterConst.PTR_CCS_KANJI;
		return POSPrinterConst.PTR_CCS_ASCII;
	}

	/**
	 * Tells whether a code page is double-byte (932, 949, 950, 1381).
	 */
	public static boolean isDBCSCodePage(int codePage) {
		return codePage == 932 || codePage == 949 || codePage == 950 || codePage == 1381;
	}
}
