package com.ibm.jpos.services.ibmprinter;

/**
 * A printNormal request.
 */
public class PrintNormalData extends PrintQueueData
{
	private String data;

	private boolean reversedLines;

	/**
	 * @param station the station to print on
	 * @param data the print data with its escape sequences
	 * @param asyncMode true if posted in AsyncMode
	 * @param reversedLines true if the data was compiled with its lines in reverse order
	 */
	public PrintNormalData(int station, String data, boolean asyncMode, boolean reversedLines)
	{
		super(station, asyncMode);
		this.data = data;
		this.reversedLines = reversedLines;
	}

	public String getData()
	{
		return data;
	}

	public boolean hasReversedLines()
	{
		return reversedLines;
	}
}
