package com.ibm.jpos.services;

import java.util.Vector;

import com.ibm.jpos.util.JposEventContainer;
import com.ibm.jpos.util.Tracer;

import jpos.JposConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * Queues the events of one open device service and delivers them to the
 * application's EventCallbacks on its own thread. All events are held while
 * FreezeEvents is set; DataEvents and input ErrorEvents are held while
 * DataEventEnabled is false, and delivering a DataEvent clears DataEventEnabled.
 * An entry is either a JposEvent or a JposEventContainer, whose
 * prepareToFire() and doneFiring() are called around the delivery of its event.
 */
public class EventQueueManager implements Runnable, JposConst {

	private static final String className = "EventQueueManager";

	/**
	 * How long the thread sleeps before it looks at the state again (ms).
	 */
	private static final int POLL_TIME = 50;

	private Vector queue = new Vector();

	private DeviceServiceState serviceState;

	private EventCallbacks eventCallbacks;

	private boolean running = true;

	/**
	 * Creates the queue of a device and starts its delivery thread.
	 *
	 * @param state
	 *            The state of the device (FreezeEvents, DataEventEnabled).
	 * @param callbacks
	 *            The application's callbacks.
	 */
	public EventQueueManager(DeviceServiceState state, EventCallbacks callbacks) {
		serviceState = state;
		eventCallbacks = callbacks;
		Thread thread = new Thread(this, className);
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void postEvent(JposEvent event) {
		queue.addElement(event);
		notifyAll();
	}

	public synchronized void postEvent(JposEventContainer container) {
		queue.addElement(container);
		notifyAll();
	}

	/**
	 * Drops every queued ErrorEvent. A dropped container is answered with
	 * JPOS_ER_CLEAR and told it is done, so whoever waits for the answer goes on.
	 */
	public void removeAllErrorEvent() {
		removeEvents(false);
	}

	/**
	 * Drops every queued DataEvent and input ErrorEvent.
	 */
	public void clearInput() {
		removeEvents(true);
	}

	/**
	 * @return the number of queued DataEvents.
	 */
	public synchronized int getDataCount() {
		int count = 0;
		for (int i = 0; i < queue.size(); i++)
			if (eventOf(queue.elementAt(i)) instanceof DataEvent)
				count++;
		return count;
	}

	/**
	 * Stops the delivery thread; events still queued are dropped.
	 */
	public synchronized void stop() {
		running = false;
		queue.removeAllElements();
		notifyAll();
	}

	private void removeEvents(boolean input) {
		Vector dropped = new Vector();
		synchronized (this) {
			for (int i = queue.size() - 1; i >= 0; i--) {
				JposEvent event = eventOf(queue.elementAt(i));
				if (input ? isInput(event) : event instanceof ErrorEvent) {
					dropped.addElement(queue.elementAt(i));
					queue.removeElementAt(i);
				}
			}
		}
		for (int i = dropped.size() - 1; i >= 0; i--) {
			Object entry = dropped.elementAt(i);
			if (entry instanceof JposEventContainer && eventOf(entry) instanceof ErrorEvent) {
				((ErrorEvent) eventOf(entry)).setErrorResponse(JPOS_ER_CLEAR);
				((JposEventContainer) entry).doneFiring();
			}
		}
	}

	private static JposEvent eventOf(Object entry) {
		return entry instanceof JposEventContainer ? ((JposEventContainer) entry).getJposEvent()
				: (JposEvent) entry;
	}

	private static boolean isInput(JposEvent event) {
		return event instanceof DataEvent
				|| (event instanceof ErrorEvent && ((ErrorEvent) event).getErrorLocus() != JPOS_EL_OUTPUT);
	}

	/**
	 * Takes the first entry that may be delivered now, or waits a while.
	 */
	private synchronized Object next() throws InterruptedException {
		if (!serviceState.getFreezeEvents()) {
			boolean dataEnabled = serviceState.getDataEventEnabled();
			for (int i = 0; i < queue.size(); i++) {
				Object entry = queue.elementAt(i);
				if (dataEnabled || !isInput(eventOf(entry))) {
					queue.removeElementAt(i);
					return entry;
				}
			}
		}
		wait(POLL_TIME);
		return null;
	}

	public void run() {
		while (running) {
			try {
				Object entry = next();
				if (entry != null)
					fire(entry);
			} catch (Throwable t) {
				Tracer.trace(1, className, "run()", "Event delivery failed: " + t);
			}
		}
	}

	private void fire(Object entry) {
		JposEventContainer container = entry instanceof JposEventContainer ? (JposEventContainer) entry : null;
		if (container != null)
			container.prepareToFire();
		JposEvent event = eventOf(entry);
		Tracer.trace(3, className, "fire()", event.getClass().getName());
		try {
			if (event instanceof DataEvent) {
				serviceState.setDataEventEnabled(false);
				eventCallbacks.fireDataEvent((DataEvent) event);
			} else if (event instanceof ErrorEvent)
				eventCallbacks.fireErrorEvent((ErrorEvent) event);
			else if (event instanceof StatusUpdateEvent)
				eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent) event);
			else if (event instanceof OutputCompleteEvent)
				eventCallbacks.fireOutputCompleteEvent((OutputCompleteEvent) event);
			else if (event instanceof DirectIOEvent)
				eventCallbacks.fireDirectIOEvent((DirectIOEvent) event);
		} finally {
			if (container != null)
				container.doneFiring();
		}
	}
}
