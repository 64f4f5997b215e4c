/*
 * Abstract tone indicator service built on Serial4610DeviceServiceImp. Construction, deleteImp and
 * setDeviceEnabled are wrapped in entry and exit tracing and otherwise passed straight to the
 * superclass. clearOutput, sound and soundImmediate are left to concrete subclasses. Every tone
 * property setter here accepts its value and discards it.
 */
package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.ToneIndicatorServiceImp;
import com.ibm.jpos.util.Tracer;

import jpos.JposException;
import jpos.ToneIndicatorConst;

public abstract class Serial4610ToneIndicatorServiceImp
  extends Serial4610DeviceServiceImp
  implements ToneIndicatorServiceImp, ToneIndicatorConst {

  private static final String className = "Serial4610ToneIndicatorServiceImp";

  protected Serial4610ToneIndicatorServiceImp(DeviceServiceAbstraction serviceAbstraction) throws JposException {
    super(serviceAbstraction);

    Tracer.trace(4, className, "Constructor", "Entry");

    // The field initializer at the declaration below runs after super() returns and before this
    // line, so the value assigned here is the one that stays.
    this.serviceAbstraction = serviceAbstraction;

    Tracer.trace(4, className, "Constructor", "Exit");
  }

  /**
   * Synchronized on this instance, so concurrent deleteImp calls on one service reach the
   * superclass one at a time.
   */
  public synchronized void deleteImp() throws JposException {
    Tracer.trace(4, className, "deleteImp()", "Entry");
    super.deleteImp();
    Tracer.trace(4, className, "deleteImp()", "Exit");
  }

  public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
    // The label carries the requested value, e.g. "setDeviceEnabled(true)", so the trace shows
    // which way each call went.
    String methodLabel = "setDeviceEnabled(" + deviceEnabled + ")";

    Tracer.trace(4, className, methodLabel, "Entry");
    super.setDeviceEnabled(deviceEnabled);
    Tracer.trace(4, className, methodLabel, "Exit");
  }

  /**
   * Returns without throwing and stores nothing; the seven tone setters below do the same, so
   * callers see success but no change.
   */
  public void setAsyncMode(boolean asyncMode) throws JposException {
    // Not supported jpos property
  }

  public void setInterToneWait(int interToneWait) throws JposException {
    // Not supported jpos property
  }

  public void setTone1Duration(int tone1Duration) throws JposException {
    // Not supported jpos property
  }

  public void setTone1Pitch(int tone1Pitch) throws JposException {
    // Not supported jpos property
  }

  public void setTone1Volume(int tone1Volume) throws JposException {
    // Not supported jpos property
  }

  public void setTone2Duration(int tone2Duration) throws JposException {
    // Not supported jpos property
  }

  public void setTone2Pitch(int tone2Pitch) throws JposException {
    // Not supported jpos property
  }

  public void setTone2Volume(int tone2Volume) throws JposException {
    // Not supported jpos property
  }

  // Methods
  public abstract void clearOutput() throws JposException;
  /**
   * Left to the concrete device class; neither numberOfLoops nor duration is checked at this
   * level.
   */
  public abstract void sound(int numberOfLoops, int duration) throws JposException;
  public abstract void soundImmediate() throws JposException;

  DeviceServiceAbstraction serviceAbstraction = null;

}
