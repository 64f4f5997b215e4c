package com.ibm.jpos.services;

import jpos.JposException;

/**
 * An implementation object (Imp) of a device service, as created by the static
 * <code>createImp(DeviceServiceAbstraction)</code> of its class.
 */
public interface ServiceInstanceImp {

	/**
	 * Delete all internal objects used by the particular instance.
	 *
	 * @throws JposException
	 *             If the implementation fails.
	 */
	public void deleteImp() throws JposException;
}
