package com.ibm.jpos.services.jcomm;

/**
 * A device's open connection over the comm API; closing it frees its port.
 */
public interface CommApiDeviceConnection
{
	public void close();
}
