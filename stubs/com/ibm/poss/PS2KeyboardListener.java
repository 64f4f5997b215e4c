/*
 * Stand-in for the point-of-sale subsystem's keyboard callback (com.ibm.poss), which is not to be
 * had here: what PS2Keyboard calls with each hooked key.
 */
package com.ibm.poss;

public interface PS2KeyboardListener {
	/**
	 * @param keyCode	the system key code
	 * @param keyDown	true when the key is pressed, false when it is released
	 */
	void ps2KeyData(int keyCode, boolean keyDown);
}
