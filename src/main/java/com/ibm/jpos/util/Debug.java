package com.ibm.jpos.util;

/**
 * A debug switch: println writes to System.err only when the instance was created enabled.
 */
public class Debug {

	private boolean enabled;

	public Debug(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Writes the message when this switch is enabled.
	 */
	public void println(String message) {
		if (enabled)
			System.err.println(message);
	}
}
