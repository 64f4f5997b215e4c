/*
 * Checks PrinterCommunicationsManager with a PrinterOutput that takes 30 ms a line, records
 * station:data1, counts setIdle calls and throws JPOS_E_FAILURE while failing is set. An
 * EventCallbacks proxy keeps only the OutputIDs of OutputCompleteEvents. addAndWait models a
 * synchronous caller, waiting on the data's printlineSyncMode array until the manager marks the
 * station done. The tests cover order and signalling, transaction mode and sideways rotation
 * holding data back, and OutputCompleteEvents together with clearOutput.
 */
package com.ibm.jpos.services.ibmprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.DeviceServiceState;
import com.ibm.jpos.services.EventQueueManager;
import com.ibm.jpos.services.POSPrinterServiceState;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.OutputCompleteEvent;
import jpos.services.EventCallbacks;

/**
 * The print queue of the comm API printer: order and printlineSyncMode, transactions, sideways
 * printing, OutputIDs, idle and clearOutput.
 */
public class PrinterCommunicationsManagerTest implements JposConst, POSPrinterConst {

	/** What was printed, the events, the setIdle calls */
	Vector printed = new Vector();
	Vector events = new Vector();
	int idles = 0;
	/**
	 * While true, every printLine throws, so synchronous callers are never signalled.
	 */
	boolean failing = false;
	POSPrinterServiceState state;
	PrinterCommunicationsManager manager;

	void start() throws Exception {
		state = PrintDataCompilerTest.state();
		EventCallbacks callbacks = (EventCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { EventCallbacks.class }, (proxy, m, args) -> {
					// Every call other than getEventSource is taken to carry an
					// OutputCompleteEvent; the events list holds only Integer OutputIDs.
					if (!m.getName().equals("getEventSource"))
						events.addElement(Integer.valueOf(((OutputCompleteEvent) args[0]).getOutputID()));
					return null;
				});
		final EventQueueManager queue = new EventQueueManager(state, callbacks);
		// Gives the manager the shared state, an event queue over the proxy, and "source" as the
		// event source.
		DeviceServiceAbstraction dsa = new DeviceServiceAbstraction() {
			public DeviceServiceState getDeviceServiceState() { return state; }
			public EventQueueManager getEventQueueManager() { return queue; }
			public Object getEventSource() { return "source"; }
		};
		manager = new PrinterCommunicationsManager(dsa, new PrinterOutput() {
			public int printLine(int station, PrintData data) throws JposException {
				sleep(30);
				if (failing)
					throw new JposException(JPOS_E_FAILURE);
				printed.addElement(station + ":" + data.data1);
				return 0;
			}
			public void setIdle() { idles++; }
			public void write(String data, int code) {}
		});
	}

