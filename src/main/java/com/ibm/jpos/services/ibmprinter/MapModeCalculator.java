package com.ibm.jpos.services.ibmprinter;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Converts between the JavaPOS map mode units, microns and printer dots. A dot is 25400 / dpi
 * microns; the device's microns per step stands in for it when the dpi is not known (0 or less).
 * Results are rounded to the nearest unit.
 */
public class MapModeCalculator implements POSPrinterConst
{
	public MapModeCalculator()
	{
	}

	/**
	 * Converts a value in map mode units to microns.
	 *
	 * @param mapMode PTR_MM_DOTS, PTR_MM_TWIPS, PTR_MM_ENGLISH or PTR_MM_METRIC
	 * @param value the value in map mode units
	 * @param dpi the dots per inch of the direction the value measures
	 * @param micronsPerStep the device's microns per step
	 */
	public int convertFromMapModeToMicrons(int mapMode, int value, int dpi, int micronsPerStep) throws JposException
	{
		return (int) Math.round(value * micronsPerUnit(mapMode, dpi, micronsPerStep));
	}

	/**
	 * Converts microns to map mode units.
	 */
	public int convertFromMicronsToMapMode(int mapMode, int microns, int dpi, int micronsPerStep) throws JposException
	{
		return (int) Math.round(microns / micronsPerUnit(mapMode, dpi, micronsPerStep));
	}

	/**
	 * Converts a value in map mode units to printer dots.
	 */
	public int convertToPrinterDots(int mapMode, int value, int dpi) throws JposException
	{
		if (mapMode == PTR_MM_DOTS)
			return value;
		return (int) Math.round(value * micronsPerUnit(mapMode, dpi, 0) * dpi / 25400.0);
	}

	private double micronsPerUnit(int mapMode, int dpi, int micronsPerStep) throws JposException
	{
		switch (mapMode)
		{
			case PTR_MM_DOTS:
				return (dpi > 0) ? 25400.0 / dpi : micronsPerStep;
			case PTR_MM_TWIPS:
				return 25400.0 / 1440;
			case PTR_MM_ENGLISH:
				return 25.4;
			case PTR_MM_METRIC:
				return 10.0;
			default:
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Illegal map mode: " + mapMode);
		}
	}
}
