package com.ibm.jpos.util;

import jpos.config.JposEntry;

/**
 * The configuration entry of an opened logical device, with its logical name.
 */
public class JposEntryInfo {

	private String logicalName;
	private JposEntry jposEntry;

	public JposEntryInfo(String logicalName, JposEntry jposEntry) {
		this.logicalName = logicalName;
		this.jposEntry = jposEntry;
	}

	public JposEntry getJposEntry() {
		return jposEntry;
	}

	public String getLogicalName() {
		return logicalName;
	}

	/**
	 * Returns the value of the named entry property, or null when the entry has no such property.
	 */
	public Object getPropertyValue(String propertyName) {
		if (jposEntry == null || !jposEntry.hasPropertyWithName(propertyName))
			return null;
		return jposEntry.getPropertyValue(propertyName);
	}
}
