package com.ibm.jpos.services;

import jpos.JposException;

/**
 * Cash drawer state. The cash drawer implementation keeps DrawerOpened up to date from the
 * drawer status events of the device.
 */
public class CashDrawerServiceState extends DeviceServiceState {

	/** The drawer is open. */
	private boolean drawerOpened = false;

	/** Written to DeviceServiceVersion each time initProperties runs. */
	private static final int CASHDRAWER_SERVICE_VERSION = 1005134;

	/** Default constructor. */
	CashDrawerServiceState() {
	}

	/** The drawer can report whether it is open. */
	public synchronized boolean getCapStatus() {
		return true;
	}

	/** Only one drawer is reported. */
	public synchronized boolean getCapStatusMultiDrawerDetect() {
		return false;
	}

	public synchronized boolean getDrawerOpened() {
		return drawerOpened;
	}

	public synchronized void setDrawerOpened(boolean opened) {
		drawerOpened = opened;
	}

	synchronized void initProperties() throws JposException {
		super.initProperties();

		setDeviceServiceVersion(CASHDRAWER_SERVICE_VERSION);
		setDrawerOpened(false);
	}
}
