package com.ibm.jpos.services.ibmprinter;

/**
 * A printTwoNormal request. The station is the application's two-station code.
 */
public class PrintTwoNormalData extends PrintQueueData
{
	protected PrintTwoNormalData(int stations, String data1, String data2, boolean asyncMode)
	{
		super(stations, asyncMode);
	}

	public int getStations()
	{
		return getStation();
	}
}
