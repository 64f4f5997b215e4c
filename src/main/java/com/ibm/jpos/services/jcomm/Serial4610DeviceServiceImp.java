/*
 * Abstract base for a JavaPOS device service that runs its lifecycle against one Serial4610Device.
 * The constructor reads the service state, the configuration entry and the logical name from the
 * abstraction. open hands that entry to the device and stores the event callbacks. Enabling
 * unlocks the device, while disabling or release locks it again. claim and checkHealth both test
 * the device's online status. Subclasses reach the shared state through the protected getters.
 */
package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.DeviceServiceImp;
import com.ibm.jpos.services.DeviceServiceState;
import com.ibm.jpos.services.EventQueueManager;
import com.ibm.jpos.services.ServiceInstanceImp;
import com.ibm.jpos.util.Tracer;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.services.EventCallbacks;

public abstract class Serial4610DeviceServiceImp implements DeviceServiceImp, JposConst, Serial4610Const {

	private static final String className = "Serial4610DeviceServiceImp";

	private DeviceServiceAbstraction dsAbstraction    = null;
	private DeviceServiceState       serviceState     = null;
	private String                   logicalName      = null;
	private EventCallbacks           eventCallbacks   = null;
	
	/**
	 * One device object per service instance, created with the instance; open, close, lock, unlock
	 * and isOnline all act on it, and subclasses get it through getSerial4610Device.
	 */
	private Serial4610Device         serial4610Device = new Serial4610Device();

	private JposEntry                jposEntry        = null;

	protected Serial4610DeviceServiceImp(DeviceServiceAbstraction dsAbstraction) throws JposException {
		Tracer.trace(4, className, "Serial4610DeviceServiceImp()", "Entry");

		// Checked first because every following assignment dereferences dsAbstraction.
		if (dsAbstraction == null) {
			throw new JposException(JPOS_E_FAILURE, "Serial4610DeviceServiceImp::Serial4610DeviceServiceImp: dsAbstraction == null");
		}
		this.dsAbstraction = dsAbstraction;
		// serviceState must be fetched before the entry and logical name, which both come from its
		// JposEntryInfo.
		serviceState = dsAbstraction.getDeviceServiceState();
		jposEntry    = serviceState.getJposEntryInfo().getJposEntry();	// Class-specific option properties
		// This comes from the configuration entry; the logicalName argument passed to open is only
		// traced and never stored.
		logicalName  = serviceState.getJposEntryInfo().getLogicalName();
		Tracer.trace(4, className, "Serial4610DeviceServiceImp()", "Exit");
	}

	public synchronized void deleteImp() throws JposException {
		Tracer.trace(4, className, "deleteImp()", "Entry");
		Tracer.trace(4, className, "deleteImp()", "Exit");
	}
	
	public static ServiceInstanceImp createImp(DeviceServiceAbstraction absDS) throws JposException {
		Tracer.trace(4, className, "createImp()", "Entry");
		ServiceInstanceImp serviceInstanceImp = Serial4610ImpFactory.createImp(absDS);
		Tracer.trace(4, className, "createImp()", "Exit");
		return serviceInstanceImp;
	}

