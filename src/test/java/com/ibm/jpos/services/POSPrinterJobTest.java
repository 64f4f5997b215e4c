package com.ibm.jpos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.POSPrinterService15;

/**
 * The jobs of the 4610 printer, through the loader, jpos.xml and the stand-in: what the stand-in
 * records as printed per station, the events, and the errors the service reports.
 */
public class POSPrinterJobTest implements JposConst, POSPrinterConst {

	private static final String ESC = "\u001b";

	/**
	 * An inner class, not static, so App reads this test's response field.
	 */
	private final App app = new App();

	private final Vector events = app.events;

	/**
	 * JUnit makes a new instance for each test, so every test starts by answering with RETRY.
	 */
	private int response = JPOS_ER_RETRY;

	private File input, record;

	private JposServiceConnection connection;

	private POSPrinterService15 ptr;

	@Before
	public void open() throws Exception {
		input = File.createTempFile("ptr", ".in");
		record = File.createTempFile("ptr", ".rec");
		System.setProperty("standin.STANDIN4610.input", input.getPath());
		System.setProperty("standin.STANDIN4610.record", record.getPath());
		connection = JposServiceLoader.findService("POSPrinter.4610");
		connection.connect();
		ptr = (POSPrinterService15) connection.getService();
		ptr.open("POSPrinter.4610", app);
		ptr.claim(1000);
		ptr.setDeviceEnabled(true);
	}

	@After
	public void close() throws Exception {
		// Runs after every test, even a failed one, so the port is free for the next.
		ptr.close();
		connection.disconnect();
	}

	@Test
	public void printsTextCutsBarCodesInTransactionsAndRotated() throws Exception {
		ptr.printNormal(PTR_S_RECEIPT, ESC + "|bCBold" + ESC + "|N plain\n" + ESC + "|cAmid\n" + ESC + "|100P");
		ptr.setAsyncMode(true);
		ptr.printNormal(PTR_S_RECEIPT, "async\n");
		// The OutputID of the async job, compared with the first OutputCompleteEvent at the end.
		int id = ptr.getOutputID();
		// Lets the async job print before printImmediate, fixing the order async then now in the
		// record.
		Thread.sleep(300);
		ptr.printImmediate(PTR_S_RECEIPT, "now\n");
		ptr.setAsyncMode(false);
		ptr.validateData(PTR_S_RECEIPT, ESC + "|uCok\n");
		// Underline is accepted by validateData but italic is refused.
		fails(() -> ptr.validateData(PTR_S_RECEIPT, ESC + "|iCitalic"));
		ptr.cutPaper(100);
		// 100 is the largest cut percentage; 101 is ILLEGAL.
		expect(JPOS_E_ILLEGAL, () -> ptr.cutPaper(101));
		ptr.printBarCode(PTR_S_RECEIPT, "012345678905", PTR_BCS_UPCA, 80, 400, PTR_BC_CENTER, PTR_BC_TEXT_BELOW);
		ptr.printBarCode(PTR_S_RECEIPT, "PDF", PTR_BCS_PDF417, 80, 400, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		// 999 is not a known symbology.
		expect(JPOS_E_ILLEGAL, () -> ptr.printBarCode(PTR_S_RECEIPT, "1", 999, 80, 400, PTR_BC_LEFT, PTR_BC_TEXT_NONE));
		ptr.transactionPrint(PTR_S_RECEIPT, PTR_TP_TRANSACTION);
		ptr.printNormal(PTR_S_RECEIPT, "t1\n");
		ptr.printNormal(PTR_S_RECEIPT, "t2\n");
		ptr.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL);
		// Rotated 180, "ab" and "cd" are recorded as dc then ba, the lines and their characters
		// reversed.
		ptr.rotatePrint(PTR_S_RECEIPT, PTR_RP_ROTATE180);
		ptr.printNormal(PTR_S_RECEIPT, "ab\ncd\n");
		ptr.rotatePrint(PTR_S_RECEIPT, PTR_RP_NORMAL);
		// LEFT90 is refused on the receipt; the slip accepts it later.
		expect(JPOS_E_ILLEGAL, () -> ptr.rotatePrint(PTR_S_RECEIPT, PTR_RP_LEFT90));

		// The centred line is padded with 20 spaces.
		assertEquals("Bold plain|" + " ".repeat(20) + "mid|----- cut -----|async|now|----- cut -----|"
				+ "[barcode 012345678905]|[barcode PDF]|t1|t2|dc|ba", printed("receipt"));
		assertTrue(hex().contains("1B2108426F6C641B2100")); // ESC ! 08 Bold ESC ! 00
		assertTrue(hex().contains("1B61011D77031D68501D48021D6B00")); // centred UPC-A, text below
		assertEquals(id, ((OutputCompleteEvent) events.firstElement()).getOutputID());
	}

