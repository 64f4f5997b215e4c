package com.ibm.jpos.util;

import jpos.events.JposEvent;

/**
 * An event that is told when it is fired. The EventQueueManager calls prepareToFire() just before
 * the event is handed to the application, and doneFiring() after the application's listener returns.
 */
public interface JposEventContainer {

	/**
	 * Returns the event to fire.
	 */
	JposEvent getJposEvent();

	/**
	 * Called just before the event is fired (e.g. to copy its data into the properties).
	 */
	void prepareToFire();

	/**
	 * Called after the listener has returned, or when the event is dropped from the queue.
	 */
	void doneFiring();
}