	static void sleep(int ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) {}
	}

	PrintData data(int station, String text, int rotation, boolean async, int outputID) {
		// Only station, OutputID, rotation, text and async vary between calls; the text becomes
		// data1, which printLine records.
		return new PrintData(station, outputID, PTR_BM_LEFT, 1, 0, rotation, 0, 0, 0, 1, text, "", false, async, 40, 0);
	}

	/** Adds the data as a synchronous caller does and returns whether it was signalled in time. */
	boolean addAndWait(PrintData data, int station) throws Exception {
		// The manager cannot notify before wait starts, because this thread holds the array's
		// monitor across addData; the flag check covers a signal already given. The wait is capped
		// at one second, and false means the station was not signalled.
		synchronized (data.printlineSyncMode) {
			manager.addData(data);
			if (!data.printlineSyncMode[station])
				data.printlineSyncMode.wait(1000);
			return data.printlineSyncMode[station];
		}
	}

	@Test
	public void dataIsPrintedInOrderAndSignalled() throws Exception {
		start();
		manager.addData(data(PTR_S_RECEIPT, "a", PTR_RP_NORMAL, false, 0));
		// Right after adding, the receipt has output pending and the state is busy while the first
		// line takes its 30 ms.
		assertTrue(manager.outputPending(PTR_S_RECEIPT));
		assertEquals(JPOS_S_BUSY, state.getState());
		// Receipt-slip data (station 6) is signalled for both the slip and the receipt once
		// printed.
		PrintData two = data(PTR_S_RECEIPT_SLIP, "b", PTR_RP_NORMAL, false, 0);
		assertTrue(addAndWait(two, PTR_S_SLIP));
		assertTrue(two.printlineSyncMode[PTR_S_RECEIPT]);
		assertEquals("[2:a, 6:b]", printed.toString());

		failing = true;
		// A failing printLine leaves the caller unsignalled after the one-second wait, yet the
		// manager empties its queue and calls setIdle.
		assertFalse(addAndWait(data(PTR_S_RECEIPT, "c", PTR_RP_NORMAL, false, 0), PTR_S_RECEIPT));
		sleep(100);
		assertFalse(manager.outputPending(PTR_S_RECEIPT));
		assertTrue(idles > 0);
	}

	@Test
	public void transactionAndSidewaysDataIsHeld() throws Exception {
		start();
		// Turning on transaction mode for the receipt also reports true for receipt-slip.
		manager.setTransactionMode(PTR_S_RECEIPT, true);
		assertTrue(manager.getTransactionMode(PTR_S_RECEIPT_SLIP));
		assertTrue(addAndWait(data(PTR_S_RECEIPT, "t1", PTR_RP_NORMAL, false, 0), PTR_S_RECEIPT));
		PrintData download = data(PTR_S_RECEIPT, "d", PTR_RP_NORMAL, false, 0);
		// With feedDir 16 this data prints at once despite the transaction, as [2:d] shows, while
		// t1 stays held.
		download.feedDir = 16;
		assertTrue(addAndWait(download, PTR_S_RECEIPT));
		// Left-90 slip data is held as well and switches the slip to sideways mode; its
		// synchronous caller is still signalled.
		assertTrue(addAndWait(data(PTR_S_SLIP, "s1", PTR_RP_LEFT90, false, 0), PTR_S_SLIP));
		assertTrue(manager.getRotateSidewaysMode(PTR_S_SLIP));
		assertEquals("[2:d]", printed.toString());
		assertFalse(manager.outputPending(PTR_S_RECEIPT));

		// Ending the transaction releases t1, and normal slip data s2 ends sideways mode, so s1
		// prints ahead of s2.
		manager.setTransactionMode(PTR_S_RECEIPT, false);
		assertTrue(addAndWait(data(PTR_S_SLIP, "s2", PTR_RP_NORMAL, false, 0), PTR_S_SLIP));
		assertFalse(manager.getRotateSidewaysMode(PTR_S_SLIP));
		assertEquals("[2:d, 2:t1, 4:s1, 4:s2]", printed.toString());
	}

	@Test
	public void asyncOutputCompletesOncePerOutputIDAndClearOutputDropsData() throws Exception {
		start();
		// OutputIDs 1, 2 and 2 again yield one event per OutputID, in order.
		manager.addData(data(PTR_S_RECEIPT, "a", PTR_RP_NORMAL, true, 1));
		manager.addData(data(PTR_S_RECEIPT, "b", PTR_RP_NORMAL, true, 2));
		manager.addData(data(PTR_S_RECEIPT, "c", PTR_RP_NORMAL, true, 2));
		sleep(300);
		assertEquals("[1, 2]", events.toString());

		manager.setTransactionMode(PTR_S_RECEIPT, true);
		// held is kept back by the transaction; x on the slip starts printing and y is added
		// behind it.
		manager.addData(data(PTR_S_RECEIPT, "held", PTR_RP_NORMAL, true, 3));
		manager.addData(data(PTR_S_SLIP, "x", PTR_RP_NORMAL, true, 4));
		sleep(10);
		// x is being printed: it finishes, without an event
		manager.addData(data(PTR_S_SLIP, "y", PTR_RP_NORMAL, true, 5));
		// clearOutput drops held and y and ends transaction mode, while x finishes without an
		// OutputCompleteEvent.
		manager.clearOutput();
		assertFalse(manager.getTransactionMode(PTR_S_RECEIPT));
		sleep(300);
		assertEquals("[2:a, 2:b, 2:c, 4:x]", printed.toString());
		assertEquals("[1, 2]", events.toString());
	}
}
