package com.ibm.jpos.services.ibmprinter;

/**
 * A setBitmap request (synchronous). An empty file name removes the bitmap.
 */
public class SetBitmapData extends PrintBitmapData
{
	private int bitmapNumber;

	public SetBitmapData(int bitmapNumber, int station, String fileName, int width, int alignment,
			byte[] bitmapStream)
	{
		super(station, fileName, width, alignment, false, bitmapStream);
		this.bitmapNumber = bitmapNumber;
	}

	public int getBitmapNumber()
	{
		return bitmapNumber;
	}
}
