package com.ibm.jpos.services.ibmprinter;

/**
 * A printBitmap request: the file, its width in dots (or PTR_BM_ASIS), its alignment and the
 * bitmap stream the PrintBitmapUtil builds from the file.
 */
public class PrintBitmapData extends PrintQueueData
{
	private String fileName;

	private int width;

	private int alignment;

	private byte[] bitmapStream;

	public PrintBitmapData(int station, String fileName, int width, int alignment, boolean asyncMode,
			byte[] bitmapStream)
	{
		super(station, asyncMode);
		this.fileName = fileName;
		this.width = width;
		this.alignment = alignment;
		this.bitmapStream = bitmapStream;
	}

	public String getFileName()
	{
		return fileName;
	}

	public int getWidth()
	{
		return width;
	}

	public int getAlignment()
	{
		return alignment;
	}

	public byte[] getBitmapStream()
	{
		return bitmapStream;
	}

	/**
	 * Stores the stream PrintBitmapUtil.validateBitmap makes from the file.
	 */
	void setBitmapStream(byte[] bitmapStream)
	{
		this.bitmapStream = bitmapStream;
	}
}
