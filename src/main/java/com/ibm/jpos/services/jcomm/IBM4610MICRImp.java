package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;

import jpos.JposException;

/**
 * The MICR reader of a 4610 printer (RS232). The exception tables come from the entry
 * (exceptionTable0, exceptionTable1, ...).
 */
public class IBM4610MICRImp extends Serial4610MICRServiceImp {

	/** Constructor */
	protected IBM4610MICRImp(DeviceServiceAbstraction serviceAbstraction)
			throws JposException {
		super(serviceAbstraction);
	}
}
