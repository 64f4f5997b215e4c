package com.ibm.jpos.services.jcomm;

import java.util.EventObject;

/**
 * Carries what the 4840 magnetic stripe reader sent from its connection to the
 * listeners: the event type (1, the serial port's data available, for a card)
 * and, for a card, its track blocks (see Rs232MsrDataHdr).
 */
public class IBM4840MSREvent extends EventObject
{
	protected int eventType;
	protected byte[] msrData;
	protected int msrDataLength;

	public IBM4840MSREvent(Object source, int eventType, byte[] msrData, int msrDataLength)
	{
		super(source);

		this.eventType = eventType;
		this.msrData = msrData;
		this.msrDataLength = msrDataLength;
	}

	public int getEventType()
	{
		return eventType;
	}

	public byte[] getMsrData()
	{
		return msrData;
	}

	public int getMsrDataLength()
	{
		return msrDataLength;
	}
}
