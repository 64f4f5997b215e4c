package com.ibm.jpos.services;

/**
 * The tone indicator service that the loader creates for a jpos.xml entry. Its
 * Imp is the class named by the entry property <code>impClass</code>, created at open.
 */
public class ToneIndicatorDeviceService extends ToneIndicatorService {

	public ToneIndicatorDeviceService() {
		super(null);
	}
}
