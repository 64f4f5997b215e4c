package com.ibm.jpos.services.ibmprinter;

import java.util.Vector;

/**
 * The bitmaps and messages downloaded to the printer, each a CacheVectorEntry found by type,
 * station and number.
 */
public class CacheVector extends Vector
{
	public static final int BITMAP = 1;

	public static final int MESSAGE = 2;

	/**
	 * Returns the entry, or null if there is none.
	 */
	public synchronized CacheVectorEntry get(int type, int station, int number)
	{
		for (int i = 0; i < size(); i++)
		{
			CacheVectorEntry entry = (CacheVectorEntry) elementAt(i);
			if (entry.type == type && entry.station == station && entry.number == number)
				return entry;
		}
		return null;
	}

	/**
	 * Removes every entry of the type.
	 */
	public synchronized void removeAllElements(int type)
	{
		for (int i = size() - 1; i >= 0; i--)
		{
			if (((CacheVectorEntry) elementAt(i)).type == type)
				removeElementAt(i);
		}
	}

	/**
	 * Marks the entry as downloaded or not; nothing happens if there is no entry.
	 */
	public synchronized void setDownloaded(int type, int station, int number, boolean downloaded)
	{
		CacheVectorEntry entry = get(type, station, number);
		if (entry != null)
			entry.downloaded = downloaded;
	}
}
