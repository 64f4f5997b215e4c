package com.ibm.jpos.services;

import jpos.JposException;

/**
 * The polymorphic methods of the cash drawer service, implemented by the device specific
 * cash drawer implementations.
 *
 * @see CashDrawerService
 */
public interface CashDrawerServiceImp extends DeviceServiceImp {

	/** Opens the drawer. */
	public void openDrawer() throws JposException;

	/** Called before the service waits for the drawer to be closed. */
	public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration,
			int beepDelay) throws JposException;

	/** Sounds one beep, then waits <i>delay</i> milliseconds. */
	public void beep(int frequency, int duration, int delay) throws JposException;

	/** The time, in milliseconds, between two checks of the drawer while waiting for it to close. */
	public int getWaitDrawerCloseWaitTime() throws JposException;
}
