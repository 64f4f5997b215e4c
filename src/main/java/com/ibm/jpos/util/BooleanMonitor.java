package com.ibm.jpos.util;

import jpos.JposConst;
import jpos.JposException;

/**
 * A boolean that threads can wait for. set() wakes the waiters; a wait that does not see the
 * wanted value in time throws JposException(JPOS_E_TIMEOUT). forceTimeout() makes every wait
 * in progress throw the timeout at once, without changing the value; later waits are unaffected.
 */
public class BooleanMonitor {

	private boolean value;

	/** Counts forceTimeout calls; a waiter that sees it change gives up. */
	private int generation = 0;

	public BooleanMonitor(boolean value) {
		this.value = value;
	}

	public synchronized void set(boolean value) {
		this.value = value;
		notifyAll();
	}

	public synchronized boolean is(boolean value) {
		return this.value == value;
	}

	public boolean isTrue() {
		return is(true);
	}

	public boolean isFalse() {
		return is(false);
	}

	/**
	 * Makes every wait in progress throw JPOS_E_TIMEOUT.
	 */
	public synchronized void forceTimeout() {
		generation++;
		notifyAll();
	}

	/**
	 * Returns once the value equals the wanted one. Waits at most timeout milliseconds,
	 * without limit for JPOS_FOREVER.
	 *
	 * @throws JposException JPOS_E_TIMEOUT when the time runs out or forceTimeout is called,
	 *         JPOS_E_FAILURE when the thread is interrupted
	 */
	public synchronized void waitFor(boolean value, int timeout) throws JposException {
		int startGeneration = generation;
		long deadline = System.nanoTime() + timeout * 1000000L;
		try {
			while (this.value != value) {
				if (generation != startGeneration)
					throw new JposException(JposConst.JPOS_E_TIMEOUT, "JPOS_E_TIMEOUT: wait ended by forceTimeout");
				if (timeout == JposConst.JPOS_FOREVER) {
					wait();
				} else {
					long left = (deadline - System.nanoTime()) / 1000000L;
					if (left <= 0)
						throw new JposException(JposConst.JPOS_E_TIMEOUT, "JPOS_E_TIMEOUT: timed out after "
								+ timeout + " ms");
					wait(left);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new JposException(JposConst.JPOS_E_FAILURE, "JPOS_E_FAILURE: wait interrupted", e);
		}
	}

	public void waitForTrue(int timeout) throws JposException {
		waitFor(true, timeout);
	}

	public void waitForFalse(int timeout) throws JposException {
		waitFor(false, timeout);
	}
}
