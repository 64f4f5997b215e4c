/*
 * Reads checks from the 4610 MICR over StandIn4610, whose printer ID and MICR lines come from
 * system properties, the lines separated by '|'. Each read cycle of enable, insertion and removal
 * yields one DataEvent or ErrorEvent, after which the parsed fields are read through the getters.
 * The first test goes through the loader and jpos.xml; the second builds its entry with three
 * exception tables and walks the CHECKS table, then the error paths and a printer without a MICR.
 */
package com.ibm.jpos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.ibm.jpos.services.CashDrawerServiceTest.App;

import jpos.JposConst;
import jpos.JposException;
import jpos.MICRConst;
import jpos.config.simple.SimpleEntry;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.MICRService15;

/**
 * The MICR of the 4610 printer, run against the 4610 stand-in: the job through
 * the loader, then the parsing of the MICR line, the exception tables and the
 * error paths.
 */
public class MICRServiceTest implements JposConst, MICRConst {

	static {
		// Set in a static block so the property is in place before the first findService call made
		// by this class.
		System.setProperty("jpos.config.populatorFile", "src/main/resources/jpos.xml");
	}

	@After
	public void clearSettings() {
		System.clearProperty("standin.STANDIN4610.id");
		System.clearProperty("standin.STANDIN4610.micr");
	}

	/** Reads the next check waiting at the stand-in and returns its event. */
	private static JposEvent read(MICRService15 micr, App app) throws Exception {
		// Taking the count first makes await wait for one more event, whatever earlier reads
		// recorded.
		int n = app.events.size();
		// Set again on each read because delivering a DataEvent turns DataEventEnabled off.
		micr.setDataEventEnabled(true);
		micr.beginInsertion(5000);
		micr.endInsertion();
		// The event is awaited before removal, so the removal cannot run ahead of the read.
		JposEvent e = app.await(n + 1);
		micr.beginRemoval(5000);
		micr.endRemoval();
		return e;
	}

	/** transit|account|amount|serial|EPC|bank|check type */
	private static String fields(MICRService15 m) throws JposException {
		// A field that is absent shows as nothing between its separators.
		return m.getTransitNumber() + "|" + m.getAccountNumber() + "|" + m.getAmount() + "|" + m.getSerialNumber()
				+ "|" + m.getEPC() + "|" + m.getBankNumber() + "|" + m.getCheckType();
	}

	@Test
	public void readChecksThroughTheLoader() throws Exception {
		System.setProperty("standin.STANDIN4610.id", "0100");
		System.setProperty("standin.STANDIN4610.micr",
				"T123456789T 1234567890A 0101|A0456A T021000021T 98765432A $0000012500$|T12?456789T 1234567890A");
		JposServiceConnection connection = JposServiceLoader.findService("MICR.4610");
		connection.connect();
		MICRService15 micr = (MICRService15) connection.getService();
		App app = new App();
		micr.open("MICR.4610", app);
		// Gives App the state so fireErrorEvent can record the state at delivery.
		app.state = ((MICRService) micr).getDeviceServiceState();
		try {
			micr.claim(1000);
			micr.setDeviceEnabled(true);
			assertTrue(read(micr, app) instanceof DataEvent);
			assertEquals("t123456789t 1234567890o 0101", micr.getRawData());
			assertEquals("123456789|1234567890||0101|||99", fields(micr));
			assertEquals(MICR_CC_UNKNOWN, micr.getCountryCode());
			// exceptionTable0 of jpos.xml: business, the first 2 account characters skipped
			read(micr, app);
			// The second line goes through the exception table set in jpos.xml.
			assertEquals("021000021|765432|0000012500|0456||0002|" + MICR_CT_BUSINESS, fields(micr));
			// The line with '?' yields an ErrorEvent with code 111 instead of data.
			ErrorEvent error = (ErrorEvent) read(micr, app);
			assertEquals(111, error.getErrorCode());
			assertEquals(JPOS_EL_INPUT, error.getErrorLocus());
			// The service was in the error state while the listener ran.
			assertEquals(JPOS_S_ERROR, app.stateAtError);
			assertEquals("t12?456789t 1234567890o", micr.getRawData());
			// Once the listener has returned the state goes back to IDLE; the 200 ms lets the
			// event thread finish.
			Thread.sleep(200);
			assertEquals(JPOS_S_IDLE, micr.getState());
		} finally {
			micr.close();
			connection.disconnect();
		}
	}

