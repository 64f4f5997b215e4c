package com.ibm.jpos.services.jcomm;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import com.ibm.jpos.services.DeviceService;
import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.ServiceInstanceImp;
import com.ibm.jpos.util.Tracer;

import jpos.JposConst;
import jpos.JposException;

/**
 * Creates the Imp of a device service: the class named by the entry property
 * <code>impClass</code>, through its (DeviceServiceAbstraction) constructor.
 */
public class CommApiImpFactory {

	private static final String className = "CommApiImpFactory";

	/**
	 * Create an instance of the Imp, based on the attributes specified by the
	 * DeviceServiceAbstraction.
	 *
	 * @param dsAbstraction The service abstraction.
	 * @return The ServiceInstanceImp for this service.
	 * @throws JposException JPOS_E_NOSERVICE if the class cannot be created, or what its constructor throws.
	 */
	public static ServiceInstanceImp createImp(DeviceServiceAbstraction dsAbstraction) throws JposException {
		Tracer.trace(4, className, "createImp()", "Entry");
		String impClass = (String) dsAbstraction.getDeviceServiceState().getJposEntryInfo()
				.getPropertyValue(DeviceService.IMP_CLASS_PROP_NAME);
		ServiceInstanceImp imp;
		try {
			Constructor ctor = Class.forName(impClass).getDeclaredConstructor(DeviceServiceAbstraction.class);
			ctor.setAccessible(true);
			imp = (ServiceInstanceImp) ctor.newInstance(dsAbstraction);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof JposException)
				throw (JposException) e.getCause();
			throw new JposException(JposConst.JPOS_E_FAILURE, "Cannot create " + impClass, e);
		} catch (Exception e) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "Cannot create " + impClass, e);
		}
		Tracer.trace(4, className, "createImp()", "Exit");
		return imp;
	}
}
