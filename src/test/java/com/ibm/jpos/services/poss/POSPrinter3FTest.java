/*
 * Runs the fiscal printer service through the loader against a printer device whose answers come
 * from a script file, then compares the events and the device's record of ioctl, read and write
 * calls. The script's property must be set before open, because the device reads its script when
 * it is made. Lines such as option, reply, wait, fail and the fiscal event lines set what the
 * device answers. Fiscal work goes through directIO command 19, whose single int picks the
 * subcommand, and subsystem failures come back as JPOS_E_OFFLINE or JPOS_E_FAILURE.
 */
package com.ibm.jpos.services.poss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import com.ibm.jpos.services.POSPrinterService;
import com.ibm.jpos.services.ibmprinter.FiscalPrinterInformation;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

/**
 * The fiscal printer of the point-of-sale subsystem, through the loader and the printer device
 * stand-in; then the error codes of the subsystem and the switching of the fiscal print mode.
 */
public class POSPrinter3FTest implements JposConst {

	/**
	 * Holds events in the order the service fires them; they are read after a pause.
	 */
	private final Vector<Object> events = new Vector<Object>();

	/** Records each event; the event source is a control that does nothing. */
	private final EventCallbacks app = (EventCallbacks) Proxy.newProxyInstance(EventCallbacks.class.getClassLoader(),
			new Class[] { EventCallbacks.class }, (p, m, a) -> {
				// Only the fire methods carry an event, always as their first argument.
				if (m.getName().startsWith("fire"))
					events.add(a[0]);
				// getEventSource must return a BaseControl, here a proxy whose methods all return
				// null; every other call returns null.
				return m.getName().equals("getEventSource") ? Proxy.newProxyInstance(BaseControl.class.getClassLoader(),
						new Class[] { BaseControl.class }, (q, n, b) -> null) : null;
			});

	private JposServiceConnection connection;

