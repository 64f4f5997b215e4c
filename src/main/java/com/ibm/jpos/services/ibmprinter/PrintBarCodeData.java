/*
 * Holds one printBarCode request. The constructor hands the station and async flag to
 * PrintQueueData and keeps the rest in fields without setters, so the request stays as built.
 */
package com.ibm.jpos.services.ibmprinter;

/**
 * A printBarCode request; height and width are in dots.
 */
public class PrintBarCodeData extends PrintQueueData
{
	private String data;

	private int symbology;

	private int height;

	private int width;

	private int alignment;

	private int textPosition;

	/**
	 * Stores each value as given, without range or null checks, so callers must validate
	 * beforehand.
	 */
	public PrintBarCodeData(int station, String data, int symbology, int height, int width, int alignment,
			int textPosition, boolean asyncMode)
	{
		super(station, asyncMode);
		this.data = data;
		this.symbology = symbology;
		this.height = height;
		this.width = width;
		this.alignment = alignment;
		this.textPosition = textPosition;
	}

	public String getData()
	{
		return data;
	}

	public int getSymbology()
	{
		return symbology;
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getAlignment()
	{
		return alignment;
	}

	public int getTextPosition()
	{
		return textPosition;
	}
}
