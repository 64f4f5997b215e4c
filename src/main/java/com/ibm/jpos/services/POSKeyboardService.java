package com.ibm.jpos.services;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSKeyboardConst;
import jpos.services.POSKeyboardService15;

/**
 * POS keyboard service implementation using polymorphism. The polymorphic methods (IMP) for this
 * service are defined in the <code>POSKeyboardServiceImp</code> object, which posts a DataEvent
 * for each key; the key is read from POSKeyData and POSKeyEventType while the event is delivered.
 *
 * @see POSKeyboardServiceImp
 */
public class POSKeyboardService extends DeviceService implements POSKeyboardService15 {
	/**
	 * Device Category.
	 *
	 * @see DeviceService#getDeviceCategory
	 */
	public static final String POSKEYBOARD_DEVCAT = "com.ibm.jpos.services.POSKeyboardService";

	/**
	 * POS keyboard service constructor. The implementation is created when the device is opened.
	 */
	public POSKeyboardService() {
		super(null);
		setDeviceServiceState(new POSKeyboardServiceState());
	}

	/**
	 * @return true if the keyboard reports key releases.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getCapKeyUp() throws JposException {
		POSKeyboardServiceState lstate = getPOSKeyboardServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCapKeyUp();
		}
	}

	/**
	 * @return true if the device is disabled after each DataEvent is queued.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getAutoDisable() throws JposException {
		POSKeyboardServiceState lstate = getPOSKeyboardServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getAutoDisable();
		}
	}

	public synchronized void setAutoDisable(boolean flag) throws JposException {
		POSKeyboardServiceState lstate = getPOSKeyboardServiceState();
		lstate.isOpen();

		lstate.setAutoDisable(flag);
	}

	/**
	 * @return the number of DataEvents queued.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getDataCount() throws JposException {
		getDeviceServiceState().isOpen();
		return getEventQueueManager().getDataCount();
	}

	public boolean getDataEventEnabled() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getDataEventEnabled();
		}
	}

	/**
	 * Queued DataEvents are delivered once this is true; each delivery sets it false again.
	 */
	public synchronized void setDataEventEnabled(boolean flag) throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		lstate.isOpen();

		lstate.setDataEventEnabled(flag);
	}

	/**
	 * @return KBD_ET_DOWN or KBD_ET_DOWN_UP.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getEventTypes() throws JposException {
		POSKeyboardServiceState lstate = getPOSKeyboardServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getEventTypes();
		}
	}

	/**
	 * Selects the key events that give DataEvents.
	 *
	 * @param types
	 *            KBD_ET_DOWN: key presses only;<br>
	 *            KBD_ET_DOWN_UP: presses and releases, if CapKeyUp is true.
	 * @throws JposException
	 *             ILLEGAL: any other value. Also thrown if the device is not open.
	 */
	public synchronized void setEventTypes(int types) throws JposException {
		POSKeyboardServiceState lstate = getPOSKeyboardServiceState();
		lstate.isOpen();

		if (types != POSKeyboardConst.KBD_ET_DOWN
				&& !(types == POSKeyboardConst.KBD_ET_DOWN_UP && lstate.getCapKeyUp()))
			throw new JposException(JposConst.JPOS_E_ILLEGAL);

		lstate.setEventTypes(types);
	}

	/**
	 * @return the POS key code of the DataEvent delivered last.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getPOSKeyData() throws JposException {
		POSKeyboardServiceState lstate = getPOSKeyboardServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getPOSKeyData();
		}
	}

	/**
	 * @return KBD_KET_KEYDOWN or KBD_KET_KEYUP for the DataEvent delivered last.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getPOSKeyEventType() throws JposException {
		POSKeyboardServiceState lstate = getPOSKeyboardServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getPOSKeyEventType();
		}
	}

	/**
	 * Removes the queued DataEvents and input ErrorEvents.
	 *
	 * @throws JposException
	 *             If the device is not open and claimed.
	 */
	public synchronized void clearInput() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		lstate.isOpen();
		lstate.isClaim();

		getEventQueueManager().clearInput();
	}

	// ---------------------------------------------------------------

	/*
	 * @return the POS keyboard state for this object.
	 */
	protected POSKeyboardServiceState getPOSKeyboardServiceState() {
		return (POSKeyboardServiceState) getDeviceServiceState();
	}

	/**
	 * Return the device category of this service.
	 *
	 * @return Device category as Read-only string.
	 */
	public final String getDeviceCategory() {
		return POSKEYBOARD_DEVCAT;
	}
}
