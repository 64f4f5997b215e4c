package com.ibm.jpos.services.jcomm;

import jpos.config.JposEntry;

/**
 * A client of a {@link com.ibm.jpos.services.jcomm.Serial4610Connection Serial4610Connection}.
 * <p>
 * The connection passes itself the client on open, write and close, and
 * reports the events of the Serial4610 printer back to it.
 */
public interface Serial4610ConnectionClient {

	/**
	 * Returns the JPOS registry entry of the client.
	 * 
	 * @return the JPOS registry entry of the client.
	 */
	public abstract JposEntry getJposEntry();

	/**
	 * Called by the connection when a Serial4610 event occurs.
	 *
	 * @param event the Serial4610 event.
	 */
	public abstract void serial4610EventOccurred(Serial4610Event event);
}