	private static MICRService micr(String port) throws JposException {
		SimpleEntry entry = new SimpleEntry((jpos.config.JposRegPopulator) null);
		entry.addProperty("logicalName", "Rules.MICR");
		entry.addProperty("serviceClass", MICRService.class.getName());
		entry.addProperty("impClass", "com.ibm.jpos.services.jcomm.IBM4610MICRImp");
		entry.addProperty("commComPort", port);
		// Three exception tables are given here, so parsing does not depend on jpos.xml.
		entry.addProperty("exceptionTable0", "B021000021N020R");
		entry.addProperty("exceptionTable1", "p111000025n010l");
		entry.addProperty("exceptionTable2", "P222000222D000L");
		return (MICRService) new ServiceInstanceFactory().createInstance("Rules.MICR", entry);
	}

	/** MICR line, then transit|account|amount|serial|EPC|bank|check type */
	private static final String[][] CHECKS = {
		{ "4T123456789T 1234567890A 0101", "123456789|1234567890||0101|4||99" },
		{ "T123456789T 0456 1234567890A", "123456789|1234567890||0456|||99" },
		{ "T123456789T 1234", "123456789|||1234|||99" },
		{ "T123456789T 1234567890A 5", "123456789|1234567890||5|||99" },
		{ "A111A T111000025T 222A", "111000025|22||111||0002|1" },
		{ "T021000021T 98765432A $0000012500$", "021000021|765432|0000012500|||0002|2" },
		{ "T123456789T 1234567890A", "123456789|1234567890|||||99" },
		{ "T222000222T 12 345A", "222000222|12345||||0022|1" },
	};

	@Test
	public void micrLinesExceptionTablesAndErrors() throws Exception {
		// Lines are joined with '|', and the trailing "12" becomes a ninth line too short to
		// parse.
		StringBuilder lines = new StringBuilder();
		for (String[] check : CHECKS)
			lines.append(check[0]).append('|');
		System.setProperty("standin.STANDIN4610.id", "0100");
		System.setProperty("standin.STANDIN4610.micr", lines + "12");
		MICRService micr = micr("STANDIN4610");
		App app = new App();
		micr.open("Rules.MICR", app);
		micr.claim(1000);
		micr.setDeviceEnabled(true);
		// endInsertion before beginInsertion is ILLEGAL, and so is a timeout of -2.
		CashDrawerServiceTest.expect(JPOS_E_ILLEGAL, () -> micr.endInsertion());
		CashDrawerServiceTest.expect(JPOS_E_ILLEGAL, () -> micr.beginInsertion(-2));
		for (String[] check : CHECKS) {
			assertTrue(read(micr, app) instanceof DataEvent);
			// The MICR line is the assertion message, so a failure shows which check went wrong.
			assertEquals(check[0], check[1], fields(micr));
		}
		// fewer than 3 characters
		assertTrue(read(micr, app) instanceof ErrorEvent);
		CashDrawerServiceTest.expect(JPOS_E_TIMEOUT, () -> micr.beginInsertion(300));
		micr.close();

		// a printer without a MICR (ID byte 2 bit 0x01 clear)
		MICRService none = micr("STANDIN4610B");
		// The STANDIN4610B port's printer has no MICR, so open fails with OFFLINE.
		CashDrawerServiceTest.expect(JPOS_E_OFFLINE, () -> none.open("Rules.MICR", new App()));
	}
}
