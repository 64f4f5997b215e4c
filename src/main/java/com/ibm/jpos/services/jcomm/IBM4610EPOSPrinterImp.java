package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.POSPrinterServiceState;
import com.ibm.jpos.util.Tracer;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * The <code>IBM4610EPOSPrinterImp</code> class is the implementation of the
 * serial POSPrinter JavaPOS service for the IBM 4610 E models. It prints as
 * the IBM 4610 does, with the print data compiler of its model.
 */
public class IBM4610EPOSPrinterImp extends IBM4610POSPrinterImp {
	private static final String className = "IBM4610EPOSPrinterImp";

	/**
	 * Constructor.
	 *
	 * @param deviceServiceAbstraction the DeviceServiceAbstraction of the service
	 * @exception JposException if problems creating object
	 */
	protected IBM4610EPOSPrinterImp(DeviceServiceAbstraction deviceServiceAbstraction) throws JposException {
		super(deviceServiceAbstraction);

		Tracer.trace(4, className, "Constructor()", "Entry");
		Tracer.trace(4, className, "Constructor()", "Exit");
	}

	/**
	 * Opens the service as IBM4610POSPrinterImp does, then installs the
	 * print data compiler of the model: the SST compiler for the Special SST
	 * Receipt Printer, the E compiler otherwise.
	 */
	public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {
		Tracer.trace(4, className, "open(" + logicalName + ")", "Entry");

		super.open(logicalName, eventCallbacks);

		synchronized (super.serial4610Device.getIOSemaphore()) {
			POSPrinterServiceState state = (POSPrinterServiceState) super.getDeviceServiceState();
			if (this instanceof IBM4610SSTPOSPrinterImp) {
				printDataCompiler = new IBM4610SSTPrintDataCompiler(state);
			} else {
				printDataCompiler = new IBM4610EPrintDataCompiler(state);
			}
		}

		Tracer.trace(4, className, "open()", "Exit");
	}
}
