/*
 * Holds a validateData request's station and text, always passing asyncMode false to
 * PrintQueueData.
 */
package com.ibm.jpos.services.ibmprinter;

/**
 * A validateData request (synchronous).
 */
public class ValidateDataData extends PrintQueueData
{
	private String data;

	public ValidateDataData(int station, String data)
	{
		super(station, false);
		this.data = data;
	}

	public String getData()
	{
		return data;
	}
}
