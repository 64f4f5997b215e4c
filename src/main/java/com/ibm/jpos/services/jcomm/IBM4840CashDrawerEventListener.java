/*
 * Callback receiving each event that carries a single data byte.
 */
package com.ibm.jpos.services.jcomm;

import java.util.EventListener;

public interface IBM4840CashDrawerEventListener extends EventListener
{
  public void IBM4840CashDrawerEventOccurred(IBM4840CashDrawerEvent event);
}
