package com.ibm.jpos.services.ibmprinter;

/**
 * A directIO request (synchronous). The callback returns its results through the application's
 * own data array and object.
 */
public class DirectIOData extends PrintQueueData
{
	private int command;

	private int[] data;

	private Object object;

	public DirectIOData(int command, int[] data, Object object)
	{
		this.command = command;
		this.data = data;
		this.object = object;
	}

	public int getCommand()
	{
		return command;
	}

	public int[] getData()
	{
		return data;
	}

	public Object getObject()
	{
		return object;
	}
}
