package com.ibm.jpos.services;

import jpos.JposException;

/**
 * The polymorphic methods of the MSR service: what MSRService hands to the
 * device's implementation before it stores a property in the state.
 *
 * @see MSRService
 */
public interface MSRServiceImp extends DeviceServiceImp {

	public void setAutoDisable(boolean autoDisable) throws JposException;

	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException;

	public void setDecodeData(boolean decodeData) throws JposException;

	public void setErrorReportingType(int errorReportingType) throws JposException;

	public void setParseDecodeData(boolean parseDecodeData) throws JposException;

	public void setTracksToRead(int tracksToRead) throws JposException;

	public void setTransmitSentinels(boolean transmitSentinels) throws JposException;

	public void clearInput() throws JposException;
}