	@Test
	public void insertsPrintsAndRemovesASlip() throws Exception {
		// With no slip inserted, both calls fail with SLP_EMPTY.
		expectExtended(JPOS_EPTR_SLP_EMPTY, () -> ptr.endInsertion());
		expectExtended(JPOS_EPTR_SLP_EMPTY, () -> ptr.printTwoNormal(PTR_S_RECEIPT_SLIP, "a\n", "b\n"));
		ptr.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL); // chases after the two-station request
		act("insert", 0); // while beginInsertion waits
		ptr.beginInsertion(3000);
		ptr.endInsertion();
		Thread.sleep(200); // the events are delivered on the queue's thread
		assertEquals(PTR_SUE_SLP_PAPEROK, ((StatusUpdateEvent) events.lastElement()).getStatus());
		ptr.printNormal(PTR_S_SLIP, "on slip\n");
		ptr.printTwoNormal(PTR_S_RECEIPT_SLIP, "to receipt\n", "to slip\n");
		ptr.rotatePrint(PTR_S_SLIP, PTR_RP_LEFT90);
		// Rotated left 90, the two lines are recorded in reverse order, s2 then s1.
		ptr.printNormal(PTR_S_SLIP, "s1\ns2\n");
		ptr.rotatePrint(PTR_S_SLIP, PTR_RP_NORMAL);
		ptr.beginRemoval(3000);
		ptr.endRemoval();
		Thread.sleep(200);
		assertEquals(PTR_SUE_SLP_EMPTY, ((StatusUpdateEvent) events.lastElement()).getStatus());
		expectExtended(JPOS_EPTR_SLP_EMPTY, () -> ptr.printNormal(PTR_S_SLIP, "no slip\n"));

