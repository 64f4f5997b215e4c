package com.ibm.jpos.services.ibmprinter;

/**
 * The bitmap an application names in directIO 1 (download) and 2 (print downloaded bitmap).
 */
public class DirectIOBitmapInfo
{
	/** The station */
	public int station;

	/** The bitmap file */
	public String fileName;

	/** The width in map mode units */
	public int width;

	/** The alignment */
	public int alignment;

	public DirectIOBitmapInfo()
	{
	}

	public DirectIOBitmapInfo(int station, String fileName, int width, int alignment)
	{
		this.station = station;
		this.fileName = fileName;
		this.width = width;
		this.alignment = alignment;
	}
}