	/** Gives the printer device the user's input. */
	private static void input(String input) throws Exception {
		File file = File.createTempFile("poss", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), input.getBytes("US-ASCII"));
		System.setProperty("standin.poss.printer.input", file.getPath());
	}

	/** Opens the fiscal printer, whose device has the given input. */
	private POSPrinterService open(String input) throws Exception {
		input(input);
		connection = JposServiceLoader.findService("POSPrinter.3F");
		connection.connect();
		POSPrinterService printer = (POSPrinterService) connection.getService();
		printer.open("POSPrinter.3F", app);
		return printer;
	}

	private static Vector<String> record(POSPrinterService printer) {
		// The device logs each call as a string, such as ioctl 305 printMode=4 or write 1B 46, in
		// the order the calls were made.
		return ((POSPrinter3FImp) printer.getDeviceServiceImp()).posDevice.getRecord();
	}

	private void close(POSPrinterService printer) throws Exception {
		printer.close();
		connection.disconnect();
	}

	interface Call {
		void run() throws JposException;
	}

	/**
	 * Passes only if the call throws a JposException with exactly this code; a normal return
	 * fails.
	 */
	private static void expect(int code, Call call) {
		try {
			call.run();
			fail();
		} catch (JposException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void fiscalWorkGoesThroughDirectIO19() throws Exception {
		// The options answer the information query and reply is what the read gets; after the 100
		// ms wait, the last three lines arrive as DirectIOEvents.
		POSPrinterService printer = open("option fiscalCountry 39\noption fiscalVersion 2\noption fiscalPLDStatus 1\n"
				+ "reply 06 41 42\nwait 100\nfiscalStatus 5\nfiscalError 4 1234\ndataAvail 7 3\n");
		printer.claim(1000);
		printer.setDeviceEnabled(true);
		assertEquals("IBM Model 3F Fiscal POS Printer", printer.getPhysicalDeviceName());
		printer.directIO(19, new int[] { 1 }, new byte[] { 0x1B, 'F' });
		byte[] buffer = new byte[4];
		// The reply fills the first three bytes, 06 41 42, which read as 6, 65 and 66; the fourth
		// byte stays 0.
		printer.directIO(19, new int[] { 2 }, buffer);
		assertEquals("[6, 65, 66, 0]", java.util.Arrays.toString(buffer));
		FiscalPrinterInformation info = new FiscalPrinterInformation();
		printer.directIO(19, new int[] { 3 }, info);
		assertEquals(39, info.getFiscalCountry().intValue());
		assertEquals(2, info.getFiscalVersion().intValue());
		// A fiscalPLDStatus of 1 reads as a power interruption.
		assertTrue(info.getFiscalPowerInterrupted());
		printer.directIO(19, new int[] { 4 }, Integer.valueOf(0));
		// Gives the scripted 100 ms wait and the events time to arrive before the events are read.
		Thread.sleep(400);
		String got = "";
		for (Object e : events)
			got += ((DirectIOEvent) e).getEventNumber() + ":" + ((DirectIOEvent) e).getData() + ":" + ((DirectIOEvent) e).getObject() + " ";
		// fiscalStatus 5 came as event 22 with object 5, fiscalError 4 1234 as event 21 with data
		// 4 and object 1234, and dataAvail 7 3 as event 23 with object 3.
		assertEquals("22:0:5 21:4:1234 23:0:3 ", got);
		expect(JPOS_E_ILLEGAL, () -> printer.printNormal(2, "text"));
		close(printer);
		// Each directIO 19 write or read sits between printMode=4 and printMode=1, and the write
		// is followed by ioctl 4907's counterpart 4903; the 302 query is logged with the zeros it
		// was sent with, while info got 39 and 2 back.
		assertEquals("[ioctl 301, ioctl 305 fiscalNotify=1 printMode=1, ioctl 4907, ioctl 306, "
				+ "ioctl 302 coverOpen=0 paperEmptyCR=0 documentInsertedDI=0, ioctl 305 lineFeedCR=11994, ioctl 305 lineFeedDI=2822, "
				+ "ioctl 305 printMode=4, write 1B 46, ioctl 305 printMode=1, ioctl 4903, "
				+ "ioctl 305 printMode=4, read 06 41 42, ioctl 305 printMode=1, "
				+ "ioctl 302 fiscalCountry=0 fiscalPLDStatus=0 fiscalVersion=0, ioctl 305 fiscalNotify=0, ioctl 303, ioctl 304]",
				record(printer).toString());
	}

	@Test
	public void offlineCodesOfTheSubsystem() throws Exception {
		// Each code fails the ioctl 306 of setDeviceEnabled once: 307, 317, 326 and 328 mean
		// offline, and 12 means a plain failure.
		for (int code : new int[] { 307, 317, 326, 328, 12 }) {
			POSPrinterService printer = open("fail 306 " + code + "\n");
			printer.claim(1000);
			expect(code == 12 ? JPOS_E_FAILURE : JPOS_E_OFFLINE, () -> printer.setDeviceEnabled(true));
			close(printer);
		}
		// A failed acquire fails the claim; the claim's fiscal options are best effort.
		POSPrinterService printer = open("fail 301 328\nfail 305 12\n");
		// The acquire ioctl 301 fails with 328, so the claim reports offline; each fail line
		// serves one call only, so the retry acquires.
		expect(JPOS_E_OFFLINE, () -> printer.claim(1000));
		printer.claim(1000);
		// The failed 305 is still logged, and the claim succeeds without it.
		assertEquals("[ioctl 301, ioctl 301, ioctl 305 fiscalNotify=1 printMode=1]", record(printer).toString());
		close(printer);
	}

	@Test
	public void fiscalModeIsSetAroundTheTransfer() throws Exception {
		// The empty script lets the claim and the enable run with no failures.
		POSPrinterService printer = open("");
		printer.claim(1000);
		printer.setDeviceEnabled(true);
		// The user's next input goes to a new device.
		input("fail 305 12\nfail 4903 12\nfail 302 12\n");
		((POSPrinter3FImp) printer.getDeviceServiceImp()).posDevice = new com.ibm.poss.PrinterDevice();
		// The mode switch fails: nothing is written. Then the write goes; the failed 4903 is dropped.
		expect(JPOS_E_FAILURE, () -> printer.directIO(19, new int[] { 1 }, new byte[] { 1 }));
		// The first directIO used up the failing 305, so this one switches modes, writes, restores
		// mode 1 and ends with 4903, whose failure is not reported.
		printer.directIO(19, new int[] { 1 }, new byte[] { 2 });
		assertEquals("[ioctl 305 printMode=4, ioctl 305 printMode=4, write 02, ioctl 305 printMode=1, ioctl 4903]",
				record(printer).toString());
		// A failed information query fails.
		expect(JPOS_E_FAILURE, () -> printer.directIO(19, new int[] { 3 }, new FiscalPrinterInformation()));
		// Subcommand 5 is unknown, the command array must hold exactly one int, and the object may
		// not be null; each of these gives JPOS_E_ILLEGAL.
		expect(JPOS_E_ILLEGAL, () -> printer.directIO(19, new int[] { 5 }, new byte[1]));
		expect(JPOS_E_ILLEGAL, () -> printer.directIO(19, new int[] { 1, 2 }, new byte[1]));
		expect(JPOS_E_ILLEGAL, () -> printer.directIO(19, new int[] { 1 }, null));
		close(printer);
	}
}
