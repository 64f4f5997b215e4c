package com.ibm.jpos.services;

import jpos.JposException;
import jpos.POSKeyboardConst;

/**
 * POS keyboard state. The POS keyboard implementation sets the key data of each DataEvent here
 * just before the event is delivered.
 */
public class POSKeyboardServiceState extends DeviceServiceState {

	/** Disable the device after each DataEvent is queued (default false). */
	private boolean autoDisable = false;

	/** The keyboard reports key releases. */
	private boolean capKeyUp = false;

	/** KBD_ET_DOWN or KBD_ET_DOWN_UP: the key events that give DataEvents (default KBD_ET_DOWN). */
	private int eventTypes = POSKeyboardConst.KBD_ET_DOWN;

	/** The POS key code of the last DataEvent delivered. */
	private int posKeyData = 0;

	/** KBD_KET_KEYDOWN or KBD_KET_KEYUP: the kind of the last DataEvent delivered. */
	private int posKeyEventType = 0;

	/**
	 * Written to DeviceServiceVersion each time initProperties runs.
	 */
	private static final int POSKEYBOARD_SERVICE_VERSION = 1005134;

	POSKeyboardServiceState() {
	}

	// ---------------------------------------------------------------

	public synchronized boolean getAutoDisable() {
		return autoDisable;
	}

	public synchronized boolean getCapKeyUp() {
		return capKeyUp;
	}

	public synchronized int getEventTypes() {
		return eventTypes;
	}

	public synchronized int getPOSKeyData() {
		return posKeyData;
	}

	public synchronized int getPOSKeyEventType() {
		return posKeyEventType;
	}

	// ---------------------------------------------------------------

	synchronized void setAutoDisable(boolean flag) {
		autoDisable = flag;
	}

	/**
	 * Public, so the implementation can report what its keyboard offers.
	 */
	public synchronized void setCapKeyUp(boolean flag) {
		capKeyUp = flag;
	}

	synchronized void setEventTypes(int types) {
		eventTypes = types;
	}

	/**
	 * Public, so the implementation can set the key of the DataEvent it is about to deliver.
	 */
	public synchronized void setPOSKeyData(int keyData, int keyEventType) {
		posKeyData = keyData;
		posKeyEventType = keyEventType;
	}

	synchronized void initProperties() throws JposException {
		super.initProperties();

		setDeviceServiceVersion(POSKEYBOARD_SERVICE_VERSION);

		setAutoDisable(false);
		setEventTypes(POSKeyboardConst.KBD_ET_DOWN);
		setPOSKeyData(0, 0);
	}
}
