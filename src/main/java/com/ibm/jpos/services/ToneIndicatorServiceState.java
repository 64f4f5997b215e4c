package com.ibm.jpos.services;

import jpos.JposException;

/**
 * tone indicator state. All the tone indicator "states" can be found in this
 * class. The tone indicator implementation must create and manage an instance
 * of this object to properly represent the state of the device at any given
 * time. All Tone Indicators are Output Devices and must implement
 * OutputDeviceService and OutputDeviceServiceState.
 * 
 * @see OutputDeviceServiceState
 */
public class ToneIndicatorServiceState extends DeviceServiceState implements
		OutputDeviceServiceState {

	/*
	 * These tone indicator states (AsyncMode, InterToneWait, OutputID,
	 * Tone1Duration, Tone1Pitch, Tone1Volume, Tone2Duration, Tone2Pitch,
	 * Tone2Volume) are listed in alphabetical order. See ToneIndicatorService
	 * for corresponding get methods.
	 */

	/** Service mode. */
	private boolean asyncMode = false;

	/*
	 * int InterToneWait: Determines the elapsed time, in milliseconds, between
	 * two tones when the NumberOfCycles parameter of sound is greater than
	 * one. Negative values are rejected (default 0ms).
	 */
	private int interToneWait = 0;

	/*
	 * int OutputID : Identifier of the current output request (default 0).
	 */
	private int outputID = 0;

	/*
	 * Determines the duration, in milliseconds, of the tone used as an
	 * indicator in the Sound method for sounding the TONE1 type indicator
	 * (default 0ms).
	 */
	private int tone1Duration = 0;

	/*
	 * Specifies the pitch, in Hertz, of the tone used as an indicator in the
	 * Sound method for sounding the TONE1 type indicator. 0 means the default
	 * pitch for the device (default 0Hz).
	 */
	private int tone1Pitch = 0;

	/*
	 * Specifies the volume properties of the first tone used as an indicator
	 * by the Sound method. 100 is the highest amplitude (default 100).
	 */
	private int tone1Volume = 0;

	/*
	 * Determines the duration, in milliseconds, of the tone used as an
	 * indicator in the Sound method for sounding the TONE2 type indicator
	 * (default 0ms).
	 */
	private int tone2Duration = 0;

	/*
	 * Specifies the pitch, in Hertz, of the tone used as an indicator in the
	 * Sound method for sounding the TONE2 type indicator. 0 means the default
	 * pitch for the device (default 0Hz).
	 */
	private int tone2Pitch = 0;

	/*
	 * Specifies the volume properties of the second tone used as an indicator
	 * by the Sound method. 100 is the highest amplitude (default 100).
	 */
	private int tone2Volume = 0;

	/**
	 * Written to DeviceServiceVersion each time initProperties runs.
	 */
	private static final int TONEINDICATOR_SERVICE_VERSION = 1005134;

	/**
	 * Default constructor.
	 */
	ToneIndicatorServiceState() {
	}

	// ---------------------------------------------------------------

	public synchronized boolean getCapPitch() {
		// Always false here; a subclass must override this to report pitch support.
		return false;
	}

	public synchronized boolean getCapVolume() {
		// Always false here; a subclass must override this to report volume support.
		return false;
	}

	public synchronized boolean getAsyncMode() {
		return asyncMode;
	}

	public synchronized int getInterToneWait() {
		return interToneWait;
	}

	public synchronized int getOutputID() {
		return outputID;
	}

	public synchronized int getTone1Duration() {
		return tone1Duration;
	}

	public synchronized int getTone1Pitch() {
		return tone1Pitch;
	}

	public synchronized int getTone1Volume() {
		return tone1Volume;
	}

	public synchronized int getTone2Duration() {
		return tone2Duration;
	}

	public synchronized int getTone2Pitch() {
		return tone2Pitch;
	}

	public synchronized int getTone2Volume() {
		return tone2Volume;
	}

	// ---------------------------------------------------------------

	// Package access only
	synchronized void setAsyncMode(boolean flag) {
		asyncMode = flag;
	}

	synchronized void setInterToneWait(int waittime) throws JposException {
		// The check runs before assignment, so a rejected negative wait leaves the previous value
		// in place.
		checkNegativeValue(waittime);
		interToneWait = waittime;
	}

	/**
	 * Public, unlike the other setters, so code outside this package can update the output ID.
	 */
	public synchronized void setOutputID(int id) {
		outputID = id;
	}

	synchronized void setTone1Duration(int durn) {
		tone1Duration = durn;
	}

	synchronized void setTone1Pitch(int pitch) {
		tone1Pitch = pitch;
	}

	synchronized void setTone1Volume(int volume) {
		tone1Volume = volume;
	}

	synchronized void setTone2Duration(int durn) {
		tone2Duration = durn;
	}

	synchronized void setTone2Pitch(int pitch) {
		tone2Pitch = pitch;
	}

	synchronized void setTone2Volume(int volume) {
		tone2Volume = volume;
	}

	synchronized void initProperties() throws JposException {
		// Base properties are reset first, then the version and tone defaults are applied on top.
		super.initProperties();

		setDeviceServiceVersion(TONEINDICATOR_SERVICE_VERSION);

		setAsyncMode(false);
		// 0 passes the negative check, so this call never throws.
		setInterToneWait(0);
		setOutputID(0);
		setTone1Duration(0);
		setTone1Pitch(0);
		// Both volumes reset to 100, while durations and pitches reset to 0.
		setTone1Volume(100);
		setTone2Duration(0);
		setTone2Pitch(0);
		setTone2Volume(100);
	}
}
