package com.ibm.jpos.services;

import jpos.JposException;
import jpos.services.CashDrawerService15;

/**
 * Cash drawer service implementation using polymorphism. The polymorphic
 * methods (IMP) for this service are defined in the
 * <code>CashDrawerServiceImp</code> object. The cash drawer is a sharable device.
 *
 * @see CashDrawerServiceImp
 */
public class CashDrawerService extends DeviceService implements CashDrawerService15 {
	/**
	 * Device Category.
	 *
	 * @see DeviceService#getDeviceCategory
	 */
	public static final String CASHDRAWER_DEVCAT = "com.ibm.jpos.services.CashDrawerService";

	/**
	 * Cash drawer service constructor. The implementation is created when the service is
	 * opened.
	 */
	public CashDrawerService() {
		super(null);
		setDeviceServiceState(new CashDrawerServiceState());
	}

	/**
	 * Enables and disables the device. The device is sharable, so no claim is needed.
	 *
	 * @throws JposException
	 *             If the device is not open or the implementation fails.
	 */
	public synchronized void setDeviceEnabled(boolean flag) throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		lstate.isOpen();

		// Set hardware
		getDeviceServiceImp().setDeviceEnabled(flag);

		// Set state
		lstate.setDeviceEnabled(flag);
	}

	/**
	 * Releases the device, which is handled as a sharable device.
	 */
	public synchronized void release() throws JposException {
		super.releaseSharable();
	}

	/**
	 * Checks the physical device.
	 *
	 * @throws JposException
	 *             If the device is not open and enabled or the level is illegal.
	 */
	public synchronized void checkHealth(int level) throws JposException {
		getDeviceServiceState().isOpenEnable();
		checkCheckHealthArg(level);
		getDeviceServiceImp().checkHealth(level);
	}

	/**
	 * @return <i>true</i>: the drawer can report its status.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getCapStatus() throws JposException {
		CashDrawerServiceState lstate = getCashDrawerServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCapStatus();
		}
	}

	/**
	 * @return <i>false</i>: the status of several drawers is not reported.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getCapStatusMultiDrawerDetect() throws JposException {
		CashDrawerServiceState lstate = getCashDrawerServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCapStatusMultiDrawerDetect();
		}
	}

	/**
	 * @return <i>true</i> if the drawer is open.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getDrawerOpened() throws JposException {
		CashDrawerServiceState lstate = getCashDrawerServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getDrawerOpened();
		}
	}

	/**
	 * Opens the drawer. The device must be open and enabled, and not claimed by
	 * another instance.
	 *
	 * @throws JposException
	 */
	public synchronized void openDrawer() throws JposException {
		getDeviceServiceState().isOpenEnable();
		checkClaimedService();

		getCashDrawerServiceImp().openDrawer();
	}

	/**
	 * Waits until the drawer is closed. Once the drawer has been open for
	 * <i>beepTimeout</i> milliseconds, a beep of <i>beepDuration</i> follows every
	 * <i>beepDelay</i> milliseconds until it is closed.
	 *
	 * @throws JposException
	 *             ILLEGAL: a negative argument.<br>
	 *             Also thrown if the device is not open and enabled.
	 */
	public synchronized void waitForDrawerClose(int beepTimeout, int beepFrequency,
			int beepDuration, int beepDelay) throws JposException {
		CashDrawerServiceState lstate = getCashDrawerServiceState();

		checkNegativeArg(beepTimeout);
		checkNegativeArg(beepFrequency);
		checkNegativeArg(beepDuration);
		checkNegativeArg(beepDelay);

		lstate.isOpenEnable();
		checkClaimedService();

		CashDrawerServiceImp imp = getCashDrawerServiceImp();
		imp.waitForDrawerClose(beepTimeout, beepFrequency, beepDuration, beepDelay);

		// The state follows the drawer status events of the device.
		long beepTime = System.currentTimeMillis() + beepTimeout;
		while (lstate.getDrawerOpened()) {
			if (System.currentTimeMillis() >= beepTime) {
				imp.beep(beepFrequency, beepDuration, beepDelay);
			} else {
				try {
					Thread.sleep(imp.getWaitDrawerCloseWaitTime());
				} catch (InterruptedException e) {
					// ignore exceptions
				}
			}
		}
	}

	// ---------------------------------------------------------------

	/*
	 * @return cashdrawerState for this object.
	 */
	protected CashDrawerServiceState getCashDrawerServiceState() {
		return (CashDrawerServiceState) getDeviceServiceState();
	}

	/*
	 * @return cashdrawerImp
	 */
	protected CashDrawerServiceImp getCashDrawerServiceImp() {
		return (CashDrawerServiceImp) getDeviceServiceImp();
	}

	/**
	 * Return the device category of this service.
	 *
	 * @return Device category as Read-only string.
	 */
	public final String getDeviceCategory() {
		return CASHDRAWER_DEVCAT;
	}
}
