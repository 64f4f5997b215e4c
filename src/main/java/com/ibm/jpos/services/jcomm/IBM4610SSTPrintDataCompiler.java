package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.POSPrinterServiceState;

import jpos.JposException;
import jpos.POSPrinterConst;

/** 
 * This class compiles the POS printer escape sequences required to print 
 * a specified string on a IBM4610 Special SST Receipt Printer.
 */
public class IBM4610SSTPrintDataCompiler
extends IBM4610EPrintDataCompiler
implements POSPrinterConst
{
   private static final String className = "IBM4610SSTPrintDataCompiler";

   /**
    * Constructor.
    * 
    * @param       serviceState    Service state for the application.
    * @exception   JposException   if problems creating object
    */
   IBM4610SSTPrintDataCompiler(POSPrinterServiceState serviceState)
   throws JposException
   {
      // Nothing is added to IBM4610EPrintDataCompiler here; all compile and prologue behavior is
      // inherited from it unchanged.
      super(serviceState);
   }
}
