package com.ibm.jpos.services.poss;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.POSKeyboardServiceImp;
import com.ibm.jpos.services.POSKeyboardServiceState;
import com.ibm.jpos.services.ServiceInstanceImp;
import com.ibm.jpos.services.jcomm.CommApiImpFactory;
import com.ibm.jpos.util.JposEventContainer;
import com.ibm.jpos.util.Tracer;
import com.ibm.poss.PS2KeyboardListener;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSKeyboardConst;
import jpos.events.DataEvent;
import jpos.events.JposEvent;
import jpos.services.EventCallbacks;

/**
 * Base of the POS keyboard services of the point-of-sale subsystem. At open the key map file named
 * by the entry's keyMapFile property is made into kbdMap, and keyTable holds the system key codes it
 * maps: the keys the subclass hooks. Each hooked key is posted as a DataEvent; POSKeyData and
 * POSKeyEventType are set to its POS key code and kind just before the event is delivered.
 */
public abstract class POSSPOSKeyboardServiceImp implements POSKeyboardServiceImp, JposConst, POSKeyboardConst, PS2KeyboardListener {

	private final static String className = "POSSPOSKeyboardServiceImp";

	private DeviceServiceAbstraction dsAbstraction = null;

	protected POSKeyboardServiceState serviceState = null;

	/** The map from system key codes to POS key codes, made by makePOSKeyboardMap. */
	protected SystemPOSKeyboardMap kbdMap = null;

	/** The system key codes kbdMap holds. */
	protected int[] keyTable = null;

	protected POSSPOSKeyboardServiceImp(DeviceServiceAbstraction dsAbstraction) throws JposException {
		Tracer.trace(4, className, "POSSPOSKeyboardServiceImp()", "Entry");
		this.dsAbstraction = dsAbstraction;
		serviceState = (POSKeyboardServiceState) dsAbstraction.getDeviceServiceState();
		Tracer.trace(4, className, "POSSPOSKeyboardServiceImp()", "Exit");
	}

	public static ServiceInstanceImp createImp(DeviceServiceAbstraction absDS) throws JposException {
		return CommApiImpFactory.createImp(absDS);
	}

	/**
	 * Makes kbdMap from the key map file.
	 */
	protected abstract void makePOSKeyboardMap(String filename);

	/*
	 * Control Methods
	 */

	/**
	 * @throws JposException NOSERVICE The key map file cannot be read.
	 */
	public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {
		Tracer.trace(4, className, "open(\"" + logicalName + "\")", "Entry");
		try {
			makePOSKeyboardMap((String) serviceState.getJposEntryInfo().getPropertyValue("keyMapFile"));
		} catch (RuntimeException e) {
			throw new JposException(JPOS_E_NOSERVICE, "No key map: " + e.getMessage(), e);
		}
		keyTable = kbdMap.getSystemKeyCodes();
		// The subsystem's keyboards report releases as well as presses.
		serviceState.setCapKeyUp(true);
		Tracer.trace(4, className, "open()", "Exit");
	}

	public void close() throws JposException {
	}

	public void deleteImp() throws JposException {
	}

	public void claim(int timeout) throws JposException {
	}

	public void release() throws JposException {
	}

	/**
	 * The subclass hooks and unhooks the keyboard.
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
	}

	public void setFreezeEvents(boolean freeze) throws JposException {
	}

	public void setPowerNotify(int powerNotify) throws JposException {
	}

	public void directIO(int command, int[] data, Object object) throws JposException {
	}

	/**
	 * Internal and external checks succeed while the keyboard is hooked; interactive ones are not
	 * offered.
	 */
	public void checkHealth(int level) throws JposException {
		switch (level) {
			case JPOS_CH_INTERNAL:
				serviceState.setCheckHealthText("Internal HCheck: Successful");
				break;
			case JPOS_CH_EXTERNAL:
				serviceState.setCheckHealthText("External HCheck: Successful");
				break;
			default:
				serviceState.setCheckHealthText("");
				throw new JposException(JPOS_E_ILLEGAL);
		}
	}

	/**
	 * A hooked key: posts a DataEvent for a press, and for a release when EventTypes is
	 * KBD_ET_DOWN_UP. With AutoDisable the device is disabled after the event is queued.
	 */
	public void ps2KeyData(int keyCode, boolean keyDown) {
		Tracer.trace(4, className, "ps2KeyData(" + keyCode + ", " + keyDown + ")", "Entry");

		Integer posKeyCode = kbdMap.getPOSKeyCode(keyCode);
		if (posKeyCode == null || (!keyDown && serviceState.getEventTypes() != KBD_ET_DOWN_UP)) return;

		try {
			dsAbstraction.getEventQueueManager().postEvent(new KeyEventContainer(
					new DataEvent(dsAbstraction.getEventSource(), 0), posKeyCode.intValue(), keyDown ? KBD_KET_KEYDOWN : KBD_KET_KEYUP));
			if (serviceState.getAutoDisable()) {
				setDeviceEnabled(false);
				serviceState.setDeviceEnabled(false);
			}
		} catch (JposException e) {
			// The service is closing; the key is lost.
		}
		Tracer.trace(4, className, "ps2KeyData()", "Exit");
	}

	/**
	 * A key's DataEvent; the key data goes to the state as the event is delivered.
	 */
	private class KeyEventContainer implements JposEventContainer {
		private final DataEvent dataEvent;
		private final int posKeyCode;
		private final int keyEventType;

		KeyEventContainer(DataEvent dataEvent, int posKeyCode, int keyEventType) {
			this.dataEvent = dataEvent;
			this.posKeyCode = posKeyCode;
			this.keyEventType = keyEventType;
		}

		public JposEvent getJposEvent() {
			return dataEvent;
		}

		public void prepareToFire() {
			serviceState.setPOSKeyData(posKeyCode, keyEventType);
		}

		public void doneFiring() {
		}
	}
}
