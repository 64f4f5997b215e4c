/*
 * Exercises the 4610 SST POS printer service end to end. One test gets it from JposServiceLoader
 * by logical name, and the others build it from a SimpleEntry with a chosen port and colorMode.
 * Each test opens, claims and enables the printer, then checks the color capabilities, line widths
 * and font lists it reports. Where a test prints, it also checks the bytes StandIn4610 recorded
 * for that port, turned into hex by DeviceServiceRulesTest.hex. System properties keyed by the
 * port name are set before the device is opened and cleared in finally, so they do not carry over
 * into other tests.
 */
package com.ibm.jpos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ibm.jpos.services.jcomm.IBM4610SSTPOSPrinterImp;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.POSPrinterService15;
import standin.StandIn4610;

/**
 * The POS printer on the 4610 SST: the job through the loader and the stand-in, then the
 * color mode and the fonts of narrow paper.
 */
public class SSTPrinterJobTest implements jpos.JposConst, POSPrinterConst {

	/**
	 * One event recorder serves as the EventCallbacks of every open in this class; no test here
	 * inspects its events.
	 */
	private static final jpos.services.EventCallbacks APP = new DeviceServiceRulesTest.Recorder();

	@Test
	public void printsOnNarrowPaperInColorMode() throws Exception {
		// Set before the connection is made and the device opened; the finally block clears it
		// even when an assertion fails.
		System.setProperty("standin.STANDIN4610SST.id", "0001");
		JposServiceConnection connection = JposServiceLoader.findService("POSPrinter.4610SST");
		connection.connect();
		POSPrinterService15 ptr = (POSPrinterService15) connection.getService();
		try {
			enable(ptr, "POSPrinter.4610SST");
			// In this configuration both primary and custom-1 color are reported, unlike the
			// colorMode "1" test below, which reports primary only.
			assertEquals(PTR_COLOR_PRIMARY | PTR_COLOR_CUSTOM1, ptr.getCapRecColor());
			assertTrue(ptr.getCapRec2Color());
			assertEquals("IBM 4610 SureMark SST POS Printer - RS232Connect", ptr.getPhysicalDeviceName());
			// Narrow paper gives 30 characters on a 400-dot line by default, with 23, 33 and 40 as
			// the other fonts; the wide-paper test sees 44 on 576 dots.
			assertEquals(30, ptr.getRecLineChars());
			assertEquals(400, ptr.getRecLineWidth());
			assertEquals("30,23,33,40", ptr.getRecLineCharsList());
			// Centered bold text of 3 characters on a 30-character line: (30 - 3) / 2 is 13.5, and
			// the padding checked below is 13, so the half is dropped.
			ptr.printNormal(PTR_S_RECEIPT, "\u001b|cA\u001b|bCSST\n");
			ptr.cutPaper(100);
			// Everything sent on this port so far, as one hex string, so that the following checks
			// can use contains and endsWith.
			String sent = DeviceServiceRulesTest.hex(StandIn4610.recorded("STANDIN4610SST"));
			// The colorMode "1" test expects the same prefix ending in 00 instead of 01.
			assertTrue(sent, sent.contains("1D3B01"));
			// font 1, 13 spaces to center 3 of 30 characters, bold, then the cut
			assertTrue(sent, sent.contains("1B2003" + "1B2100" + "20202020202020202020202020" + "1B2108" + "5353540A"));
			// The cut must be the last thing sent, so endsWith is used rather than contains.
			assertTrue(sent, sent.endsWith("1B6D" + "1B535F100534"));
			// 41 is not in the list 30,23,33,40, so setRecLineChars must refuse it with
			// JPOS_E_ILLEGAL.
			expectIllegal(ptr, 41);
			// Closed inside try; disconnect in finally runs whether or not the assertions pass.
			ptr.close();
		} finally {
			System.clearProperty("standin.STANDIN4610SST.id");
			connection.disconnect();
		}
	}

