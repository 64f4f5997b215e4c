package com.ibm.jpos.services;

import jpos.JposException;

/**
 * A service whose device produces output, identified by OutputID.
 */
public interface OutputDeviceService {

	public void clearOutput() throws JposException;

	public int getOutputID() throws JposException;
}
