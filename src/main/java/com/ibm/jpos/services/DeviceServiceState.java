package com.ibm.jpos.services;

import java.util.Hashtable;

import com.ibm.jpos.util.JposEntryInfo;

import jpos.JposConst;
import jpos.JposException;

/**
 * The properties every device service has, and the checks of open, claim and
 * enable that the service methods make before they act. A category adds its
 * own properties in a subclass. Claims are kept per logical device, so every
 * instance of the same device sees who holds it.
 */
public class DeviceServiceState implements JposConst {

	/**
	 * The state that holds the claim, per logical device name.
	 */
	private static final Hashtable claims = new Hashtable();

	private JposEntryInfo jposEntryInfo = null;

	private boolean open = false;

	private boolean deviceEnabled = false;

	private boolean freezeEvents = false;

	private boolean dataEventEnabled = false;

	private int state = JPOS_S_CLOSED;

	private String checkHealthText = "";

	private String deviceServiceDescription = "";

	private int deviceServiceVersion = 0;

	private String physicalDeviceDescription = "";

	private String physicalDeviceName = "";

	private int capPowerReporting = JPOS_PR_NONE;

	private int powerNotify = JPOS_PN_DISABLED;

	private int powerState = JPOS_PS_UNKNOWN;

	public DeviceServiceState() {
	}

	// ---------------------------------------------------------------
	// Checks

	/**
	 * Throws if the device is not open.
	 *
	 * @throws JposException
	 *             JPOS_E_CLOSED if the device is not open.
	 */
	public synchronized void isOpen() throws JposException {
		if (!open)
			throw new JposException(JPOS_E_CLOSED);
	}

	/**
	 * Throws if the device is not open or not enabled.
	 *
	 * @throws JposException
	 *             JPOS_E_CLOSED or JPOS_E_DISABLED.
	 */
	public synchronized void isOpenEnable() throws JposException {
		isOpen();
		if (!deviceEnabled)
			throw new JposException(JPOS_E_DISABLED);
	}

	/**
	 * Throws if this instance does not hold the claim of the device.
	 *
	 * @throws JposException
	 *             JPOS_E_CLAIMED if another instance holds it, JPOS_E_NOTCLAIMED if nobody does.
	 */
	public synchronized void isClaim() throws JposException {
		Object owner = claims.get(getClaimKey());
		if (owner != this)
			throw new JposException(owner == null ? JPOS_E_NOTCLAIMED : JPOS_E_CLAIMED);
	}

	/**
	 * Throws if the device is not open, not claimed by this instance or not enabled.
	 *
	 * @throws JposException
	 *             JPOS_E_CLOSED, JPOS_E_CLAIMED, JPOS_E_NOTCLAIMED or JPOS_E_DISABLED.
	 */
	public synchronized void isOpenClaimEnable() throws JposException {
		isOpen();
		isClaim();
		if (!deviceEnabled)
			throw new JposException(JPOS_E_DISABLED);
	}

	/**
	 * Throws if the value is negative.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the value is negative.
	 */
	void checkNegativeValue(int value) throws JposException {
		if (value < 0)
			throw new JposException(JPOS_E_ILLEGAL, "Negative value: " + value);
	}

	// ---------------------------------------------------------------
	// Claims

	private String getClaimKey() {
		return jposEntryInfo == null ? "" : jposEntryInfo.getLogicalName();
	}

	/**
	 * Takes the claim if nobody else holds it.
	 *
	 * @return true if this instance holds the claim now.
	 */
	synchronized boolean takeClaim() {
		synchronized (claims) {
			Object owner = claims.get(getClaimKey());
			if (owner != null && owner != this)
				return false;
			claims.put(getClaimKey(), this);
			return true;
		}
	}

	/**
	 * Gives the claim up if this instance holds it.
	 */
	synchronized void freeClaim() {
		synchronized (claims) {
			if (claims.get(getClaimKey()) == this)
				claims.remove(getClaimKey());
			claims.notifyAll();
		}
	}

	/**
	 * Waits until the claim is free or the time is up.
	 */
	static void waitForClaim(long millis) throws InterruptedException {
		synchronized (claims) {
			claims.wait(millis);
		}
	}

	public synchronized boolean getClaimed() {
		return claims.get(getClaimKey()) == this;
	}

	// ---------------------------------------------------------------
	// Properties

	public synchronized JposEntryInfo getJposEntryInfo() {
		return jposEntryInfo;
	}

	public synchronized void setJposEntryInfo(JposEntryInfo info) {
		jposEntryInfo = info;
	}

	public synchronized boolean getOpen() {
		return open;
	}

	synchronized void setOpen(boolean flag) {
		open = flag;
	}

	public synchronized boolean getDeviceEnabled() {
		return deviceEnabled;
	}

	public synchronized void setDeviceEnabled(boolean flag) {
		deviceEnabled = flag;
	}

	public synchronized boolean getFreezeEvents() {
		return freezeEvents;
	}

	public synchronized void setFreezeEvents(boolean flag) {
		freezeEvents = flag;
	}

	public synchronized boolean getDataEventEnabled() {
		return dataEventEnabled;
	}

	public synchronized void setDataEventEnabled(boolean flag) {
		dataEventEnabled = flag;
	}

	public synchronized int getState() {
		return state;
	}

	/**
	 * Sets the State property.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the value is not one of JPOS_S_*.
	 */
	public synchronized void setState(int value) throws JposException {
		if (value < JPOS_S_CLOSED || value > JPOS_S_ERROR)
			throw new JposException(JPOS_E_ILLEGAL, "Bad state: " + value);
		state = value;
	}

	public synchronized String getCheckHealthText() {
		return checkHealthText;
	}

	public synchronized void setCheckHealthText(String text) {
		checkHealthText = text;
	}

	public synchronized String getDeviceServiceDescription() {
		return deviceServiceDescription;
	}

	synchronized void setDeviceServiceDescription(String text) {
		deviceServiceDescription = text;
	}

	public synchronized int getDeviceServiceVersion() {
		return deviceServiceVersion;
	}

	synchronized void setDeviceServiceVersion(int version) {
		deviceServiceVersion = version;
	}

	public synchronized String getPhysicalDeviceDescription() {
		return physicalDeviceDescription;
	}

	synchronized void setPhysicalDeviceDescription(String text) {
		physicalDeviceDescription = text;
	}

	public synchronized String getPhysicalDeviceName() {
		return physicalDeviceName;
	}

	synchronized void setPhysicalDeviceName(String text) {
		physicalDeviceName = text;
	}

	public synchronized int getCapPowerReporting() {
		return capPowerReporting;
	}

	public synchronized int getPowerNotify() {
		return powerNotify;
	}

	synchronized void setPowerNotify(int value) {
		powerNotify = value;
	}

	public synchronized int getPowerState() {
		return powerState;
	}

	/**
	 * Resets the properties to their values at open. A category state overrides
	 * this and calls it first.
	 *
	 * @throws JposException
	 *             If a category state rejects a value.
	 */
	synchronized void initProperties() throws JposException {
		deviceEnabled = false;
		freezeEvents = false;
		dataEventEnabled = false;
		checkHealthText = "";
		capPowerReporting = JPOS_PR_NONE;
		powerNotify = JPOS_PN_DISABLED;
		powerState = JPOS_PS_UNKNOWN;
	}
}
