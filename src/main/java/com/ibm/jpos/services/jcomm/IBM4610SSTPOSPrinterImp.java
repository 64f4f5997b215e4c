package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.POSPrinterServiceImp;
import com.ibm.jpos.services.ibmprinter.PrinterFont;
import com.ibm.jpos.util.ByteEncoder;
import com.ibm.jpos.util.JposEntryInfo;
import com.ibm.jpos.util.Tracer;
import com.ibm.poss.PosDef;

import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * This class implements methods that are unique to the IBM Special SST
 * Receipt Printer.
 */
public class IBM4610SSTPOSPrinterImp
extends IBM4610EPOSPrinterImp
implements PosDef, POSPrinterServiceImp, POSPrinterConst
{
   private static final String className = "IBM4610SSTPOSPrinterImp";
   private boolean narrowPaper = false;

   /**
    * Constructor.
    *
    * @param abstraction The class that implements the
    *        DeviceServiceAbstraction interface that has the device-specific
    *        I/O interface
    * @exception  JposException if problems creating object
    */
   protected IBM4610SSTPOSPrinterImp(DeviceServiceAbstraction abstraction)
   throws JposException
   {
      super(abstraction);
      Tracer.trace(4, className, "Constructor()", "Entry");
      Tracer.trace(4, className, "Constructor()", "Exit");
   }

    /**
    * This method sets dynamic capabilities of the printer: the color mode
    * taken from the "colorMode" JposEntry property, and the receipt line
    * chars and line width when the printer reports narrow paper.
    *
    * @exception JposException if problems communicating with printer
    */
   public void processDynamicCapabilities()
   throws JposException
   {
      Tracer.trace(4, className, "processDynamicCapabilities()", 
                   "Entry");
      
      String colorEnabledStr;
      boolean colorEnabled = false;

      // The whole check runs under the device I/O semaphore, so the two writes are not interleaved
      // with other device I/O.
      synchronized(serial4610Device.getIOSemaphore()) {
         // do Color mode support check
         JposEntryInfo jei = serviceState.getJposEntryInfo();
         if (jei != null) {
            colorEnabledStr = (String) jei.getPropertyValue("colorMode");
            if (colorEnabledStr != null) {
               // Integer.decode also accepts forms such as "0x2". A non-numeric value throws
               // NumberFormatException, which is not caught here. Only the value 2 enables color.
               colorEnabled = (Integer.decode(colorEnabledStr)).intValue() == 2;
            }
         }
         Tracer.trace(4, className, "processDynamicCapabilities()", 
                      "colorMode = " + colorEnabled);

         // Turn color mode on or off
         if (colorEnabled == true) {
            // The receipt color capability is set only when color is enabled; otherwise it is left
            // as it was.
            serviceState.setCapRecColor(PTR_COLOR_PRIMARY | PTR_COLOR_CUSTOM1);
            serial4610Device.write(new byte[] {29, 59, 1});
         }
         else {
            serial4610Device.write(new byte[] {29, 59, 0});
         }
         serviceState.setCapRec2Color(colorEnabled);

         // check printer id bit for printer paper width
         if ((serial4610Device.getPrinterID()[3] & 0x01) != 0) {
            narrowPaper = true;
            serviceState.setRecLineChars(30);
            serviceState.setRecLineWidth(400);
            serviceStateReset = false;
         }
         Tracer.trace(4, className, "processDynamicCapabilities()", 
                      "Exit");
      }
   }

   /** 
    * Returns the valid printer fonts.
    *
    * @throws JposException if problems communicating with printer
    */
   protected PrinterFont[] getPrinterFonts()
   throws JposException
   {
      Tracer.trace(4, className, "getPrinterFonts()", "Entry");
      PrinterFont[] myFonts = null;

      try {
         // Since the Special SST Receipt Printer supports both Double
         // and Single Byte fonts, so we look at the set character code page
         switch (ByteEncoder.getCodePage(serviceState.getCharacterSet())) {
            case 932:
            case 950:
            case 1381:
               // First check if paper is wide or narrow
               if (narrowPaper == false) {
                  // This is for the wide paper
                  myFonts = new PrinterFont[]
                     {new PrinterFont( PTR_S_RECEIPT, 38,
                                576, 10,
                                0, 34),
                      new PrinterFont( PTR_S_RECEIPT, 44, 
                                576, 11,
                                0, 34),
                      new PrinterFont( PTR_S_RECEIPT, 48,  
                                576, 12,
                                0, 34)};
                  // Line chars are reset to the first font's value only once until
                  // serviceStateReset is cleared again, so later application changes are not
                  // overwritten.
                  if (serviceStateReset == false) {
                     // Reset service state line chars
                     serviceState.setRecLineChars(38);
                     serviceStateReset = true;
                  }
               }
               else {
                  // This is for the narrow paper
                  myFonts = new PrinterFont[]
                     {new PrinterFont( PTR_S_RECEIPT, 26,
                                400, 10,
                                0, 34),
                      new PrinterFont( PTR_S_RECEIPT, 30, 
                                400, 11,
                                0, 34),
                      new PrinterFont( PTR_S_RECEIPT, 33,  
                                400, 12,
                                0, 34)};
                  if (serviceStateReset == false) {
                     // Reset service state line chars
                     serviceState.setRecLineChars(26);
                     serviceStateReset = true;
                  }
               }
               break;
            case 949:
            case 951:
            case 1088:
               // First check if paper is wide or narrow
               if (narrowPaper == false) {
                  // This is for the wide paper
                  myFonts = new PrinterFont[]
                     {new PrinterFont( PTR_S_RECEIPT, 38,
                                576, 1,
                                0, 34)};
                  if (serviceStateReset == false) {
                     // Reset service state line chars
                     serviceState.setRecLineChars(38);
                     serviceStateReset = true;
                  }
               }
               else {
                  // This is for the narrow paper
                  myFonts = new PrinterFont[]
                     {new PrinterFont( PTR_S_RECEIPT, 26,
                                400, 1,
                                0, 34)};
                  if (serviceStateReset == false) {
                     // Reset service state line chars
                     serviceState.setRecLineChars(26);
                     serviceStateReset = true;
                  }
               }
               break;
            // This list never resets line chars, so a narrow printer keeps the 30 set in
            // processDynamicCapabilities, which matches a narrow font here.
            default:
               // First check if paper is wide or narrow
               if (narrowPaper == false) {
                  // This is for the wide paper
                  myFonts = new PrinterFont[]
                     {new PrinterFont( PTR_S_RECEIPT, 44,
                                576, 1,
                                0, 34),
                      new PrinterFont( PTR_S_RECEIPT, 34, 
                                576, 2,
                                0, 34),
                      new PrinterFont( PTR_S_RECEIPT, 48,  
                                576, 3,
                                0, 34),
                      new PrinterFont( PTR_S_RECEIPT, 57,  
                                576, 4,
                                0, 34)};
               }
               else {
                  // This is for the narrow paper
                  myFonts = new PrinterFont[]
                     {new PrinterFont( PTR_S_RECEIPT, 30,
                                400, 1,
                                0, 34),
                      new PrinterFont( PTR_S_RECEIPT, 23, 
                                400, 2,
                                0, 34),
                      new PrinterFont( PTR_S_RECEIPT, 33,  
                                400, 3,
                                0, 34),
                      new PrinterFont( PTR_S_RECEIPT, 40,  
                                400, 4,
                                0, 34)};
               }
               break;
         }
      }
      catch (Exception e) {
         // then there's some kind of I/O error
         checkPrinterErrorCause();
         throw createJposException(e);
      }
      Tracer.trace(4, className, "getPrinterFonts()", "Exit");
      return myFonts;
   }

    /**
    * This sets the character set for the printer device to be whatever is
    * the character set passed in, and disables sideways slip printing,
    * which the Special SST Receipt Printer does not support.
    *
    * @param characterSet the JavaPOS character set
    * @throws JposException if unsupported character set, or if other problems
    *         communicating with printer
    */
   public synchronized void setCharacterSet(int characterSet)
   throws JposException
   {
      Tracer.trace(4, className, 
                   "setCharacterSet(" + characterSet + ")", "Entry");

      // Do superclass first in order to validate character set
      super.setCharacterSet(characterSet);

      try {
         // sideways slip printing not supported on Special SST Receipt Printer
         serviceState.setCapSlpLeft90(false);
         serviceState.setSlpSidewaysMaxChars(0);
         serviceState.setSlpSidewaysMaxLines(0);
      }
      catch (Exception e) {
         // then there's some kind of I/O error
         checkPrinterErrorCause();
         throw createJposException(e);
      }
      Tracer.trace(4, className, "setCharacterSet()", "Exit");
   }
}
