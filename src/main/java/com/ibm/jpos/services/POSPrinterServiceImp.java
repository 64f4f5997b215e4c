/*
 * Declares what a POSPrinter service hands down to its Imp: one method per JavaPOS POSPrinter 1.5
 * method and one setter per writable property, each able to fail with a JposException. The common
 * device calls come from DeviceServiceImp, and the readable values are kept in
 * POSPrinterServiceState, so no getter is declared here.
 */
package com.ibm.jpos.services;

import jpos.JposException;

/**
 * The POS printer methods of an Imp, called by <code>POSPrinterService</code>:
 * the methods and the writable properties of JavaPOS POSPrinter 1.5.
 */
public interface POSPrinterServiceImp extends DeviceServiceImp {

	/**
	 * In JavaPOS the timeout is in milliseconds and JPOS_FOREVER waits without limit; a call that
	 * succeeds leaves the slip in insertion mode until endInsertion.
	 */
	public void beginInsertion(int timeout) throws JposException;

	/**
	 * Same timeout rule as beginInsertion; endRemoval closes the removal mode this opens.
	 */
	public void beginRemoval(int timeout) throws JposException;

	public void clearOutput() throws JposException;

	public void cutPaper(int percentage) throws JposException;

	public void endInsertion() throws JposException;

	public void endRemoval() throws JposException;

	/**
	 * In JavaPOS, height and width are in MapMode units, and textPosition puts the readable text
	 * above or below the bars or leaves it out.
	 */
	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
			int textPosition) throws JposException;

	public void printBitmap(int station, String fileName, int width, int alignment) throws JposException;

	public void printImmediate(int station, String data) throws JposException;

	public void printNormal(int station, String data) throws JposException;

	/**
	 * stations names a pair of stations in one constant, with data1 going to the first station and
	 * data2 to the second.
	 */
	public void printTwoNormal(int stations, String data1, String data2) throws JposException;

	public void rotatePrint(int station, int rotation) throws JposException;

	public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment)
			throws JposException;

	public void setLogo(int location, String data) throws JposException;

	/**
	 * In JavaPOS, PTR_TP_TRANSACTION starts buffering output for the station and PTR_TP_NORMAL
	 * prints what was buffered.
	 */
	public void transactionPrint(int station, int control) throws JposException;

	public void validateData(int station, String data) throws JposException;

	public void changePrintSide(int side) throws JposException;

	public void markFeed(int type) throws JposException;

	public void setAsyncMode(boolean asyncMode) throws JposException;

	public void setCharacterSet(int characterSet) throws JposException;

	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException;

	public void setMapMode(int mapMode) throws JposException;

	public void setRotateSpecial(int rotateSpecial) throws JposException;

	public void setJrnLetterQuality(boolean letterQuality) throws JposException;

	public void setJrnLineChars(int lineChars) throws JposException;

	public void setJrnLineHeight(int lineHeight) throws JposException;

	public void setJrnLineSpacing(int lineSpacing) throws JposException;

	public void setRecLetterQuality(boolean letterQuality) throws JposException;

	public void setRecLineChars(int lineChars) throws JposException;

	public void setRecLineHeight(int lineHeight) throws JposException;

	public void setRecLineSpacing(int lineSpacing) throws JposException;

	public void setSlpLetterQuality(boolean letterQuality) throws JposException;

	public void setSlpLineChars(int lineChars) throws JposException;

	public void setSlpLineHeight(int lineHeight) throws JposException;

	public void setSlpLineSpacing(int lineSpacing) throws JposException;

	public void setCartridgeNotify(int notify) throws JposException;

	public void setJrnCurrentCartridge(int cartridge) throws JposException;

	public void setRecCurrentCartridge(int cartridge) throws JposException;

	public void setSlpCurrentCartridge(int cartridge) throws JposException;
}
