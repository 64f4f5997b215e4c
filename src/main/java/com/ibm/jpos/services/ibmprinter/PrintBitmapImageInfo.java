package com.ibm.jpos.services.ibmprinter;

/**
 * A monochrome image being packed into printer bytes: the pixels (black is ~0) and the cursor.
 */
public class PrintBitmapImageInfo
{
	/** The pixels row by row; a black pixel is ~0 */
	public int[] pixels;

	/** Pixels per row */
	public int width;

	/** Rows */
	public int height;

	/** The current row */
	public int row;

	/** The current column */
	public int col;

	/** True when every byte has been packed */
	public boolean done;

	/**
	 * Returns the next byte for an impact station.
	 */
	public short getNextByteForImpact(PrintBitmapImageInfo info)
	{
		done = true;
		return 0;
	}
}
