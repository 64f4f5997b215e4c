package com.ibm.jpos.services.ibmprinter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jpos.POSPrinterConst;

/**
 * Conversions between map mode units, microns and dots.
 */
public class MapModeCalculatorTest implements POSPrinterConst {

	@Test
	public void convertsAndRounds() throws Exception {
		MapModeCalculator calc = new MapModeCalculator();
		// one receipt dot at 204 dpi is 124.5 microns: rounded, not cut
		assertEquals(125, calc.convertFromMapModeToMicrons(PTR_MM_DOTS, 1, 204, 125));
		// without a dpi the device's step is the dot
		assertEquals(1058, calc.convertFromMapModeToMicrons(PTR_MM_DOTS, 2, 0, 529));
		assertEquals(4233, calc.convertFromMapModeToMicrons(PTR_MM_TWIPS, 240, 204, 125));
		assertEquals(254, calc.convertFromMapModeToMicrons(PTR_MM_ENGLISH, 10, 204, 125));
		assertEquals(1000, calc.convertFromMapModeToMicrons(PTR_MM_METRIC, 100, 204, 125));
		assertEquals(240, calc.convertFromMicronsToMapMode(PTR_MM_TWIPS, 4233, 204, 125));
		assertEquals(34, calc.convertFromMicronsToMapMode(PTR_MM_DOTS, 4233, 204, 125));
		assertEquals(80, calc.convertToPrinterDots(PTR_MM_METRIC, 1000, 203));
		assertEquals(152, calc.convertToPrinterDots(PTR_MM_ENGLISH, 1000, 152));
		assertEquals(7, calc.convertToPrinterDots(PTR_MM_DOTS, 7, 152));
	}
}
