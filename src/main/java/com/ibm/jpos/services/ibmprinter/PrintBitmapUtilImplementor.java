package com.ibm.jpos.services.ibmprinter;

import jpos.JposException;

/**
 * The device side of PrintBitmapUtil: the callbacks it makes to size, pack, download and print a
 * bitmap on the device.
 */
public interface PrintBitmapUtilImplementor
{
	/**
	 * Throws JPOS_E_ILLEGAL if the device does not take bitmaps of the mode (2 print, 16 set).
	 */
	void checkMode(int station, int mode) throws JposException;

	/**
	 * The widest bitmap of the station, in dots.
	 */
	int getMaxBitmapWidth(int station) throws JposException;

	/**
	 * The highest bitmap of the station, in dots.
	 */
	int getMaxBitmapHeight(int station) throws JposException;

	/**
	 * The most 8-row bands a bitmap of the station may have.
	 */
	int getStationMaxBitmapHeight(int station);

	/**
	 * The most bytes one band of a printed bitmap may have.
	 */
	int getMaxPrintBitmapSize() throws JposException;

	/**
	 * The most bytes a set bitmap (with its 3 header bytes) may have.
	 */
	int getMaxSetBitmapSize(int station) throws JposException;

	/**
	 * Packs the next byte of the image in the order the station prints it and moves the cursor
	 * of the image on; sets info.done after the last byte.
	 */
	short getNextByteForStation(int station, PrintBitmapImageInfo info);

	/**
	 * Downloads a set bitmap stream (byte 0 the printer slot) stored under the number.
	 */
	void downloadData(int station, byte[] bitmap, int size, int number) throws JposException;

	/**
	 * Downloads a message into the printer slot.
	 */
	void downloadData(int station, String data, int size, int slot) throws JposException;
}
