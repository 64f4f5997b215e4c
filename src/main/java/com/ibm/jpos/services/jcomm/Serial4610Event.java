/*
 * Describes one device event as a type (OFFLINE, ONLINE or MESSAGE) plus status and data bytes,
 * each copied at construction.
 */
package com.ibm.jpos.services.jcomm;

public class Serial4610Event {
	public static final int OFFLINE = 1;
	public static final int ONLINE = 2;
	public static final int MESSAGE = 3;
	
	private int    eventType;
	private byte[] status;
	private byte[] data;
	
	public Serial4610Event(int type) {
		this(type, new byte[0], new byte[0]);
	}
	
	public Serial4610Event(int type, byte[] newStatus) {
		this(type, newStatus, new byte[0]);
	}
	
	public Serial4610Event(int type, byte[] newStatus, byte[] newData) {
		eventType = type;
		// A null or zero-length array becomes a new empty array, so getStatus and getData never
		// return null; a non-empty array is copied, so later caller changes do not reach the
		// event.
		if (newStatus != null && newStatus.length != 0) {
			status = new byte[newStatus.length];
			System.arraycopy(newStatus, 0, status, 0, newStatus.length);
		} else {
			status = new byte[0];
		}
		if (newData != null && newData.length != 0) {
			data = new byte[newData.length];
			System.arraycopy(newData,  0,  data,  0, newData.length);
		} else {
			data = new byte[0];
		}
	}
	
	public int getEventType() { return eventType; }
	public byte[] getData() { return data; }
	public byte[] getStatus() { return status; }
	
}
