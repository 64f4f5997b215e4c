package com.ibm.jpos.services;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.ToneIndicatorService15;

/**
 * Tone indicator service implementation using polymorphism. The polymorphic
 * methods (IMP) for this service are defined in the
 * <code>ToneIndicatorServiceImp</code> object.
 *
 * @see ToneIndicatorServiceImp
 */
public abstract class ToneIndicatorService extends DeviceService implements
		OutputDeviceService, ToneIndicatorService15 {
	/**
	 * Device Category. The general category of device this is. Can be any name
	 * that may be used by the system administrator to associate this device
	 * with other devices of the same category.
	 * 
	 * @see DeviceService#getDeviceCategory
	 */
	public static final String TONEINDICATOR_DEVCAT = "com.ibm.jpos.services.ToneIndicatorService";

	/**
	 * Tone indicator service constructor. The object is initialized with the
	 * given implementation and a new tone indicator state.
	 * 
	 * @param toneIndicatorImp
	 *            The tone indicator implementation object.
	 */
	public ToneIndicatorService(ToneIndicatorServiceImp toneIndicatorImp) {
		// The state must be installed right after the base is built, because every getter and
		// setter casts it to ToneIndicatorServiceState.
		super(toneIndicatorImp);
		// Replacing this with another DeviceServiceState type would make
		// getToneIndicatorServiceState throw ClassCastException on every property access.
		setDeviceServiceState(new ToneIndicatorServiceState());
	}

	/**
	 * Enables and disables the device.
	 *
	 * @param flag
	 *            <i>true</i> to enable the device;<br>
	 *            <i>false</i> to disable the device.
	 *
	 * @throws JposException
	 *             If the device is not open or the implementation fails.
	 */
	public synchronized void setDeviceEnabled(boolean flag) throws JposException {

		DeviceServiceState lstate = getDeviceServiceState();
		// Called only for its exception: it throws if the device is not open, before the
		// implementation is touched.
		lstate.isOpen();

		// Set hardware
		getDeviceServiceImp().setDeviceEnabled(flag);

		// Set state
		lstate.setDeviceEnabled(flag);
	}

	/**
	 * The device can produce tones of varying pitch. The pitch is controlled
	 * by the Tone1Pitch and Tone2Pitch properties.
	 *
	 * @return true if the capability is supported; false if it is not
	 *         supported.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getCapPitch() throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		
		// Getters lock the state, not the service. A read does not wait for a setter that holds
		// the service lock during a hardware call, and the open check and the read happen under
		// one lock.
		synchronized (lstate) {
			// Throws if the device is not open, so a closed device never returns a stale value.
			lstate.isOpen();
			return lstate.getCapPitch();
		}
	}

	/**
	 * The device can produce tones of varying volume. The volume is controlled
	 * by the Tone1Volume and Tone2Volume properties.
	 *
	 * @return <i>true</i> if the capability is supported;<br>
	 *         <i>false</i> if it is not supported.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getCapVolume() throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCapVolume();
		}
	}

	/**
	 * If cleared (the default), the sound method will block until all the
	 * requested tones have been sounded completely.
	 *
	 * @return <i>true</i> if a sound method returns as soon as the sound has
	 *         started;<br>
	 *         <i>false</i> if a sound method returns after all the sounds
	 *         complete normally.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getAsyncMode() throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getAsyncMode();
		}
	}

	/**
	 * Sets the service mode.
	 *
	 * @param flag
	 *            The mode flag.
	 */
	public synchronized void setAsyncMode(boolean flag) throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		// The implementation is set before the state. If the implementation throws, the stored
		// property keeps its old value; the same order holds in every setter below.
		lstate.isOpen();

		// Set hardware
		getToneIndicatorServiceImp().setAsyncMode(flag);

		// Set state
		lstate.setAsyncMode(flag);
	}

	/**
	 * Determines the elapsed time, in milliseconds, between two tones when the
	 * NumberOfCycles parameter of sound is greater than one.
	 *
	 * @return The amount of time, in ms, between two tones (<i>InterToneWait</i>
	 *         ).
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getInterToneWait() throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getInterToneWait();
		}
	}

	/**
	 * Assigns the amount of dead time between two consecutive tones
	 *
	 * @param wait
	 *            dead time, in ms, between two consecutive tones; must not be
	 *            negative.
	 */
	public synchronized void setInterToneWait(int wait) throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		// The implementation receives the wait first. The state then checks it for a negative
		// value and may throw, and in that case the stored wait stays unchanged.
		lstate.isOpen();

		// Set hardware
		getToneIndicatorServiceImp().setInterToneWait(wait);

		// Set state
		lstate.setInterToneWait(wait);
	}

	/**
	 * Returns the identifier of the current output request.
	 *
	 * @return OutputID
	 */
	public int getOutputID() throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		
		synchronized (lstate) {
			lstate.isOpen();
			// There is no service-level setter for OutputID; only the state's public setOutputID
			// changes it.
			return lstate.getOutputID();
		}
	}

	/**
	 * Duration, in milliseconds, of the tone used for the TONE1 type
	 * indicator.
	 *
	 * @return Tone1Duration
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getTone1Duration() throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTone1Duration();
		}
	}

	/**
	 * Sets the duration of the first tone.
	 *
	 * @param durn
	 *            The duration in milliseconds.
	 */
	public synchronized void setTone1Duration(int durn) throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		// Durations are passed through unchecked here; any range check is left to the
		// implementation.
		lstate.isOpen();

		// Set hardware
		getToneIndicatorServiceImp().setTone1Duration(durn);

		// Set state
		lstate.setTone1Duration(durn);
	}

	/**
	 * Specifies the pitch, in Hertz, of the tone used as an indicator in the
	 * Sound method for sounding the TONE1 type indicator.
	 *
	 * @return Tone1Pitch in Hertz.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getTone1Pitch() throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTone1Pitch();
		}
	}

	/**
	 * Sets the tone pitch.
	 *
	 * @param pitch
	 *            The pitch in Hertz; 0 means the default pitch of the device.
	 */
	public synchronized void setTone1Pitch(int pitch) throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		// The pitch is passed as given, including 0, which the state treats as the device default.
		lstate.isOpen();

		// Set hardware
		getToneIndicatorServiceImp().setTone1Pitch(pitch);

		// Set state
		lstate.setTone1Pitch(pitch);
	}

	/**
	 * Specifies the volume properties of the first tone used as an indicator by
	 * the Sound method.
	 *
	 * @return Tone1Volume range <br>
	 *         0: The lowest amplitude.<br>
	 *         100: The highest amplitude.<br>
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getTone1Volume() throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTone1Volume();
		}
	}

	/**
	 * Sets the volume.
	 *
	 * @param volume
	 *            The volume, valid ranges:<br>
	 *            0: The lowest amplitude.<br>
	 *            100: The highest amplitude.<br>
	 */
	public synchronized void setTone1Volume(int volume) throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		// The volume is not range-checked here; the state stores whatever the implementation
		// accepted.
		lstate.isOpen();

		// Set hardware
		getToneIndicatorServiceImp().setTone1Volume(volume);

		// Set state
		lstate.setTone1Volume(volume);
	}

	/**
	 * Duration, in milliseconds, of the tone used for the TONE2 type
	 * indicator.
	 *
	 * @return Tone2Duration
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getTone2Duration() throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTone2Duration();
		}
	}

	/**
	 * Sets the duration of the second tone.
	 *
	 * @param durn
	 *            The duration in milliseconds.
	 */
	public synchronized void setTone2Duration(int durn) throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		lstate.isOpen();

		// Set hardware
		getToneIndicatorServiceImp().setTone2Duration(durn);

		// Set state
		lstate.setTone2Duration(durn);
	}

	/**
	 * Specifies the pitch, in Hertz, of the tone used as an indicator in the
	 * Sound method for sounding the TONE2 type indicator.
	 *
	 * @return Tone2Pitch in Hertz.
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getTone2Pitch() throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTone2Pitch();
		}
	}

	/**
	 * Sets the tone pitch.
	 *
	 * @param pitch
	 *            The pitch in Hertz; 0 means the default pitch of the device.
	 */
	public synchronized void setTone2Pitch(int pitch) throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		lstate.isOpen();

		// Set hardware
		getToneIndicatorServiceImp().setTone2Pitch(pitch);

		// Set state
		lstate.setTone2Pitch(pitch);
	}

	/**
	 * Specifies the volume properties of the second tone used as an indicator
	 * by the Sound method.
	 *
	 * @return Tone2Volume range <br>
	 *         0: The lowest amplitude.<br>
	 *         100: The highest amplitude.<br>
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getTone2Volume() throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		
		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTone2Volume();
		}
	}

	/**
	 * Sets the volume.
	 *
	 * @param volume
	 *            The volume, valid ranges:<br>
	 *            0: The lowest amplitude.<br>
	 *            100: The highest amplitude.<br>
	 */
	public synchronized void setTone2Volume(int volume) throws JposException {
		ToneIndicatorServiceState lstate = getToneIndicatorServiceState();
		lstate.isOpen();

		// Set hardware
		getToneIndicatorServiceImp().setTone2Volume(volume);

		// Set state
		lstate.setTone2Volume(volume);
	}

	// ---------------------------------------------------------------

	/**
	 * Releases the device, which is handled as a sharable device.
	 *
	 * @exception JposException
	 *                Any error codes as defined by JposException.
	 * 
	 */
	public synchronized void release() throws JposException {
		// The device is sharable, so release goes through releaseSharable instead of an exclusive
		// release.
		super.releaseSharable();
	}

	/**
	 * Checks the physical device described by this <i>DeviceService</i>.
	 *
	 * <P>
	 * Each specific <i>XXXXService</i> interface shall document the possible
	 * values in the <i>checkHealthText</i> for this method.
	 *
	 * @param level
	 *            The requested level of checking:
	 *            <dl>
	 *            <dt>JPOS_CH_INTERNAL
	 *            <dd>Verify that communication with the device is possible.
	 *            <dt>JPOS_CH_EXTERNAL
	 *            <dd>Test the device's capability as much as possible without
	 *            manual intervention.
	 *            <dt>JPOS_CH_INTERACTIVE
	 *            <dd>Perform interactive tests of the device's capability,
	 *            requiring user interaction.
	 *            </dl>
	 *
	 * @exception JposException
	 *                If the device is not open and enabled, if the level was
	 *                not one of the defined constants, or any error codes as
	 *                defined by JposException.
	 * 
	 */
	public synchronized void checkHealth(int level) throws JposException {

		// Open and enabled are checked before the level, so a closed or disabled device reports
		// that error even for an illegal level.
		getDeviceServiceState().isOpenEnable();
		checkCheckHealthArg(level);
		// Reached only with one of the defined check levels.
		getDeviceServiceImp().checkHealth(level);
	}

	
	/**
	 * Removes all pending data from the output queue without producing an
	 * OutputCompleteEvent, and removes all queued error events. A failed claim
	 * check is only reported when its error code is JPOS_E_CLAIMED.
	 * 
	 * @throws JposException
	 */
	public synchronized void clearOutput() throws JposException {
		// Only the open, enable and claim checks are needed, so the base state type is enough.
		DeviceServiceState lstate = getToneIndicatorServiceState();
		// Unlike sound, clearOutput does not call checkClaimedService.
		lstate.isOpenEnable();

		try {
			// Any claim failure other than JPOS_E_CLAIMED is swallowed, and clearing goes ahead.
			lstate.isClaim();
		} catch (JposException e) {
			if (e.getErrorCode() == JposConst.JPOS_E_CLAIMED)
				throw e;
		}

		// Both the implementation's pending output and the queued error events are dropped. This
		// method itself raises no OutputCompleteEvent.
		getToneIndicatorServiceImp().clearOutput();
		getEventQueueManager().removeAllErrorEvent();
	}

	

	/**
	 * Causes the tone indicator to beep the sequence of tones that have been
	 * set up in Tone1Pitch, Tone1Volume, Tone1Duration, Tone2Pitch,
	 * Tone2Volume, and Tone2Duration.
	 * 
	 * @throws JposException
	 *             ILLEGAL: One or more arguments is invalid.<br>
	 *             Also thrown if the device is not open, enabled and claimed.
	 * 
	 */
	public synchronized void sound(int numberOfCycles, int interSoundWait)
			throws JposException {
		DeviceServiceState lstate = getToneIndicatorServiceState();
		
		// Arguments are validated before device state. An illegal argument is reported as
		// JPOS_E_ILLEGAL even when the device is closed or unclaimed.
		checkNumberOfCyclesArg(numberOfCycles);
		// The wait is only checked for being negative; other values go to the implementation.
		checkNegativeArg(interSoundWait);

		lstate.isOpenEnable();
		// The claim is checked last, after open and enabled.
		checkClaimedService();

		getToneIndicatorServiceImp().sound(numberOfCycles, interSoundWait);
	}

	/**
	 * Sounds the tone immediately. The device must be open, enabled and
	 * claimed.
	 * 
	 * @throws JposException
	 */
	public synchronized void soundImmediate() throws JposException {
		// Same open, enabled and claimed order as sound, but there are no arguments to check.
		getToneIndicatorServiceState().isOpenEnable();
		checkClaimedService();

		getToneIndicatorServiceImp().soundImmediate();
	}

	// ---------------------------------------------------------------

	/*
	 * Checks the NumberOfCycles passed by the application; valid values are
	 * -1 or any positive number. @throws JposException if argument is
	 * illegal.
	 */
	protected void checkNumberOfCyclesArg(int numcycle) throws JposException {
		// -1 (JposConst.JPOS_FOREVER) and 1 or more pass; 0 and anything below -1 throw. For
		// example, -1 and 3 pass, while 0 and -2 fail.
		if (numcycle < JposConst.JPOS_FOREVER || numcycle == 0)
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	/*
	 * @return toneindicatorState for this object.
	 */
	protected ToneIndicatorServiceState getToneIndicatorServiceState() {
		// This cast depends on the constructor having installed a ToneIndicatorServiceState.
		return (ToneIndicatorServiceState) getDeviceServiceState();
	}

	/*
	 * @return toneindicatorImp
	 */
	protected ToneIndicatorServiceImp getToneIndicatorServiceImp() {
		// The constructor hands a ToneIndicatorServiceImp to the base, so this cast expects the
		// base to return that object.
		return (ToneIndicatorServiceImp) getDeviceServiceImp();
	}

	/**
	 * Return the device category of this service.
	 *
	 * @return Device category as Read-only string.
	 * 
	 */

	public final String getDeviceCategory() {
		// This is final, so subclasses cannot report a different category from
		// TONEINDICATOR_DEVCAT.
		return TONEINDICATOR_DEVCAT;
	}

}
