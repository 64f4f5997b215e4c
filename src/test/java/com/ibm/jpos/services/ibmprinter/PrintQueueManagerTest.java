/*
 * Drives PrintQueueManager through two dynamic proxies, one implementing PrintQueueManagerCallback
 * for the device side and one implementing EventCallbacks for the application. The device proxy
 * records each method name, minus its first seven characters, with the element's class. It sleeps
 * 20 ms so the queue is seen busy, and fails processPrintNormal while failures is above zero. The
 * application proxy records every event and answers each ErrorEvent with response, noting the
 * device state at that moment. The tests share these fields with the proxies, post elements, and
 * poll the POSPrinterServiceState until the queue is idle.
 */
package com.ibm.jpos.services.ibmprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;

import com.ibm.jpos.services.EventQueueManager;
import com.ibm.jpos.services.POSPrinterServiceState;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * The queue: order, synchronous and asynchronous requests, errors with retry and clear, state
 * and idle, posting rotation and transaction routing.
 */
public class PrintQueueManagerTest implements JposConst, POSPrinterConst {

	/** What the callback did and the events the application got */
	Vector calls = new Vector();
	Vector events = new Vector();
	/** how many more processPrintNormal calls fail, and the answer to an ErrorEvent */
	int failures = 0;
	/**
	 * JPOS_ER_RETRY makes a failed request run again; one test switches to JPOS_ER_CLEAR.
	 */
	int response = JPOS_ER_RETRY;
	/**
	 * The state seen while the ErrorEvent is delivered, which must be JPOS_S_ERROR.
	 */
	int stateInErrorEvent;
	POSPrinterServiceState state;
	PrintQueueManager queue;

