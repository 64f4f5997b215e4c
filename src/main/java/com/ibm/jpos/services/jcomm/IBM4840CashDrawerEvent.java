/*
 * Event object carrying a source and one raw data byte, read back through getEventData.
 */
package com.ibm.jpos.services.jcomm;

import java.util.EventObject;

public class IBM4840CashDrawerEvent extends EventObject
{
  protected byte eventData;

  public IBM4840CashDrawerEvent(Object source, byte eventData)
  {
    super(source);

    this.eventData  = eventData;
  }

  public byte getEventData()
  {
    return eventData;
  }
}
