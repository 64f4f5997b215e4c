package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.ServiceInstanceImp;

import jpos.JposException;

public class Serial4610ImpFactory extends CommApiImpFactory {

	/**
	 * Creates the implementation of the service for the specified device service,
	 * delegating to CommApiImpFactory.
	 * @param dsAbstraction The service abstraction.
	 * @return The ServiceInstanceImp for this service.
	 * @throws JposException
	 */
	public static ServiceInstanceImp createImp(DeviceServiceAbstraction dsAbstraction) throws JposException {
		return CommApiImpFactory.createImp(dsAbstraction);
	}

}