	void start() throws Exception {
		// The compiler test's state, set idle before anything is posted.
		state = PrintDataCompilerTest.state();
		state.setState(JPOS_S_IDLE);
		InvocationHandler device = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				// Stripping the seven characters of process makes processPrintNormal record as
				// PrintNormal:PrintNormalData.
				calls.addElement(m.getName().substring(7) + ":" + ((PrintQueueElement) args[0]).getClass().getSimpleName());
				Thread.sleep(20);
				// failures counts down only on processPrintNormal calls, so with failures 1 the
				// first call fails and a retry succeeds. The fatal error level set on the element
				// shows up as the state's error level.
				if (m.getName().equals("processPrintNormal") && failures-- > 0) {
					((PrintQueueElement) args[0]).setErrorLevel(PTR_EL_FATAL);
					throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_COVER_OPEN);
				}
				return null;
			}
		};
		InvocationHandler application = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				// getEventSource answers with the handler itself; for every other call the first
				// argument is the event.
				if (m.getName().equals("getEventSource"))
					return this;
				if (args[0] instanceof ErrorEvent) {
					stateInErrorEvent = state.getState();
					((ErrorEvent) args[0]).setErrorResponse(response);
				}
				events.addElement(args[0]);
				return null;
			}
		};
		EventCallbacks callbacks = (EventCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { EventCallbacks.class }, application);
		queue = new PrintQueueManager(state, new EventQueueManager(state, callbacks), "source",
				(PrintQueueManagerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class[] { PrintQueueManagerCallback.class }, device));
	}

	PrintNormalData print(boolean async) {
		return new PrintNormalData(PTR_S_RECEIPT, "x", async, false);
	}

	void waitIdle() throws Exception {
		// Polls up to 200 times at 20 ms until the state is idle with at least one event, then
		// waits 100 ms more for late events such as the idle StatusUpdateEvent.
		for (int i = 0; i < 200 && (state.getState() != JPOS_S_IDLE || events.size() == 0); i++)
			Thread.sleep(20);
		Thread.sleep(100);
	}

	@Test
	public void asyncOutputCompletesInOrderAndFlagsIdle() throws Exception {
		start();
		queue.post(print(true));
		queue.post(new CutPaperData(100, true));
		// Each post takes the next OutputID, so two posts leave 2; the state is busy at once
		// because the first request is still in its 20 ms sleep.
		assertEquals(2, state.getOutputID());
		assertEquals(JPOS_S_BUSY, state.getState());
		// Set after posting; once the queue empties, a StatusUpdateEvent for idle must follow and
		// the flag must be reset.
		state.setFlagWhenIdle(true);
		waitIdle();
		assertEquals("[PrintNormal:PrintNormalData, CutPaper:CutPaperData]", calls.toString());
		assertEquals(1, ((OutputCompleteEvent) events.elementAt(0)).getOutputID());
		assertEquals(2, ((OutputCompleteEvent) events.elementAt(1)).getOutputID());
		assertEquals(PTR_SUE_IDLE, ((StatusUpdateEvent) events.elementAt(2)).getStatus());
		assertFalse(state.getFlagWhenIdle());
	}

	@Test
	public void asyncErrorIsRetriedOrCleared() throws Exception {
		start();
		failures = 1;
		queue.post(print(true));
		waitIdle();
		// With retry, the ErrorEvent carries the cover-open code, the output locus and the receipt
		// station, and the retried print then completes: two device calls in all.
		ErrorEvent error = (ErrorEvent) events.elementAt(0);
		assertEquals(JPOS_EPTR_COVER_OPEN, error.getErrorCodeExtended());
		assertEquals(JPOS_EL_OUTPUT, error.getErrorLocus());
		assertEquals(JPOS_S_ERROR, stateInErrorEvent);
		assertEquals(PTR_EL_FATAL, state.getErrorLevel());
		assertEquals(PTR_S_RECEIPT, state.getErrorStation());
		assertTrue(events.elementAt(1) instanceof OutputCompleteEvent);
		assertEquals(2, calls.size());

		failures = 1;
		// With JPOS_ER_CLEAR the failed print and the cut behind it are dropped, so only one more
		// call runs and its ErrorEvent is the only event.
		response = JPOS_ER_CLEAR;
		events.clear();
		queue.post(print(true));
		queue.post(new CutPaperData(100, true));
		waitIdle();
		assertEquals(3, calls.size());
		assertEquals(1, events.size());
	}

	@Test
	public void syncErrorIsThrown() throws Exception {
		start();
		failures = 1;
		try {
			// A synchronous post throws the device failure to the caller instead of raising an
			// ErrorEvent.
			queue.post(print(false));
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_EPTR_COVER_OPEN, e.getErrorCodeExtended());
		}
		// The queue still accepts work after a thrown error; the failed print plus this element
		// make two calls.
		queue.post(new EndRemovalData());
		assertEquals(2, calls.size());
	}

	@Test
	public void rotationAndTransactionAsPosted() throws Exception {
		start();
		queue.post(new RotatePrintData(PTR_S_SLIP, PTR_RP_LEFT90, true));
		// getPostingRotation reflects a posted rotation right away, an unknown station gives
		// normal rotation, and clearOutput resets it.
		assertEquals(PTR_RP_LEFT90, queue.getPostingRotation(PTR_S_SLIP));
		assertEquals(PTR_RP_NORMAL, queue.getPostingRotation(99));
		queue.clearOutput();
		assertEquals(PTR_RP_NORMAL, queue.getPostingRotation(PTR_S_SLIP));

		// A print between the transaction start and end reaches the device inside a
		// PrintNormalDataVector, three calls before the end, while the print posted afterwards
		// goes alone.
		queue.post(new TransactionPrintData(PTR_S_RECEIPT, PTR_TP_TRANSACTION, false));
		queue.post(print(false));
		queue.post(new TransactionPrintData(PTR_S_RECEIPT, PTR_TP_NORMAL, false));
		queue.post(print(false));
		assertEquals("PrintNormalDataVector:PrintNormalDataVector", calls.elementAt(calls.size() - 3));
		assertEquals("PrintNormal:PrintNormalData", calls.lastElement());
	}
}
