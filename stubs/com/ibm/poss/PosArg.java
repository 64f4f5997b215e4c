/*
 * Stand-in for the point-of-sale subsystem's PosArg (com.ibm.poss), which is not to be had here:
 * a named value passed to and answered by a device's ioctl.
 */
package com.ibm.poss;

/**
 * A named ioctl argument. Values are Integers.
 */
public class PosArg {

	private final String name;
	private Object value;

	public PosArg(String name, int value) {
		this.name = name;
		this.value = Integer.valueOf(value);
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
