package com.ibm.jpos.services.jcomm;

import java.util.EventListener;

/**
 * Implementations receive each event of the 4840 magnetic stripe reader.
 */
public interface IBM4840MSREventListener extends EventListener
{
	public void IBM4840MSREventOccurred(IBM4840MSREvent event);
}
