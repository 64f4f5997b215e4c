package com.ibm.jpos.services;

import jpos.JposException;

/**
 * What an Imp sees of the service that owns it: the state of the device, the
 * queue its events go to and their source. Every Imp constructor receives it.
 */
public interface DeviceServiceAbstraction {

	public DeviceServiceState getDeviceServiceState();

	public EventQueueManager getEventQueueManager() throws JposException;

	public Object getEventSource() throws JposException;
}
