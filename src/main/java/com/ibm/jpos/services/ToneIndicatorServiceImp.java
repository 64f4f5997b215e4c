/*
 * Declares the tone indicator work that an Imp carries out for ToneIndicatorService, on top of the
 * general DeviceServiceImp methods. It covers setters for both tones and the timing between them,
 * and calls that sound the tones, sound them at once or clear output. Every method reports failure
 * as a JposException.
 */
package com.ibm.jpos.services;

import jpos.JposException;

/**
 * The tone indicator methods of an Imp, called by <code>ToneIndicatorService</code>.
 */
public interface ToneIndicatorServiceImp extends DeviceServiceImp {

	public void setAsyncMode(boolean asyncMode) throws JposException;

	public void setInterToneWait(int interToneWait) throws JposException;

	public void setTone1Duration(int duration) throws JposException;

	public void setTone1Pitch(int pitch) throws JposException;

	public void setTone1Volume(int volume) throws JposException;

	public void setTone2Duration(int duration) throws JposException;

	public void setTone2Pitch(int pitch) throws JposException;

	public void setTone2Volume(int volume) throws JposException;

	public void clearOutput() throws JposException;

	public void sound(int numberOfCycles, int interSoundWait) throws JposException;

	public void soundImmediate() throws JposException;
}
