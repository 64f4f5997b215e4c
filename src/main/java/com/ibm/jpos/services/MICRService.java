package com.ibm.jpos.services;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MICRService15;

/**
 * MICR service implementation using polymorphism. The polymorphic methods (IMP)
 * for this service are defined in the <code>MICRServiceImp</code> object. The
 * MICR is an exclusive-use input device.
 *
 * @see MICRServiceImp
 */
public class MICRService extends DeviceService implements MICRService15 {
	/**
	 * Device Category.
	 *
	 * @see DeviceService#getDeviceCategory
	 */
	public static final String MICR_DEVCAT = "com.ibm.jpos.services.MICRService";

	/**
	 * MICR service constructor. The implementation is created when the service is
	 * opened.
	 */
	public MICRService() {
		super(null);
		setDeviceServiceState(new MICRServiceState());
	}

	/**
	 * @return <i>false</i>: the device cannot print validation data.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getCapValidationDevice() throws JposException {
		MICRServiceState lstate = getMICRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCapValidationDevice();
		}
	}

	/**
	 * @return <i>true</i> if the device is disabled after each data event.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getAutoDisable() throws JposException {
		MICRServiceState lstate = getMICRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getAutoDisable();
		}
	}

	/**
	 * Sets AutoDisable.
	 */
	public synchronized void setAutoDisable(boolean flag) throws JposException {
		MICRServiceState lstate = getMICRServiceState();
		lstate.isOpen();

		// Set hardware
		getMICRServiceImp().setAutoDisable(flag);

		// Set state
		lstate.setAutoDisable(flag);
	}

	/**
	 * @return <i>true</i> if a data event can be delivered.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getDataEventEnabled() throws JposException {
		MICRServiceState lstate = getMICRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getDataEventEnabled();
		}
	}

	/**
	 * Sets DataEventEnabled. Queued data events are delivered once it is set.
	 */
	public synchronized void setDataEventEnabled(boolean flag) throws JposException {
		MICRServiceState lstate = getMICRServiceState();
		lstate.isOpen();

		// Set hardware
		getMICRServiceImp().setDataEventEnabled(flag);

		// Set state
		lstate.setDataEventEnabled(flag);
	}

	/**
	 * @return The number of data events queued.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getDataCount() throws JposException {
		getMICRServiceState().isOpen();
		return getEventQueueManager().getDataCount();
	}

	/**
	 * @return The account number of the last check read.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getAccountNumber() throws JposException {
		MICRServiceState lstate = getMICRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getAccountNumber();
		}
	}

	/**
	 * @return The amount of the last check read.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getAmount() throws JposException {
		MICRServiceState lstate = getMICRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getAmount();
		}
	}

	/**
	 * @return The bank number of the last check read.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getBankNumber() throws JposException {
		MICRServiceState lstate = getMICRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getBankNumber();
		}
	}

	/**
	 * @return The check type (MICR_CT_*) of the last check read.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getCheckType() throws JposException {
		MICRServiceState lstate = getMICRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCheckType();
		}
	}

	/**
	 * @return The country code (MICR_CC_*) of the last check read.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getCountryCode() throws JposException {
		MICRServiceState lstate = getMICRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCountryCode();
		}
	}

	/**
	 * @return The extended processing code of the last check read.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getEPC() throws JposException {
		MICRServiceState lstate = getMICRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getEPC();
		}
	}

	/**
	 * @return The MICR line of the last check read.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getRawData() throws JposException {
		MICRServiceState lstate = getMICRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getRawData();
		}
	}

	/**
	 * @return The serial number of the last check read.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getSerialNumber() throws JposException {
		MICRServiceState lstate = getMICRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getSerialNumber();
		}
	}

	/**
	 * @return The transit number of the last check read.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getTransitNumber() throws JposException {
		MICRServiceState lstate = getMICRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTransitNumber();
		}
	}

	// ---------------------------------------------------------------

	/**
	 * Waits up to <i>timeout</i> milliseconds for a check to be inserted.
	 *
	 * @throws JposException
	 *             ILLEGAL: timeout below JPOS_FOREVER.<br>
	 *             Also thrown if the device is not open, claimed and enabled.
	 */
	public synchronized void beginInsertion(int timeout) throws JposException {
		checkTimeoutArg(timeout);
		getMICRServiceState().isOpenClaimEnable();

		getMICRServiceImp().beginInsertion(timeout);
	}

	/**
	 * Ends the insertion mode; the check is read and its data event queued.
	 *
	 * @throws JposException
	 *             If the device is not open, claimed and enabled.
	 */
	public synchronized void endInsertion() throws JposException {
		getMICRServiceState().isOpenClaimEnable();

		getMICRServiceImp().endInsertion();
	}

	/**
	 * Waits up to <i>timeout</i> milliseconds for the check to be removed.
	 *
	 * @throws JposException
	 *             ILLEGAL: timeout below JPOS_FOREVER.<br>
	 *             Also thrown if the device is not open, claimed and enabled.
	 */
	public synchronized void beginRemoval(int timeout) throws JposException {
		checkTimeoutArg(timeout);
		getMICRServiceState().isOpenClaimEnable();

		getMICRServiceImp().beginRemoval(timeout);
	}

	/**
	 * Ends the removal mode.
	 *
	 * @throws JposException
	 *             If the device is not open, claimed and enabled.
	 */
	public synchronized void endRemoval() throws JposException {
		getMICRServiceState().isOpenClaimEnable();

		getMICRServiceImp().endRemoval();
	}

	/**
	 * Removes the queued data and input error events.
	 *
	 * @throws JposException
	 *             If the device is not open and claimed.
	 */
	public synchronized void clearInput() throws JposException {
		MICRServiceState lstate = getMICRServiceState();
		lstate.isOpen();
		lstate.isClaim();

		getMICRServiceImp().clearInput();
		getEventQueueManager().clearInput();
	}

	// ---------------------------------------------------------------

	/*
	 * Checks a timeout passed by the application; valid values are
	 * JPOS_FOREVER (-1) or any value not negative.
	 */
	protected void checkTimeoutArg(int timeout) throws JposException {
		if (timeout < JposConst.JPOS_FOREVER)
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	/*
	 * @return micrState for this object.
	 */
	protected MICRServiceState getMICRServiceState() {
		return (MICRServiceState) getDeviceServiceState();
	}

	/*
	 * @return micrImp
	 */
	protected MICRServiceImp getMICRServiceImp() {
		return (MICRServiceImp) getDeviceServiceImp();
	}

	/**
	 * Return the device category of this service.
	 *
	 * @return Device category as Read-only string.
	 */
	public final String getDeviceCategory() {
		return MICR_DEVCAT;
	}
}
