package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;

import jpos.JposException;

/**
 * The cash drawer attached to a 4610 printer (RS232). The drawer number and the
 * meaning of the drawer signal come from the entry (commDrawerNumber, commSignalsReversed).
 */
public class IBM4610CashDrawerImp extends Serial4610CashDrawerServiceImp {

	/** Constructor */
	protected IBM4610CashDrawerImp(DeviceServiceAbstraction deviceServiceAbstraction)
			throws JposException {
		super(deviceServiceAbstraction);
	}
}
