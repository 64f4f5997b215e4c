package com.ibm.jpos.services.poss;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.poss.PS2Keyboard;

import jpos.JposConst;
import jpos.JposException;

/**
 * PS/2 keyboard service that hooks the keyboard through PS2Keyboard while the device is enabled.
 */
public final class POSKeyboardPS2Imp 
extends POSSPOSKeyboardServiceImp {
  
  protected POSKeyboardPS2Imp(DeviceServiceAbstraction serviceAbstraction) throws JposException {
	super(serviceAbstraction);
  }

   
  public void setDeviceEnabled(boolean deviceEnabled) throws JposException {

	// Call the superclass method...
	super.setDeviceEnabled(deviceEnabled);

	// Only hook or unhook the keyboard when the enabled state changes.
	boolean isOK = true;

	if ( deviceEnabled && !super.serviceState.getDeviceEnabled() ) {
	  // The device goes from disabled to enabled.
	  isOK = PS2Keyboard.hookKeyboard(this, super.keyTable);
	} else if ( !deviceEnabled && super.serviceState.getDeviceEnabled() ) {
	  // The device goes from enabled to disabled.
	  isOK = PS2Keyboard.unhookKeyboard();
	}

	// A false result from either call becomes JPOS_E_FAILURE, after super.setDeviceEnabled has
	// already run.
	if ( !isOK ) throw new JposException(JposConst.JPOS_E_FAILURE);   // hooking or unhooking failed
  }


  protected void makePOSKeyboardMap(String filename) {
	// Use the super.kbdMap, we won't use the poss one.
	super.kbdMap = new SystemPOSKeyboardMap(filename);
  }

}
