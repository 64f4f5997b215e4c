package com.ibm.jpos.services;

import java.lang.reflect.InvocationTargetException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.ibm.jpos.util.JposEntryInfo;
import com.ibm.jpos.util.Tracer;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.services.EventCallbacks;

/**
 * Base of every device service. It holds the state of the device, the
 * implementation object (Imp) that drives it, the queue of its events and the
 * application's callbacks, and implements the methods and properties that all
 * device categories share. The Imp is created when the device is opened, by the
 * static <code>createImp(DeviceServiceAbstraction)</code> of the class named by
 * the entry property <code>impClass</code>: the Imps read the state and the entry
 * in their constructors, so both must be in place first.
 */
public abstract class DeviceService implements DeviceServiceAbstraction, JposServiceInstance, JposConst {

	private static final String className = "DeviceService";

	/**
	 * Entry property naming the Imp class.
	 */
	public static final String IMP_CLASS_PROP_NAME = "impClass";

	/**
	 * Entry property holding the prefix of the device's keys in the category's i18n bundle.
	 */
	public static final String RESOURCE_KEY_PREFIX_PROP_NAME = "resourceKeyPrefix";

	private DeviceServiceImp deviceServiceImp;

	private DeviceServiceState deviceServiceState = new DeviceServiceState();

	private EventQueueManager eventQueueManager = null;

	private EventCallbacks eventCallbacks = null;

	/**
	 * Device service constructor.
	 *
	 * @param imp
	 *            The implementation object, or null to create it at open.
	 */
	public DeviceService(DeviceServiceImp imp) {
		deviceServiceImp = imp;
	}

	/**
	 * Device Category. The general category of device this service is for.
	 *
	 * @return The category, e.g. "com.ibm.jpos.services.ToneIndicatorService".
	 */
	public abstract String getDeviceCategory();

	// ---------------------------------------------------------------
	// DeviceServiceAbstraction

	public DeviceServiceState getDeviceServiceState() {
		return deviceServiceState;
	}

	protected void setDeviceServiceState(DeviceServiceState state) {
		deviceServiceState = state;
	}

	public DeviceServiceImp getDeviceServiceImp() {
		return deviceServiceImp;
	}

	public EventQueueManager getEventQueueManager() throws JposException {
		if (eventQueueManager == null)
			throw new JposException(JPOS_E_CLOSED);
		return eventQueueManager;
	}

	public Object getEventSource() throws JposException {
		if (eventCallbacks == null)
			throw new JposException(JPOS_E_CLOSED);
		return eventCallbacks.getEventSource();
	}

	// ---------------------------------------------------------------
	// Properties

