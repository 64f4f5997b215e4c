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
	 * Returns the next byte for an impact station: the 8 dots of one column of the current 8-row
	 * band, the top row in the high bit, column by column across the width padded to whole bytes,
	 * then the next band. Dots past the image are white.
	 */
	public short getNextByteForImpact(PrintBitmapImageInfo info)
	{
		short result = 0;
		for (int i = 0; i < 8; i++)
		{
			int y = info.row + i;
			boolean black = y < info.height && info.col < info.width && info.pixels[y * info.width + info.col] == ~0;
			result = (short) ((result << 1) | (black ? 1 : 0));
		}
		info.col++;
		if (info.col == (info.width + 7) / 8 * 8)
		{
			info.col = 0;
			info.row += 8;
			info.done = info.row >= info.height;
		}
		return result;
	}
}
