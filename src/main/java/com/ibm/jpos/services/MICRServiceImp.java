package com.ibm.jpos.services;

import jpos.JposException;

/**
 * The polymorphic methods of the MICR service, implemented by the device specific MICR
 * implementations.
 *
 * @see MICRService
 */
public interface MICRServiceImp extends DeviceServiceImp {

	public void setAutoDisable(boolean autoDisable) throws JposException;

	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException;

	/** Waits up to <i>timeout</i> milliseconds for a check to be inserted. */
	public void beginInsertion(int timeout) throws JposException;

	/** Reads the inserted check and posts its data or error event. */
	public void endInsertion() throws JposException;

	/** Waits up to <i>timeout</i> milliseconds for the check to be removed. */
	public void beginRemoval(int timeout) throws JposException;

	public void endRemoval() throws JposException;

	public void clearInput() throws JposException;
}
