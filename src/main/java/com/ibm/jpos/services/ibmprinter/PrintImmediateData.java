package com.ibm.jpos.services.ibmprinter;

/**
 * A printImmediate request. It is processed at once, ahead of the queued output.
 */
public class PrintImmediateData extends PrintQueueData
{
	private String data;

	protected PrintImmediateData(int station, String data, boolean asyncMode)
	{
		super(station, asyncMode);
		this.data = data;
	}

	public String getData()
	{
		return data;
	}
}