	/** Opens the SST printer on the port with the colorMode; the port's stand-in settings are set before. */
	private static POSPrinterService open(String port, String colorMode) throws JposException {
		// A registry entry built in code with no populator; ServiceInstanceFactory reads these
		// properties to create the IBM4610SSTPOSPrinterImp-based service on the given port at
		// 19200 baud.
		SimpleEntry entry = new SimpleEntry((jpos.config.JposRegPopulator) null);
		entry.addProperty("serviceClass", POSPrinterService.class.getName());
		entry.addProperty("impClass", IBM4610SSTPOSPrinterImp.class.getName());
		entry.addProperty("resourceKeyPrefix", "IBM4610SST_JCOMM");
		entry.addProperty("commComPort", port);
		entry.addProperty("commBaudRate", "19200");
		entry.addProperty("colorMode", colorMode);
		// The port name is also used as the logical name, both for the factory and for open.
		POSPrinterService ptr = (POSPrinterService) new ServiceInstanceFactory().createInstance(port, entry);
		enable(ptr, port);
		return ptr;
	}

	/**
	 * Open, then claim with a one-second timeout, then enable: JavaPOS requires this order before
	 * a device accepts output or most property changes.
	 */
	private static void enable(BaseService ptr, String name) throws JposException {
		ptr.open(name, APP);
		ptr.claim(1000);
		ptr.setDeviceEnabled(true);
	}

	/**
	 * Passes only if setRecLineChars throws a JposException with JPOS_E_ILLEGAL; returning
	 * normally fails the test with the rejected value in the message.
	 */
	private static void expectIllegal(POSPrinterService15 ptr, int recLineChars) {
		try {
			ptr.setRecLineChars(recLineChars);
			fail("no font of " + recLineChars);
		} catch (JposException e) {
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
		}
	}

	@Test
	public void colorModeOtherThanTwoTurnsColorOffOnWidePaper() throws Exception {
		// colorMode "1" on wide paper gives primary color only, no two-color printing, and 44
		// characters on 576 dots.
		POSPrinterService ptr = open("STANDIN4610C1", "1");
		assertEquals(PTR_COLOR_PRIMARY, ptr.getCapRecColor());
		assertFalse(ptr.getCapRec2Color());
		// Only the bytes recorded for this port are searched, so output from the other tests does
		// not interfere.
		assertTrue(DeviceServiceRulesTest.hex(StandIn4610.recorded("STANDIN4610C1")).contains("1D3B00"));
		assertEquals(44, ptr.getRecLineChars());
		assertEquals(576, ptr.getRecLineWidth());
		assertEquals("44,34,48,57", ptr.getRecLineCharsList());
		ptr.close();
	}

	@Test
	public void narrowDbcsFontsKeepTheNarrowWidth() throws Exception {
		// With code page 932 set for this port, the service reports character set 932 and the font
		// list 26,30,33 instead of the single-byte list 30,23,33,40.
		System.setProperty("standin.STANDIN4610N9.id", "0001");
		System.setProperty("standin.STANDIN4610N9.codePage", "932");
		try {
			POSPrinterService ptr = open("STANDIN4610N9", "2");
			assertEquals(932, ptr.getCharacterSet());
			assertEquals(26, ptr.getRecLineChars());
			assertEquals("26,30,33", ptr.getRecLineCharsList());
			// Switching to the 30-character DBCS font keeps the narrow paper's 400-dot width.
			ptr.setRecLineChars(30);
			assertEquals(400, ptr.getRecLineWidth());
			// Two characters outside single-byte code pages; the check below looks for their bytes
			// in code page 932.
			ptr.printNormal(PTR_S_RECEIPT, "\u65e5\u672c\n");
			// the DBCS font of 30 characters, then the two characters in code page 932
			assertTrue(DeviceServiceRulesTest.hex(StandIn4610.recorded("STANDIN4610N9")).contains("1B2001" + "1B5202" + "1B2100" + "93FA967B0A"));
			// 34 is in the wide-paper list but not in 26,30,33, so it is refused.
			expectIllegal(ptr, 34);
			ptr.close();
		} finally {
			System.clearProperty("standin.STANDIN4610N9.id");
			System.clearProperty("standin.STANDIN4610N9.codePage");
		}
	}
}
