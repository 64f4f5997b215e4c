package com.ibm.jpos.services;

import com.ibm.jpos.util.JposEntryInfo;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * The factory named in the jpos.xml entries of these services. It creates the
 * entry's service class and hands it the entry and the logical name.
 */
public class ServiceInstanceFactory implements JposServiceInstanceFactory {

	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
		String serviceClass = (String) entry.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME);
		DeviceService service;
		try {
			service = (DeviceService) Class.forName(serviceClass).getConstructor().newInstance();
		} catch (Exception e) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "Cannot create " + serviceClass, e);
		}
		service.getDeviceServiceState().setJposEntryInfo(new JposEntryInfo(logicalName, entry));
		return service;
	}
}
