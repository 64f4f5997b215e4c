package com.ibm.jpos.services.ibmprinter;

/**
 * The device side of PrintBitmapUtil: the callbacks it makes to size, pack, download and print a
 * bitmap on the device.
 */
public interface PrintBitmapUtilImplementor
{
}
