package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.DeviceServiceImp;
import com.ibm.jpos.services.DeviceServiceState;
import com.ibm.jpos.services.EventQueueManager;
import com.ibm.jpos.services.ServiceInstanceImp;
import com.ibm.jpos.util.Tracer;

import java.util.Hashtable;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.services.EventCallbacks;

/**
 * Base for the services of devices on a serial port reached through the comm
 * API. The port settings come from the entry (commComPort, commBaudRate,
 * commFlowControl); the subclass opens its connection with them. The device is
 * online while the subclass holds an open connection.
 */
public abstract class CommApiDeviceServiceImp implements DeviceServiceImp, JposConst {

	private static final String className = "CommApiDeviceServiceImp";

	/**
	 * The port settings, from the entry; null if the entry has none.
	 */
	protected String comPort;
	protected String baudRate;
	protected String flowControl;

	private DeviceServiceAbstraction dsAbstraction = null;
	private DeviceServiceState serviceState = null;
	private JposEntry jposEntry = null;

	/**
	 * Device resources by name, for the subclass to fill.
	 */
	private Hashtable posResourceHashtable = new Hashtable();

	protected CommApiDeviceServiceImp(DeviceServiceAbstraction dsAbstraction) throws JposException {
		Tracer.trace(4, className, "CommApiDeviceServiceImp()", "Entry");
		if (dsAbstraction == null) {
			throw new JposException(JPOS_E_FAILURE, "CommApiDeviceServiceImp::CommApiDeviceServiceImp: dsAbstraction == null");
		}
		this.dsAbstraction = dsAbstraction;
		serviceState = dsAbstraction.getDeviceServiceState();
		jposEntry = serviceState.getJposEntryInfo().getJposEntry();
		comPort = getCommProperty("commComPort");
		baudRate = getCommProperty("commBaudRate");
		flowControl = getCommProperty("commFlowControl");
		Tracer.trace(4, className, "CommApiDeviceServiceImp()", "Exit");
	}

	private String getCommProperty(String name) {
		Object value = jposEntry.getPropertyValue(name);
		return value == null ? null : value.toString();
	}

	public static ServiceInstanceImp createImp(DeviceServiceAbstraction absDS) throws JposException {
		Tracer.trace(4, className, "createImp()", "Entry");
		ServiceInstanceImp serviceInstanceImp = CommApiImpFactory.createImp(absDS);
		Tracer.trace(4, className, "createImp()", "Exit");
		return serviceInstanceImp;
	}

	public synchronized void deleteImp() throws JposException {
		Tracer.trace(4, className, "deleteImp()", "Entry");
		Tracer.trace(4, className, "deleteImp()", "Exit");
	}

	/*
	 * Control Methods
	 */

	public synchronized void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {
		Tracer.trace(4, className, "open(\"" + logicalName + "\")", "Entry");
		Tracer.trace(4, className, "open()", "Exit");
	}

	/**
	 * Closes the connection if the subclass still holds one.
	 */
	public synchronized void close() throws JposException {
		Tracer.trace(4, className, "close()", "Entry");
		if (getDeviceConnection() != null)
			getDeviceConnection().close();
		Tracer.trace(4, className, "close()", "Exit");
	}

	/**
	 * @throws JposException JPOS_E_OFFLINE The device is not online
	 */
	public void claim(int timeout) throws JposException {
		Tracer.trace(4, className, "claim(" + Integer.toString(timeout) + ")", "Entry");
		if (!isOnline()) {
			throw new JposException(JPOS_E_OFFLINE);
		}
		Tracer.trace(4, className, "claim()", "Exit");
	}

	public void release() throws JposException {
		Tracer.trace(4, className, "release()", "Entry");
		Tracer.trace(4, className, "release()", "Exit");
	}

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		Tracer.trace(4, className, "setDeviceEnabled(" + deviceEnabled + ")", "Entry");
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

	public void checkHealth(int level) throws JposException {
		Tracer.trace(4, className, "checkHealth()", "Entry");
		// Internal and external checks both test only isOnline(); interactive checks are not supported.
		String name = level == JPOS_CH_INTERNAL ? "Internal" : level == JPOS_CH_EXTERNAL ? "External" : null;
		if (name == null) {
			serviceState.setCheckHealthText("");
			throw new JposException(JPOS_E_ILLEGAL);
		}
		serviceState.setCheckHealthText(name + " HCheck: " + (isOnline() ? "Successful" : "Not Responding"));
		if (!isOnline())
			throw new JposException(JPOS_E_OFFLINE);
		Tracer.trace(4, className, "checkHealth()", "Exit");
	}

	public void directIO(int command, int[] data, Object object) throws JposException {
		Tracer.trace(4, className, "directIO(" + Integer.toString(command) + ", ...)", "Entry");
		Tracer.trace(4, className, "directIO()", "Exit");
	}

	/**
	 * @return true while the subclass holds an open connection.
	 */
	public synchronized boolean isOnline() {
		return getDeviceConnection() != null;
	}

	protected DeviceServiceState getDeviceServiceState() {
		return serviceState;
	}

	protected EventQueueManager getEventQueueManager() throws JposException {
		return dsAbstraction.getEventQueueManager();
	}

	protected JposEntry getJposEntry() {
		return jposEntry;
	}

	protected Hashtable getPosResourceHashtable() {
		return posResourceHashtable;
	}

	/**
	 * @return the open connection to the device, or null.
	 */
	protected abstract CommApiDeviceConnection getDeviceConnection();
}
