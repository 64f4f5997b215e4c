/*
 * Checks the rules the service base enforces by running ToneIndicatorDeviceService over QuietImp,
 * whose methods do nothing, so every exception and event seen comes from the base. One test drives
 * two services sharing one logical name through open, claim, enable, argument checks and close.
 * Another drives an EventQueueManager directly with a DeviceServiceState to see how freezing,
 * DataEventEnabled and the clear methods hold or drop queued events. The last checks
 * BooleanMonitor timeouts. Recorder and hex are public and are reused by the other device tests.
 */
package com.ibm.jpos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

import com.ibm.jpos.util.BooleanMonitor;
import com.ibm.jpos.util.JposEventContainer;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.simple.SimpleEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * The rules of the service base: open, claim and enable checks, argument checks,
 * descriptions, event delivery and monitor timeouts.
 */
public class DeviceServiceRulesTest implements JposConst {

	/** An Imp that does nothing, so the rules of the base are seen alone. */
	public static class QuietImp implements ToneIndicatorServiceImp {
		/**
		 * Returns a fresh QuietImp and ignores the DeviceServiceAbstraction it is given.
		 */
		public static ServiceInstanceImp createImp(DeviceServiceAbstraction dsa) { return new QuietImp(); }
		public void open(String name, EventCallbacks cb) {}
		public void close() {}
		public void claim(int timeout) {}
		public void release() {}
		public void checkHealth(int level) {}
		public void directIO(int command, int[] data, Object object) {}
		public void setDeviceEnabled(boolean flag) {}
		public void setFreezeEvents(boolean flag) {}
		public void setPowerNotify(int notify) {}
		public void deleteImp() {}
		public void setAsyncMode(boolean flag) {}
		public void setInterToneWait(int wait) {}
		public void setTone1Duration(int v) {}
		public void setTone1Pitch(int v) {}
		public void setTone1Volume(int v) {}
		public void setTone2Duration(int v) {}
		public void setTone2Pitch(int v) {}
		public void setTone2Volume(int v) {}
		public void clearOutput() {}
		public void sound(int cycles, int wait) {}
		public void soundImmediate() {}
	}

	/** Records the events delivered to the application, with a control as their source. */
	public static class Recorder implements EventCallbacks {
		/**
		 * A Vector, so tests may read it from their own thread while the event thread adds to it.
		 */
		public final Vector<JposEvent> events = new Vector<JposEvent>();
		/**
		 * notifyAll wakes any thread blocked in await, which waits on this same recorder.
		 */
		public synchronized void fireDataEvent(DataEvent e) { events.add(e); notifyAll(); }
		public synchronized void fireDirectIOEvent(DirectIOEvent e) { events.add(e); notifyAll(); }
		public synchronized void fireErrorEvent(ErrorEvent e) { events.add(e); notifyAll(); }
		public synchronized void fireOutputCompleteEvent(OutputCompleteEvent e) { events.add(e); notifyAll(); }
		public synchronized void fireStatusUpdateEvent(StatusUpdateEvent e) { events.add(e); notifyAll(); }
		public BaseControl getEventSource() {
			// The proxy returns null for every method called on it.
			return (BaseControl) java.lang.reflect.Proxy.newProxyInstance(BaseControl.class.getClassLoader(),
					new Class[] { BaseControl.class }, (proxy, method, args) -> null);
		}
		/** Waits up to 5 s for the n-th event and returns it. */
		public synchronized JposEvent await(int n) throws InterruptedException {
			// The 5 s deadline bounds the whole wait; wait(100) releases the monitor so the fire
			// methods can add events, and rechecks at least every 100 ms.
			long end = System.currentTimeMillis() + 5000;
			while (events.size() < n && System.currentTimeMillis() < end)
				wait(100);
			// A missing event fails with this message instead of an index error below.
			assertTrue("event " + n + " arrived", events.size() >= n);
			// n counts from 1, so await(1) returns the first event recorded.
			return events.get(n - 1);
		}
	}

