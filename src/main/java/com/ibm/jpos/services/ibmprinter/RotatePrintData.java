package com.ibm.jpos.services.ibmprinter;

/**
 * A rotatePrint request. The queue takes its rotation as the station's posting rotation when it
 * is posted.
 */
public class RotatePrintData extends PrintQueueData
{
	private int rotation;

	public RotatePrintData(int station, int rotation, boolean asyncMode)
	{
		super(station, asyncMode);
		this.rotation = rotation;
	}

	public int getRotation()
	{
		return rotation;
	}
}