	/*
	 * Control Methods
	 */

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		Tracer.trace(4, className, "setDeviceEnabled()", "Entry");
		try {
			// true unlocks the device and false locks it, so release and setDeviceEnabled(false)
			// leave the device in the same state.
			if ( deviceEnabled )
				serial4610Device.unlock();
			else
				serial4610Device.lock();
		} catch (JposException je) {
			// JposExceptions from the device pass through unchanged so their error codes are kept.
			throw je;
		} catch (Exception e) {
			// Any other exception is wrapped as JPOS_E_FAILURE with the original as its cause.
			throw new JposException(JPOS_E_FAILURE, "JPOS_E_FAILURE", e);
		}
		Tracer.trace(4, className, "setDeviceEnabled()", "Exit");
	}
	
	public void setFreezeEvents(boolean freeze) throws JposException {
		Tracer.trace(4, className, "freezeEvents()", "Entry");
		Tracer.trace(4, className, "freezeEvents()", "Exit");
	}	
	
	public void setPowerNotify(int powerNotify) throws JposException {
		Tracer.trace(4, className, "setPowerNotify(" + Integer.toString(powerNotify) + ")", "Entry");
		Tracer.trace(4, className, "setPowerNotify()", "Exit");
	}	
	
	/**
	 * @throws JposException JPOS_E_OFFLINE The device is not online
	 */
	public void claim(int timeout) throws JposException {
		Tracer.trace(4, className, "claim(" + Integer.toString(timeout) + ")", "Entry");
		// Nothing is acquired here; claim only fails with JPOS_E_OFFLINE when the device reports
		// offline, and the timeout is only traced.
		if ( !isOnline() ) {
			throw new JposException(JPOS_E_OFFLINE);
		}
		Tracer.trace(4, className, "claim()", "Exit");
	}

	public synchronized void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {
		Tracer.trace(4, className, "open(\"" +logicalName + "\")", "Entry");
		// The callbacks are stored before the device is opened, so they stay set even if
		// serial4610Device.open throws.
		this.eventCallbacks = eventCallbacks;
		serial4610Device.open(jposEntry);
		Tracer.trace(4, className, "open()", "Exit");
	}
	
	public synchronized void close() throws JposException {
		Tracer.trace(4, className, "close()", "Entry");
		serial4610Device.close();
		Tracer.trace(4, className, "close()", "Exit");
	}
	
	public void checkHealth(int level) throws JposException {
		Tracer.trace(4, className, "checkHealth()", "Entry");
		// Internal and external checks perform the same online test and differ only in their text;
		// the text is set before any exception, so a failed check still leaves "Not Responding"
		// readable.
		switch (level) {
			case JPOS_CH_INTERNAL:
				if (isOnline()) {
					serviceState.setCheckHealthText("Internal HCheck: Successful");
				} else {
					serviceState.setCheckHealthText("Internal HCheck: Not Responding");
					throw new JposException(JPOS_E_OFFLINE);
				}
				break;
			case JPOS_CH_EXTERNAL:
				if (isOnline()) {
					serviceState.setCheckHealthText("External HCheck: Successful");
				} else {
					serviceState.setCheckHealthText("External HCheck: Not Responding");
					throw new JposException(JPOS_E_OFFLINE);
				}
				break;
			// Interactive and unknown levels clear the text and throw JPOS_E_ILLEGAL.
			case JPOS_CH_INTERACTIVE:
				serviceState.setCheckHealthText("");
				throw new JposException(JPOS_E_ILLEGAL);
			default:
				serviceState.setCheckHealthText("");
				throw new JposException(JPOS_E_ILLEGAL);
		}
		Tracer.trace(4, className, "checkHealth()", "Exit");
	}
	
	public void directIO(int command, int[] data, Object object) throws JposException {
		Tracer.trace(4, className, "directIO("+ Integer.toString(command) + ", ...)", "Entry");
		Tracer.trace(4, className, "directIO()", "Exit");
	}

	/**
	 * Releases the device by locking it again.
	 */
	public void release() throws JposException {
		Tracer.trace(4, className, "release", "Entry");
		serial4610Device.lock();
		Tracer.trace(4, className, "release", "Exit");
	}

	public DeviceServiceAbstraction getDeviceServiceAbstraction() {
		return dsAbstraction;
	}

	protected DeviceServiceState getDeviceServiceState() {
		return serviceState;
	}

	protected EventQueueManager getEventQueueManager() throws JposException {
		return dsAbstraction.getEventQueueManager();
	}
	
	protected final JposEntry getJposEntry() {
		return jposEntry;
	}

	protected final String getLogicalName() {
		return logicalName;
	}

	protected final EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}
	
	/**
	 * Synchronized on this service, as open and close are, so an online query cannot interleave
	 * with them.
	 */
	public synchronized boolean isOnline() {
		return serial4610Device.isOnline();
	}

	protected final Serial4610Device getSerial4610Device() { return serial4610Device; }
	
}
