package com.ibm.jpos.services;

/**
 * The state of an output device: the identifier of the last asynchronous output request.
 */
public interface OutputDeviceServiceState {

	public int getOutputID();

	public void setOutputID(int id);
}
