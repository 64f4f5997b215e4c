package com.ibm.jpos.services.ibmprinter;

/**
 * A bitmap or message downloaded to the printer.
 */
public class CacheVectorEntry
{
	/** CacheVector.BITMAP or CacheVector.MESSAGE */
	public int type;

	/** The station, -1 for messages */
	public int station;

	/** The number the application knows it by */
	public int number;

	/** The printer slot */
	public int index;

	/** True once it is in the printer */
	public boolean downloaded;

	public CacheVectorEntry(int type, int station, int number, int index)
	{
		this.type = type;
		this.station = station;
		this.number = number;
		this.index = index;
	}
}
