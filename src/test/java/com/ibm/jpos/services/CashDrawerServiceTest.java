package com.ibm.jpos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import org.junit.After;
import org.junit.Test;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.simple.SimpleEntry;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.CashDrawerService15;
import standin.StandIn4610;

/**
 * The cash drawer of the 4610 printer, run against the 4610 stand-in: the job
 * through the loader, then the drawer number and the reversed drawer signal.
 */
public class CashDrawerServiceTest implements JposConst, CashDrawerConst {

	static {
		// Set in a static block so the property is in place before the first
		// JposServiceLoader.findService call made by this class.
		System.setProperty("jpos.config.populatorFile", "src/main/resources/jpos.xml");
	}

	/** The application: records the events, with a control as their source. */
	static class App extends DeviceServiceRulesTest.Recorder {
		/**
		 * Stays -1 until an ErrorEvent arrives, and is also -1 when no state was attached.
		 */
		int stateAtError = -1;
		/**
		 * Left null unless a test attaches the service's state after open, as MICRServiceTest
		 * does.
		 */
		DeviceServiceState state;
		public synchronized void fireErrorEvent(ErrorEvent e) {
			// Read before the event is recorded, so it is the state while the listener runs and a
			// test can check that the service was in the error state at delivery.
			stateAtError = state == null ? -1 : state.getState();
			super.fireErrorEvent(e);
		}
	}

	/**
	 * Throws ClassCastException when the awaited event is not a StatusUpdateEvent, which fails the
	 * test.
	 */
	static int sue(JposEvent e) {
		return ((StatusUpdateEvent) e).getStatus();
	}

	/** True if the host sent these bytes to the stand-in of the port. */
	static boolean sent(String port, int... bytes) {
		StringBuilder want = new StringBuilder();
		for (int b : bytes)
			want.append(String.format("%02X", b));
		// hex gives two characters per byte, so a real match starts at an even index and an odd
		// index would straddle two bytes. A missing sequence gives -1, and -1 % 2 is -1 in Java,
		// so the result is false.
		return DeviceServiceRulesTest.hex(StandIn4610.recorded(port)).indexOf(want.toString()) % 2 == 0;
	}

	/**
	 * fail throws AssertionError, which is not a JposException, so a call that succeeds is
	 * reported rather than caught.
	 */
	static void expect(int code, JposCall call) {
		try {
			call.run();
			fail("expected JposException " + code);
		} catch (JposException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	/**
	 * Lets lambdas throw the checked JposException.
	 */
	interface JposCall { void run() throws JposException; }

	/**
	 * Keeps one test's close delay from leaking into the next one.
	 */
	@After
	public void clearSettings() {
		System.clearProperty("standin.STANDIN4610.drawerCloseAfter");
	}

	@Test
	public void openDrawerThroughTheLoader() throws Exception {
		// Longer than the 300 ms beep delay passed to waitForDrawerClose, so the wait has to beep
		// before the drawer closes.
		System.setProperty("standin.STANDIN4610.drawerCloseAfter", "1000");
		JposServiceConnection connection = JposServiceLoader.findService("CashDrawer.4610");
		connection.connect();
		CashDrawerService15 drawer = (CashDrawerService15) connection.getService();
		App app = new App();
		drawer.open("CashDrawer.4610", app);
		try {
			drawer.claim(1000);
			// Claiming alone is not enough; openDrawer needs the device enabled.
			expect(JPOS_E_DISABLED, () -> drawer.openDrawer());
			drawer.setDeviceEnabled(true);
			assertTrue(drawer.getCapStatus());
			assertTrue(drawer.getPhysicalDeviceName().contains("4610 Cash Drawer"));
			assertFalse(drawer.getDrawerOpened());
			drawer.openDrawer();
			// The first event after openDrawer is DRAWEROPEN; the second, awaited after the wait,
			// is DRAWERCLOSED.
			assertEquals(CASH_SUE_DRAWEROPEN, sue(app.await(1)));
			assertTrue(drawer.getDrawerOpened());
			assertTrue(sent("STANDIN4610", 0x1B, 0x70, 0x00, 0x32, 0x32));
			// beeps after 300 ms until the stand-in closes the drawer
			drawer.waitForDrawerClose(300, 800, 50, 200);
			assertFalse(drawer.getDrawerOpened());
			assertEquals(CASH_SUE_DRAWERCLOSED, sue(app.await(2)));
		} finally {
			// Runs even when an assertion fails, so the port is released for the following tests.
			drawer.close();
			connection.disconnect();
		}
	}

	/**
	 * A null argument leaves its property out, so the service falls back to its default for it.
	 */
	private static CashDrawerService drawer(String number, String reversed) throws JposException {
		SimpleEntry entry = new SimpleEntry((jpos.config.JposRegPopulator) null);
		entry.addProperty("logicalName", "Rules.Drawer");
		entry.addProperty("serviceClass", CashDrawerService.class.getName());
		entry.addProperty("impClass", "com.ibm.jpos.services.jcomm.IBM4610CashDrawerImp");
		entry.addProperty("commComPort", "STANDIN4610");
		if (number != null)
			entry.addProperty("commDrawerNumber", number);
		if (reversed != null)
			entry.addProperty("commSignalsReversed", reversed);
		return (CashDrawerService) new ServiceInstanceFactory().createInstance("Rules.Drawer", entry);
	}

	@Test
	public void drawerNumberAndReversedSignal() throws Exception {
		System.setProperty("standin.STANDIN4610.drawerCloseAfter", "300");
		// drawer 2, reversed: a clear drawer bit means open
		CashDrawerService drawer = drawer("2", "true");
		App app = new App();
		drawer.open("Rules.Drawer", app);
		drawer.setDeviceEnabled(true);
		// With the signal reversed, the drawer reads as opened before openDrawer has been called.
		assertTrue(drawer.getDrawerOpened());
		drawer.openDrawer();
		// Because of the reversal the statuses arrive as DRAWERCLOSED then DRAWEROPEN, the
		// opposite of the order in openDrawerThroughTheLoader.
		assertEquals(CASH_SUE_DRAWERCLOSED, sue(app.await(1)));
		assertEquals(CASH_SUE_DRAWEROPEN, sue(app.await(2)));
		assertTrue(drawer.getDrawerOpened());
		// Drawer 2 shows as 0x01 in the third byte; drawer 1 gives 0x00, as checked below.
		assertTrue(sent("STANDIN4610", 0x1B, 0x70, 0x01, 0x32, 0x32));
		drawer.close();

		// without commDrawerNumber: drawer 1
		drawer = drawer(null, null);
		drawer.open("Rules.Drawer", new App());
		drawer.setDeviceEnabled(true);
		drawer.openDrawer();
		assertTrue(sent("STANDIN4610", 0x1B, 0x70, 0x00, 0x32, 0x32));
		drawer.close();

		CashDrawerService bad = drawer("3", null);
		// Drawer number 3 makes open fail with OFFLINE.
		expect(JPOS_E_OFFLINE, () -> bad.open("Rules.Drawer", new App()));
		// The negative beep timeout is refused with ILLEGAL even though this service never opened,
		// so the argument check comes before any state check.
		expect(JPOS_E_ILLEGAL, () -> bad.waitForDrawerClose(-1, 800, 50, 200));
		// each closed port's event thread has ended
		Thread.sleep(100);
		// Every live thread's stack is searched for a SerialPortEventManager$RunnableImpl frame;
		// the 100 ms sleep gives the threads of the closed ports time to end.
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement s : t.getStackTrace())
				assertFalse(s.getClassName().endsWith("SerialPortEventManager$RunnableImpl"));
	}
}