	/** The bytes in hex, as the stand-in's record is compared. */
	public static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes)
			s.append(String.format("%02X", b & 0xFF));
		return s.toString();
	}

	/**
	 * Every service gets the logical name Rules.Tone, so services made here contend for one claim;
	 * a null prefix leaves resourceKeyPrefix out.
	 */
	private static ToneIndicatorService create(String prefix) throws JposException {
		SimpleEntry entry = new SimpleEntry((jpos.config.JposRegPopulator) null);
		entry.addProperty("logicalName", "Rules.Tone");
		entry.addProperty("serviceClass", ToneIndicatorDeviceService.class.getName());
		entry.addProperty("impClass", QuietImp.class.getName());
		entry.addProperty("productName", "Quiet tone");
		if (prefix != null)
			entry.addProperty("resourceKeyPrefix", prefix);
		// The test casts the result to ToneIndicatorService.
		return (ToneIndicatorService) new ServiceInstanceFactory().createInstance("Rules.Tone", entry);
	}

	/**
	 * Takes a Runnable built by jpos, which wraps the JposException in a RuntimeException; the
	 * cause is unwrapped to compare the code. A RuntimeException of any other cause throws
	 * ClassCastException.
	 */
	private static void expect(int code, Runnable call) {
		try {
			call.run();
			fail("expected JposException " + code);
		} catch (RuntimeException e) {
			assertEquals(code, ((JposException) e.getCause()).getErrorCode());
		}
	}

	private interface JposCall { void run() throws JposException; }

	/**
	 * Adapts a call that throws the checked JposException to a Runnable for expect.
	 */
	private static Runnable jpos(JposCall call) {
		return () -> {
			try {
				call.run();
			} catch (JposException e) {
				throw new RuntimeException(e);
			}
		};
	}

	@Test
	public void openClaimEnableAndArgumentChecks() throws Exception {
		ToneIndicatorService first = create("IBMSSTTONEINDICATOR_JCOMM");
		ToneIndicatorService second = create(null);
		// Before open even a property getter throws CLOSED.
		expect(JPOS_E_CLOSED, jpos(() -> first.getDeviceEnabled()));
		first.open("Rules.Tone", new Recorder());
		second.open("Rules.Tone", new Recorder());
		// A second open on an instance that is already open is ILLEGAL.
		expect(JPOS_E_ILLEGAL, jpos(() -> first.open("Rules.Tone", new Recorder())));
		// The description comes from the resource keys selected by the prefix; the second service,
		// without a prefix, reports its productName as the physical device name.
		assertTrue(first.getDeviceServiceDescription().startsWith("IBM SST Printer Tone Indicator - RS232Connect"));
		assertEquals("Quiet tone", second.getPhysicalDeviceName());
		// Tone1Volume defaults to 100 right after open.
		assertEquals(100, first.getTone1Volume());
		expect(JPOS_E_DISABLED, jpos(() -> first.sound(1, 0)));
		// Enabling is accepted here before claim, from both services.
		first.setDeviceEnabled(true);
		second.setDeviceEnabled(true);
		first.claim(0);
		// claim(0) does not wait, so it times out at once while the first service holds the claim.
		expect(JPOS_E_TIMEOUT, jpos(() -> second.claim(0)));
		// Output calls from the unclaimed service fail with CLAIMED.
		expect(JPOS_E_CLAIMED, jpos(() -> second.sound(1, 0)));
		expect(JPOS_E_CLAIMED, jpos(() -> second.clearOutput()));
		// Releasing without holding the claim is ILLEGAL.
		expect(JPOS_E_ILLEGAL, jpos(() -> second.release()));
		// A cycle count of 0 or -2 and a negative wait are refused, while JPOS_FOREVER cycles are
		// accepted below.
		expect(JPOS_E_ILLEGAL, jpos(() -> first.sound(0, 0)));
		expect(JPOS_E_ILLEGAL, jpos(() -> first.sound(-2, 0)));
		expect(JPOS_E_ILLEGAL, jpos(() -> first.sound(1, -1)));
		// Health level 4 is outside the accepted levels.
		expect(JPOS_E_ILLEGAL, jpos(() -> first.checkHealth(4)));
		expect(JPOS_E_ILLEGAL, jpos(() -> first.setInterToneWait(-1)));
		first.sound(JPOS_FOREVER, 0);
		first.release();
		// release leaves DeviceEnabled set.
		assertTrue(first.getDeviceEnabled());
		// Succeeds at once because the first service has released the claim.
		second.claim(JPOS_FOREVER);
		assertTrue(second.getClaimed());
		first.close();
		second.close();
		// After close the getters throw CLOSED again.
		expect(JPOS_E_CLOSED, jpos(() -> second.getClaimed()));
		// The instance can be reopened, and claim(0) succeeds because closing the second service
		// gave up its claim.
		first.open("Rules.Tone", new Recorder());
		first.claim(0);
		first.close();
	}

	/** A container that records what the queue did with it. */
	static class Container implements JposEventContainer {
		final JposEvent event;
		/**
		 * prepared counts prepareToFire calls and done counts doneFiring calls, so a test sees
		 * whether a dropped event was ever prepared.
		 */
		int prepared, done;
		Container(JposEvent event) { this.event = event; }
		public JposEvent getJposEvent() { return event; }
		public void prepareToFire() { prepared++; }
		/**
		 * Synchronized with notifyAll so a thread can wait on the container until the queue is
		 * done with it.
		 */
		public synchronized void doneFiring() { done++; notifyAll(); }
	}

	private static void settle() throws InterruptedException {
		// Gives the queue's thread time to deliver whatever it is allowed to deliver.
		Thread.sleep(300);
	}

	@Test
	public void eventsWaitForFreezeAndDataEventEnabled() throws Exception {
		DeviceServiceState state = new DeviceServiceState();
		Recorder app = new Recorder();
		EventQueueManager queue = new EventQueueManager(state, app);
		Object src = "source";
		// Freezing before posting holds every event in the queue.
		state.setFreezeEvents(true);
		DataEvent data = new DataEvent(src, 1);
		queue.postEvent(data);
		queue.postEvent(new StatusUpdateEvent(src, 2));
		Container input = new Container(new ErrorEvent(src, JPOS_E_FAILURE, 0, JPOS_EL_INPUT, JPOS_ER_RETRY));
		queue.postEvent(input);
		settle();
		assertTrue(app.events.isEmpty());
		// The held DataEvent already counts in getDataCount while it waits.
		assertEquals(1, queue.getDataCount());
		state.setFreezeEvents(false);
		settle();
		// Unfreezing delivers only the StatusUpdateEvent; the DataEvent and the input ErrorEvent
		// stay queued while DataEventEnabled is false.
		assertEquals(1, app.events.size());
		assertTrue(app.events.get(0) instanceof StatusUpdateEvent);
		// Enabling data events delivers the DataEvent, and delivery sets DataEventEnabled back to
		// false, so the input ErrorEvent is still held.
		state.setDataEventEnabled(true);
		settle();
		assertEquals(2, app.events.size());
		assertEquals(data, app.events.get(1));
		assertFalse(state.getDataEventEnabled());
		// clearInput drops the held input error: its response becomes CLEAR and doneFiring runs
		// once without any prepareToFire.
		queue.clearInput();
		assertEquals(JPOS_ER_CLEAR, ((ErrorEvent) input.event).getErrorResponse());
		assertEquals(0, input.prepared);
		assertEquals(1, input.done);
		// Frozen again so the output error and the OutputCompleteEvent stay queued.
		state.setFreezeEvents(true);
		Container output = new Container(new ErrorEvent(src, JPOS_E_FAILURE, 0, JPOS_EL_OUTPUT, JPOS_ER_RETRY));
		queue.postEvent(output);
		queue.postEvent(new OutputCompleteEvent(src, 7));
		// Drops only the error event; the OutputCompleteEvent survives and becomes the third event
		// delivered.
		queue.removeAllErrorEvent();
		assertEquals(JPOS_ER_CLEAR, ((ErrorEvent) output.event).getErrorResponse());
		assertEquals(1, output.done);
		state.setFreezeEvents(false);
		settle();
		assertEquals(3, app.events.size());
		assertTrue(app.events.get(2) instanceof OutputCompleteEvent);
		// Stops the queue's thread.
		queue.stop();
	}

	@Test
	public void monitorWaitsTimeOut() throws Exception {
		BooleanMonitor monitor = new BooleanMonitor(false);
		long start = System.currentTimeMillis();
		try {
			// Times out with TIMEOUT; the check below allows 10 ms of timer slack under the 200
			// ms.
			monitor.waitForTrue(200);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_TIMEOUT, e.getErrorCode());
		}
		assertTrue(System.currentTimeMillis() - start >= 190);
		// Returns at once because the monitor is already false, even with a timeout of 0.
		monitor.waitForFalse(0);
		// forceTimeout ends a JPOS_FOREVER wait with TIMEOUT instead of leaving it blocked.
		Thread waker = new Thread(() -> { sleep(100); monitor.forceTimeout(); });
		waker.start();
		try {
			monitor.waitFor(true, JPOS_FOREVER);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_TIMEOUT, e.getErrorCode());
		}
		// set(true) ends the same kind of wait normally.
		new Thread(() -> { sleep(100); monitor.set(true); }).start();
		monitor.waitForTrue(JPOS_FOREVER);
		assertTrue(monitor.isTrue());
	}

	/**
	 * Swallows InterruptedException so the lambdas above need no try block.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