	public String getCheckHealthText() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCheckHealthText();
		}
	}

	public boolean getClaimed() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getClaimed();
		}
	}

	public boolean getDeviceEnabled() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getDeviceEnabled();
		}
	}

	/**
	 * Enables and disables the device, which must be claimed.
	 *
	 * @throws JposException
	 *             If the device is not open or not claimed, or the implementation fails.
	 */
	public synchronized void setDeviceEnabled(boolean flag) throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		lstate.isOpen();
		lstate.isClaim();
		getDeviceServiceImp().setDeviceEnabled(flag);
		lstate.setDeviceEnabled(flag);
	}

	public String getDeviceServiceDescription() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getDeviceServiceDescription();
		}
	}

	public int getDeviceServiceVersion() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getDeviceServiceVersion();
		}
	}

	public boolean getFreezeEvents() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getFreezeEvents();
		}
	}

	public synchronized void setFreezeEvents(boolean flag) throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		lstate.isOpen();
		getDeviceServiceImp().setFreezeEvents(flag);
		lstate.setFreezeEvents(flag);
	}

	public String getPhysicalDeviceDescription() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getPhysicalDeviceDescription();
		}
	}

	public String getPhysicalDeviceName() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getPhysicalDeviceName();
		}
	}

	/**
	 * The State property is valid whether the device is open or not.
	 */
	public int getState() throws JposException {
		return getDeviceServiceState().getState();
	}

	public int getCapPowerReporting() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCapPowerReporting();
		}
	}

	public int getPowerNotify() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getPowerNotify();
		}
	}

	/**
	 * Sets PowerNotify, which may change only while the device is disabled, and
	 * may be enabled only if the device reports power.
	 */
	public synchronized void setPowerNotify(int notify) throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		lstate.isOpen();
		if (lstate.getDeviceEnabled() || (notify != JPOS_PN_DISABLED && notify != JPOS_PN_ENABLED)
				|| (notify == JPOS_PN_ENABLED && lstate.getCapPowerReporting() == JPOS_PR_NONE))
			throw new JposException(JPOS_E_ILLEGAL);
		getDeviceServiceImp().setPowerNotify(notify);
		lstate.setPowerNotify(notify);
	}

	public int getPowerState() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getPowerState();
		}
	}

	// ---------------------------------------------------------------
	// Methods

	/**
	 * Opens the device: resets the properties, creates the event queue and the
	 * Imp named by the entry, opens the Imp and reads the descriptions.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if already open, JPOS_E_NOSERVICE if the Imp cannot be
	 *             created, or what the Imp throws.
	 */
	public synchronized void open(String logicalName, EventCallbacks cb) throws JposException {
		Tracer.trace(4, className, "open(\"" + logicalName + "\")", "Entry");
		DeviceServiceState lstate = getDeviceServiceState();
		if (lstate.getOpen())
			throw new JposException(JPOS_E_ILLEGAL, "Already open");
		JposEntryInfo info = lstate.getJposEntryInfo();
		if (info == null)
			throw new JposException(JPOS_E_NOSERVICE, "No entry for " + logicalName);
		eventCallbacks = cb;
		lstate.initProperties();
		eventQueueManager = new EventQueueManager(lstate, cb);
		try {
			deviceServiceImp = createImp((String) info.getPropertyValue(IMP_CLASS_PROP_NAME));
			deviceServiceImp.open(logicalName, cb);
		} catch (JposException e) {
			if (deviceServiceImp != null) {
				// What the Imp opened before it failed is closed again.
				try {
					deviceServiceImp.close();
				} catch (Exception ce) {
					Tracer.trace(1, className, "open()", "close after a failed open: " + ce);
				}
				deviceServiceImp.deleteImp();
			}
			deviceServiceImp = null;
			eventQueueManager.stop();
			eventQueueManager = null;
			throw e;
		}
		readDescriptions(info);
		lstate.setOpen(true);
		lstate.setState(JPOS_S_IDLE);
		Tracer.trace(4, className, "open()", "Exit");
	}

	/**
	 * Calls the public static createImp(DeviceServiceAbstraction) of the Imp class.
	 */
	private DeviceServiceImp createImp(String impClass) throws JposException {
		if (impClass == null)
			throw new JposException(JPOS_E_NOSERVICE, "No " + IMP_CLASS_PROP_NAME + " in the entry");
		try {
			return (DeviceServiceImp) Class.forName(impClass)
					.getMethod("createImp", DeviceServiceAbstraction.class).invoke(null, this);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof JposException)
				throw (JposException) e.getCause();
			throw new JposException(JPOS_E_FAILURE, "Cannot create " + impClass, e);
		} catch (Exception e) {
			throw new JposException(JPOS_E_NOSERVICE, "Cannot create " + impClass, e);
		}
	}

	/**
	 * Reads the descriptions from the category's bundle by the entry's key prefix;
	 * without a bundle or key, from the product named in the entry.
	 */
	private void readDescriptions(JposEntryInfo info) {
		DeviceServiceState lstate = getDeviceServiceState();
		String prefix = (String) info.getPropertyValue(RESOURCE_KEY_PREFIX_PROP_NAME);
		String category = getDeviceCategory();
		try {
			ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.jpos.services.i18n."
					+ category.substring(category.lastIndexOf('.') + 1) + "Rc");
			lstate.setDeviceServiceDescription(bundle.getString(prefix + "_DEVICE_SERVICE_DESCRIPTION_KEY"));
			lstate.setPhysicalDeviceDescription(bundle.getString(prefix + "_PHYSICAL_DEVICE_DESCRIPTION_KEY"));
			lstate.setPhysicalDeviceName(bundle.getString(prefix + "_PHYSICAL_DEVICE_NAME_KEY"));
		} catch (MissingResourceException e) {
			Object description = info.getPropertyValue(JposEntry.PRODUCT_DESCRIPTION_PROP_NAME);
			Object name = info.getPropertyValue(JposEntry.PRODUCT_NAME_PROP_NAME);
			lstate.setDeviceServiceDescription(description == null ? "" : description.toString());
			lstate.setPhysicalDeviceDescription(description == null ? "" : description.toString());
			lstate.setPhysicalDeviceName(name == null ? "" : name.toString());
		}
	}

	/**
	 * Closes the device: disables and releases it if needed, closes and deletes
	 * the Imp and stops the event queue.
	 */
	public synchronized void close() throws JposException {
		Tracer.trace(4, className, "close()", "Entry");
		DeviceServiceState lstate = getDeviceServiceState();
		lstate.isOpen();
		try {
			if (lstate.getClaimed())
				release();
			if (lstate.getDeviceEnabled())
				getDeviceServiceImp().setDeviceEnabled(false);
			getDeviceServiceImp().close();
		} finally {
			lstate.setDeviceEnabled(false);
			lstate.freeClaim();
			lstate.setOpen(false);
			lstate.setState(JPOS_S_CLOSED);
			eventQueueManager.stop();
			getDeviceServiceImp().deleteImp();
		}
		Tracer.trace(4, className, "close()", "Exit");
	}

	/**
	 * Claims the device for this instance, waiting up to timeout ms (JPOS_FOREVER:
	 * no limit) for another instance to release it.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL for a bad timeout, JPOS_E_TIMEOUT if the device stays
	 *             claimed, or what the Imp throws.
	 */
	public synchronized void claim(int timeout) throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		lstate.isOpen();
		if (lstate.getClaimed())
			return;
		if (timeout < JPOS_FOREVER)
			throw new JposException(JPOS_E_ILLEGAL, "Bad timeout: " + timeout);
		long end = System.currentTimeMillis() + timeout;
		while (!lstate.takeClaim()) {
			long left = end - System.currentTimeMillis();
			if (timeout != JPOS_FOREVER && left <= 0)
				throw new JposException(JPOS_E_TIMEOUT, "Claimed by another instance");
			try {
				DeviceServiceState.waitForClaim(timeout == JPOS_FOREVER ? 0 : left);
			} catch (InterruptedException e) {
				throw new JposException(JPOS_E_TIMEOUT, "Interrupted");
			}
		}
		try {
			getDeviceServiceImp().claim(timeout);
		} catch (JposException e) {
			lstate.freeClaim();
			throw e;
		}
	}

	/**
	 * Releases the device; an enabled device is disabled first.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if this instance does not hold the claim.
	 */
	public synchronized void release() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		lstate.isOpen();
		if (!lstate.getClaimed())
			throw new JposException(JPOS_E_ILLEGAL, "Not claimed");
		try {
			if (lstate.getDeviceEnabled()) {
				getDeviceServiceImp().setDeviceEnabled(false);
				lstate.setDeviceEnabled(false);
			}
			getDeviceServiceImp().release();
		} finally {
			lstate.freeClaim();
		}
	}

	/**
	 * Releases the claim of a sharable device; DeviceEnabled does not change.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if this instance does not hold the claim.
	 */
	protected void releaseSharable() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		lstate.isOpen();
		if (!lstate.getClaimed())
			throw new JposException(JPOS_E_ILLEGAL, "Not claimed");
		lstate.freeClaim();
	}

	public synchronized void checkHealth(int level) throws JposException {
		getDeviceServiceState().isOpenClaimEnable();
		checkCheckHealthArg(level);
		getDeviceServiceImp().checkHealth(level);
	}

	public synchronized void directIO(int command, int[] data, Object object) throws JposException {
		getDeviceServiceState().isOpen();
		getDeviceServiceImp().directIO(command, data, object);
	}

	/**
	 * Called by the loader when the application is done with this instance.
	 */
	public void deleteInstance() throws JposException {
		if (getDeviceServiceState().getOpen())
			close();
	}

	// ---------------------------------------------------------------
	// Argument checks

	/**
	 * @throws JposException
	 *             JPOS_E_ILLEGAL unless level is JPOS_CH_INTERNAL, _EXTERNAL or _INTERACTIVE.
	 */
	protected void checkCheckHealthArg(int level) throws JposException {
		if (level != JPOS_CH_INTERNAL && level != JPOS_CH_EXTERNAL && level != JPOS_CH_INTERACTIVE)
			throw new JposException(JPOS_E_ILLEGAL, "Bad level: " + level);
	}

	/**
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the argument is negative.
	 */
	protected void checkNegativeArg(int value) throws JposException {
		getDeviceServiceState().checkNegativeValue(value);
	}

	/**
	 * A sharable device may be used unless another instance holds its claim.
	 *
	 * @throws JposException
	 *             JPOS_E_CLAIMED if another instance holds the claim.
	 */
	protected void checkClaimedService() throws JposException {
		try {
			getDeviceServiceState().isClaim();
		} catch (JposException e) {
			if (e.getErrorCode() == JPOS_E_CLAIMED)
				throw e;
		}
	}
}
