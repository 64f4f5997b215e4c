package com.ibm.jpos.services;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * The control methods that every device implementation (Imp) offers to its
 * <code>DeviceService</code>. The service checks the state and the arguments,
 * then calls the Imp to act on the device.
 */
public interface DeviceServiceImp extends ServiceInstanceImp {

	public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException;

	public void close() throws JposException;

	public void claim(int timeout) throws JposException;

	public void release() throws JposException;

	public void checkHealth(int level) throws JposException;

	public void directIO(int command, int[] data, Object object) throws JposException;

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException;

	public void setFreezeEvents(boolean freezeEvents) throws JposException;

	public void setPowerNotify(int powerNotify) throws JposException;
}
