package com.ibm.jpos.services.ibmprinter;

/**
 * The object an application passes to directIO 22 to get font information.
 */
public class PrintGetDirectIOFontInfo
{
}
