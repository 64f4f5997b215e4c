package com.ibm.jpos.services.ibmprinter;

import com.ibm.jpos.services.DeviceServiceAbstraction;

import jpos.JposConst;
import jpos.JposException;

/**
 * Loads bitmaps, checks them against the device and keeps track of what is downloaded to the
 * printer (bitmaps and messages) and in which printer slot.
 */
public class PrintBitmapUtil
{
	/**
	 * The bitmaps and messages downloaded to the printer
	 */
	public CacheVector cacheVector = new CacheVector();

	/**
	 * The next printer slot for a bitmap
	 */
	public int bitmapIndex = 1;

	/**
	 * The next printer slot for a message
	 */
	public int messageIndex = 1;

	private DeviceServiceAbstraction deviceServiceAbstraction;

	private PrintBitmapUtilImplementor implementor;

	public PrintBitmapUtil(DeviceServiceAbstraction deviceServiceAbstraction, PrintBitmapUtilImplementor implementor)
	{
		this.deviceServiceAbstraction = deviceServiceAbstraction;
		this.implementor = implementor;
	}

	/**
	 * Loads the bitmap of the data and stores its stream in it.
	 *
	 * @param data the bitmap request
	 * @param type 2 for printBitmap, 16 for setBitmap
	 * @param maxWidth the widest bitmap the station takes, in dots
	 */
	public void validateBitmap(PrintBitmapData data, int type, int maxWidth) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE, "Bitmaps are not supported");
	}

	/**
	 * Downloads a set bitmap to the printer.
	 */
	public void doSetBitmap(SetBitmapData data) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE, "Bitmaps are not supported");
	}

	/**
	 * Downloads a message to the printer.
	 */
	public void doSetLogo(int id, String data) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE, "Messages are not supported");
	}
}