		assertEquals("on slip|to slip|s2|s1", printed("slip"));
		assertEquals("to receipt", printed("receipt"));
	}

	@Test
	public void reportsCoverAndPaperAndAnswersErrorsWithRetryOrClear() throws Exception {
		act("open cover");
		act("receipt empty");
		act("close cover");
		// Async mode reports the paper error by event instead of by exception.
		ptr.setAsyncMode(true);
		ptr.printNormal(PTR_S_RECEIPT, "retried\n");
		Thread.sleep(300);
		// With the paper back, the RETRY answer prints the job again, so retried appears once.
		act("receipt ok");
		Thread.sleep(300);
		assertEquals(PTR_EL_RECOVERABLE, ptr.getErrorLevel());
		assertEquals(PTR_S_RECEIPT, ptr.getErrorStation());
		// From now on App answers CLEAR, so output that fails is dropped.
		response = JPOS_ER_CLEAR;
		act("open cover");
		ptr.printNormal(PTR_S_RECEIPT, "cleared\n");
		ptr.printNormal(PTR_S_RECEIPT, "cleared too\n");
		Thread.sleep(300);
		act("close cover");
		ptr.printNormal(PTR_S_RECEIPT, "last\n");
		Thread.sleep(300);

		// Turns each event into S, E or O with its code and collapses direct repeats, so repeated
		// retries count once.
		String seen = "";
		for (int i = 0; i < events.size(); i++) {
			Object e = events.elementAt(i);
			String s = e instanceof StatusUpdateEvent ? "S" + ((StatusUpdateEvent) e).getStatus()
					: e instanceof ErrorEvent ? "E" + ((ErrorEvent) e).getErrorCodeExtended() : "O";
			if (!seen.endsWith(s + " "))
				seen += s + " ";
		}
		// cover open/closed and paper out/ok each on their own; errors until the paper is back,
		// then the cleared output gives no event
		assertEquals("S11 S24 S12 E203 S26 O S11 E201 S12 O ", seen);
		// The cleared jobs never print.
		assertEquals("retried|last", printed("receipt"));
		assertEquals(JPOS_S_IDLE, ptr.getState());
	}

	@Test
	public void setsCharacterSetMapModeLineCharsAndSpacing() throws Exception {
		assertEquals("437,858,860,863,865,998,999", ptr.getCharacterSetList());
		ptr.setCharacterSet(437);
		assertEquals(437, ptr.getCharacterSet());
		expect(JPOS_E_ILLEGAL, () -> ptr.setCharacterSet(1252));
		assertEquals("44,34,48", ptr.getRecLineCharsList());
		ptr.setRecLineChars(34);
		assertEquals(34, ptr.getRecLineSpacing());
		expect(JPOS_E_ILLEGAL, () -> ptr.setRecLineChars(49));
		ptr.setRecLineSpacing(40);
		// The 40 dot spacing becomes 498 metric units: 40 * 2540 / 204 = 498.
		ptr.setMapMode(PTR_MM_METRIC);
		assertEquals(498, ptr.getRecLineSpacing());
		assertEquals(7207, ptr.getRecLineWidth());
		// 25 mm high at 204 dots per inch high; double wide, then double high alone
		ptr.printBarCode(PTR_S_RECEIPT, "012345678905", PTR_BCS_UPCA, 2500, 4000, PTR_BC_LEFT, PTR_BC_TEXT_NONE);
		ptr.printNormal(PTR_S_RECEIPT, ESC + "|2Cw" + ESC + "|3Ch\n");
		ptr.setRecLineChars(44);
		// Changing RecLineChars leaves RecLineWidth unchanged.
		assertEquals(7207, ptr.getRecLineWidth());
		expect(JPOS_E_ILLEGAL, () -> ptr.setMapMode(9));
		// The service sets FlagWhenIdle back to false and sends PTR_SUE_IDLE; the loop waits up to
		// 3 s for both.
		ptr.setFlagWhenIdle(true);
		for (int i = 0; i < 30 && (ptr.getFlagWhenIdle() || events.isEmpty()); i++)
			Thread.sleep(100);
		assertEquals(false, ptr.getFlagWhenIdle());
		assertEquals(PTR_SUE_IDLE, ((StatusUpdateEvent) events.lastElement()).getStatus());
		assertTrue(hex().contains("1B2500" + "1B7400" + "1B6331021B3327")); // code page 437, 40 dots
		assertTrue(hex().contains("1D68C9"));
		assertTrue(hex().contains("1B2121771B211168")); // ESC ! 21 w ESC ! 11 h
	}

	// ---------------------------------------------------------------

	/** What a person does at the printer; the stand-in reads it within 100 ms. */
	private void act(String line) throws Exception {
		act(line, 400);
	}

	private void act(String line, int wait) throws Exception {
		// Opened for appending, so earlier lines stay in the file.
		try (FileWriter w = new FileWriter(input, true)) {
			w.write(line + "\n");
		}
		Thread.sleep(wait);
	}

	private String printed(String station) throws Exception {
		String s = "";
		// ISO_8859_1 maps each byte to one character, so no byte is lost in decoding.
		for (String line : Files.readAllLines(record.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1))
			if (line.startsWith(station + ": "))
				s += (s.length() > 0 ? "|" : "") + line.substring(station.length() + 2);
		return s;
	}

	/**
	 * Concatenates all hex lines without spaces, so a byte sequence can be matched across line
	 * breaks.
	 */
	private String hex() throws Exception {
		String s = "";
		for (String line : Files.readAllLines(record.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1))
			if (line.startsWith("hex:"))
				s += line.substring(4).replace(" ", "");
		return s;
	}

	private interface Call {
		void run() throws JposException;
	}

	private static void expect(int code, Call call) {
		assertEquals(code, fails(call).getErrorCode());
	}

	private static void expectExtended(int extended, Call call) {
		JposException e = fails(call);
		assertEquals(JPOS_E_EXTENDED, e.getErrorCode());
		assertEquals(extended, e.getErrorCodeExtended());
	}

	/**
	 * fail throws, so the final return is there only to satisfy the compiler.
	 */
	private static JposException fails(Call call) {
		try {
			call.run();
		} catch (JposException e) {
			return e;
		}
		fail("no JposException");
		return null;
	}

	/** The application: answers each ErrorEvent after a person had time to look at the printer. */
	private class App extends DeviceServiceRulesTest.Recorder {
		/**
		 * The response is set before recording, so the recorded event carries it; the 100 ms sleep
		 * keeps the event thread in the listener, as a person would take time to look.
		 */
		public void fireErrorEvent(ErrorEvent e) {
			e.setErrorResponse(response);
			super.fireErrorEvent(e);
			try {
				Thread.sleep(100);
			} catch (InterruptedException x) {
			}
		}
	}
}
