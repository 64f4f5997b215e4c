package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.POSPrinterServiceState;
import com.ibm.jpos.services.ibmprinter.CacheVector;
import com.ibm.jpos.services.ibmprinter.PrintBitmapData;
import com.ibm.jpos.services.ibmprinter.PrintBitmapUtil;
import com.ibm.jpos.services.ibmprinter.PrintDataParseException;
import com.ibm.jpos.services.ibmprinter.PrinterFont;
import com.ibm.jpos.util.ByteBuffer;
import com.ibm.jpos.util.Tracer;

import jpos.JposException;
import jpos.POSPrinterConst;

/** 
 * This class compiles the POS printer escape sequences required to print 
 * a specified string on a IBM4610 POS printer.
 */
public class IBM4610PrintDataCompiler
extends Serial4610PrintDataCompiler
implements POSPrinterConst
{
   private static final String className = "IBM4610PrintDataCompiler";
   private PrinterFont selectedPrinterFont = null;

   /**
    * Constructor.
    * 
    * @param       serviceState    Service state for the application.
    * @exception   JposException   if problems creating object
    */
   IBM4610PrintDataCompiler(POSPrinterServiceState serviceState)
   throws JposException
   {
      super(serviceState);
   }
   
   /**
    * compile and validate methods; both delegate to the superclass
    */
   public byte[] compile(int station, 
                         String printData, 
                         int rotation, 
                         PrintBitmapUtil printBitmapUtil,
                         PrinterFont[] printerFonts)
   throws JposException
   {
      return super.compile(station, printData, rotation, printBitmapUtil, 
                           printerFonts);
   }

   public void validate(int station, 
                        String printData, 
                        int rotation, 
                        PrintBitmapUtil printBitmapUtil,
                        PrinterFont[] printerFonts)
   throws JposException
   {
      super.validate(station, printData, rotation, printBitmapUtil,
                     printerFonts);
   }

   /**
    * getSelectedPrinterFont()
    *
    * This returns the printer font selected while building the prologue
    * @return The PrinterFont instance used for printing
    */
   public PrinterFont getSelectedPrinterFont()
   {
      return selectedPrinterFont;
   }

   /**
    * Returns the prologue bytes in the printData sent to the printer. First
    * sets the slip rotation (if slip) and then selects the font matching
    * the current line chars of the station.
    * <P>
    * The line character width is taken from the service state, since it
    * may have been changed by the application.
    *
    * @return byte array of the prologue bytes
    * @throws PrintDataParseException if problems parsing data
    * @throws JposException if problems compiling data
    */
   protected byte[] getPrologueBytes()
   throws PrintDataParseException, JposException
   {
      // The prologue fixes slip rotation, picks the font for the station's current line chars and
      // ends with the printer mode byte, so the font cases must run before that byte is appended.
      Tracer.trace(4, className, "getPrologueBytes()", "Entry");
      int     currLineChars;
      int     station = getStation();
      int     selectedFontIndex = -1, currFontIndex = -1;
      PrinterFont[] printerFonts = getPrinterFonts();
      ByteBuffer byteBuf = new ByteBuffer();

      /*
       * First get current line chars for the station
       */
      switch (station) {
         case PTR_S_RECEIPT:
            // Only normal rotation is accepted on receipt, so a rotated receipt request fails here
            // before any font is chosen.
            currLineChars = getServiceState().
                             getRecLineChars();
            switch (getRotation()) {
               case PTR_RP_NORMAL:
                  break;
               default:
                  throw new JposException(JPOS_E_FAILURE,
                                          "unsupported rotation");
            }
            break;
         case PTR_S_SLIP:
            // For slip, only the last byte of the rotation sequence differs: 4 for normal, 8 for
            // left-90.
            currLineChars = getServiceState().
                                        getSlpLineChars();
            switch (getRotation()) {
               case PTR_RP_NORMAL:
                  byteBuf.append(27).append(99).append(49).append(4);
                  break;
               case PTR_RP_LEFT90:
                  // must reverse line placement for this to happen
                  reverseLines();
                  byteBuf.append(27).append(99).append(49).append(8);
                  break;
               default:
                  throw new JposException(JPOS_E_FAILURE,
                                          "unsupported rotation");
            }
            break;
         default:
            // A station other than receipt or slip fails here, before fonts or the printer mode
            // are touched.
            throw new JposException(JPOS_E_FAILURE);
      }

      /*
       * Now see if there is a prepackaged font that matches the current
       * line chars for that station
       */
      for (int i=0; i<printerFonts.length; i++) {
         if (printerFonts[i].station == station) {
            if (printerFonts[i].lineChars == currLineChars) {
               // then use this font
               currFontIndex = i;
               break;
            }
            else if (printerFonts[i].lineChars > currLineChars) {
               // first one found use; else one with least amount of line chars
               if (currFontIndex == -1 ||
                   printerFonts[currFontIndex].lineChars > printerFonts[i].lineChars){
                  currFontIndex = i;
               }
            }
         }
      }
      // This fails if no font for the station has at least the current line chars, and also when
      // the font array is empty.
      if (currFontIndex == -1) {
         throw new JposException(JPOS_E_FAILURE);
      }
      else {
         selectedFontIndex = currFontIndex;
      }
      // Callers read this through getSelectedPrinterFont, so it holds the font of the most recent
      // prologue.
      selectedPrinterFont = printerFonts[selectedFontIndex];

      /*
       * Now set the font and line spacing
       */
      switch (station) {
         case PTR_S_RECEIPT:
            /*
             * First set the font and compressed font bit
             */
            switch (printerFonts[selectedFontIndex].fontType) {
               case 1:
                  byteBuf.append(27).append(32).append(3);
                  setPrinterMode(3, false);
                  break;
               case 2:
                  byteBuf.append(27).append(32).append(5);
                  setPrinterMode(1, true);
                  setPrinterMode(2, false);
                  break;
               case 3:
                  byteBuf.append(27).append(32).append(2);
                  setPrinterMode(3, false);
                  break;
               case 4:
                  byteBuf.append(27).append(32).append(2);
                  setPrinterMode(1, false);
                  setPrinterMode(2, true);
                  break;
               case 5:
                  byteBuf.append(27).append(82).append(6);
                  break;
               case 10:
                  byteBuf.append(27).append(32).append(3);
                  byteBuf.append(27).append(82).append(6);
                  setPrinterMode(3, false);
                  break;
               case 11:
                  byteBuf.append(27).append(32).append(1);
                  byteBuf.append(27).append(82).append(2);
                  setPrinterMode(3, false);
                  break;
               case 12:
                  byteBuf.append(27).append(32).append(0);
                  byteBuf.append(27).append(82).append(0);
                  setPrinterMode(3, false);
                  break;
               default:
               // An unknown receipt font type gives JPOS_E_FAILURE, but the slip branch below
               // gives JPOS_E_ILLEGAL.
               throw new JposException(JPOS_E_FAILURE, "unrecognized font");
            }
            break;
         case PTR_S_SLIP:
            /*
             * First set the line spacing
             */
            if (printerFonts[selectedFontIndex].diWidth == 0) {
               byteBuf.append(27).append(36).append(0).append(0);
            }
            else if (printerFonts[selectedFontIndex].fontType == 2) {
               byteBuf.append(27).append(36).append(0).append(72);
            }
            else {
               byteBuf.append(27).append(36).append(0).append(90);
            }
            /*
             * Then set the font and compressed font bit
             */
            switch (printerFonts[selectedFontIndex].fontType) {
               case 1:
                  byteBuf.append(27).append(32).append(3);
                  setPrinterMode(3, false);
                  Tracer.trace(4, className,
                               "getPrologueBytes()", "using normal font");
                  break;
               case 2:
                  byteBuf.append(27).append(32).append(3);
                  setPrinterMode(1, true);
                  setPrinterMode(2, false);
                  Tracer.trace(4, className,
                               "getPrologueBytes()", "using spread font");
                  break;
               case 3:
                  byteBuf.append(27).append(32).append(2);
                  setPrinterMode(3, false);
                  Tracer.trace(4, className,
                               "getPrologueBytes()", "using small font");
                  break;
               case 5:
                  byteBuf.append(27).append(82).append(6);
                  break;
               case 13:
                  byteBuf.append(27).append(32).append(4);
                  byteBuf.append(27).append(82).append(8);
                  setPrinterMode(3, false);
                  break;
               case 14:
                  byteBuf.append(27).append(32).append(3);
                  byteBuf.append(27).append(82).append(6);
                  setPrinterMode(3, false);
                  break;
               case 15:
                  byteBuf.append(27).append(32).append(2);
                  byteBuf.append(27).append(82).append(4);
                  setPrinterMode(3, false);
                  break;
               case 16:
                  byteBuf.append(27).append(32).append(1);
                  byteBuf.append(27).append(82).append(2);
                  setPrinterMode(3, false);
                  break;
               case 17:
                  byteBuf.append(27).append(32).append(0);
                  byteBuf.append(27).append(82).append(0);
                  setPrinterMode(3, false);
                  break;
               default:
                  Tracer.trace(4, className,
                               "getPrologueBytes()", "unrecognized font");
                  throw new JposException(JPOS_E_ILLEGAL);
            }
            break;
         default:
            Tracer.trace(4, className,
                         "getPrologueBytes()",
                         "non-supported station");
            throw new JposException(JPOS_E_ILLEGAL);
      }
      // This is sent last, so it carries every setPrinterMode change made by the font case above.
      byteBuf.append(27).append(33).append(getPrinterMode());
      Tracer.trace(4, className, "getPrologueBytes()", "Exit");
      return byteBuf.getBytes();
   }   

   /**
    * Returns the version of newline for the IBM4610Printer.
    *
    * @return byte array of the newline bytes
    */
   protected byte[] getNewlineBytes()
   {
      // A new one-byte array is built on each call, so changes a caller makes to it don't carry
      // over.
      byte[] bytes = new byte[1];

      bytes[0] = (byte) 0x0a;
      return bytes;
   }

   /**
    * Returns the feed and paper cut bytes followed by the fire stamp bytes
    *
    * @return byte array of the feed, paper cut and stamp bytes
    * @throws PrintDataParseException if problems parsing data
    * @throws JposException if problems compiling data
    */
   protected byte[] getFeedPaperCutAndStampBytes(int percentage)
   throws PrintDataParseException, JposException
   {
      byte[] paperCutBytes, fireStampBytes, totalBytes;
    
      // The cut bytes come first and the stamp bytes follow. Example: 3 cut bytes and 5 stamp
      // bytes give 8 bytes, with the stamp at indices 3 to 7.
      paperCutBytes = getFeedAndPaperCutBytes(percentage);
      fireStampBytes = getFireStampBytes();
      totalBytes = new byte[paperCutBytes.length + fireStampBytes.length];
      for (int i=0; i<totalBytes.length; i++) {
         if (i<paperCutBytes.length) {
            totalBytes[i] = paperCutBytes[i];
         }
         else {
            totalBytes[i] = fireStampBytes[i-paperCutBytes.length];
         }
      }
      return totalBytes;
   }

   /**
    * Returns the fire stamp bytes
    *
    * @return byte array of the fire stamp bytes
    * @throws PrintDataParseException if problems parsing data
    * @throws JposException if problems compiling data
    */
   protected byte[] getFireStampBytes()
   throws PrintDataParseException, JposException
   {
      // The stamp is bitmap number 1 of the current station. If that bitmap is not set, this is
      // empty outside validation.
      return getPrintBitmapBytes(1, -1);
   }

   /**
    * Returns the bytes to print a bitmap
    *
    * @return byte array of the print bitmap bytes
    * @throws PrintDataParseException if problems parsing data
    * @throws JposException if problems compiling data
    */
   protected byte[] getPrintBitmapBytes(int bitmapNumber,
                                        int alignment)
   throws PrintDataParseException, JposException
   {
      byte[]  bytes = new byte[0];
      byte    alignByte;
      byte    bitmapByte;
      PrintBitmapData printBitmapData;
   
      // With no bitmap set for this station and number, validation fails, but compiling returns
      // nothing, so the bitmap is dropped without error.
      printBitmapData = getSetBitmapData(getStation(), bitmapNumber);
      if (printBitmapData == null) {
         if (isValidating()) {
            // No bitmap was set
            throw new JposException(JPOS_E_FAILURE);
         }
         // otherwise return no bytes
         return bytes;
      }

      /*
       * Get alignment value (0 = left, 1 = center, 2 = right)
       */
      switch (printBitmapData.getAlignment()) {
         case PTR_BM_RIGHT:
            alignByte = 2;
            break;
         case PTR_BM_CENTER:
            alignByte = 1;
            break;
         default:
            alignByte = 0;
            break;
      }

      /*
       * Get bitmap select and print bytes
       */
      try {
         // Any failure looking up the cached index, including a bitmap never cached, is reported
         // as JPOS_E_FAILURE.
         bitmapByte = (byte) getPrintBitmapUtil().cacheVector.get(CacheVector.
                         BITMAP, getStation(), 
                         bitmapNumber).index;
         if (alignByte != 0) {
            // set alignment, print bitmap, then reset alignment to left
            bytes = new byte[] {27, 97, alignByte, 29, 47, 0, bitmapByte, 10,
                                27, 97, 0};
         }
         else {
            bytes = new byte[] {29, 47, 0, bitmapByte, 10};
         }
      }
      catch (Exception e) {
         // bitmap must already be cached
         throw new JposException(JPOS_E_FAILURE);
      }
      return bytes;
   }   

   /**
    * Returns the bytes to set shading
    *
    * @return byte array of the set shading bytes
    * @throws PrintDataParseException if problems parsing data
    * @throws JposException if problems compiling data
    */
    protected byte[] getShadingBytes()
    throws PrintDataParseException, JposException
    {
       // not supported on 4610s
       if (isValidating()) {
          // A validation pass rejects shading; a compile pass emits nothing for it.
          throw new JposException(JPOS_E_FAILURE);
       }
       return new byte[0];
    }

   /**
    * Returns the bytes to set shading of the given percentage
    *
    * @return byte array of the set shading bytes
    * @throws PrintDataParseException if problems parsing data
    * @throws JposException if problems compiling data
    */
    protected byte[] getShadingBytes(int percentage)
    throws PrintDataParseException, JposException
    {
       // not supported on 4610s
       if (isValidating()) {
          // The same rule applies as for the no-argument form: an error while validating, no bytes
          // while compiling.
          throw new JposException(JPOS_E_FAILURE);
       }
       return new byte[0];
    }

    /**
    * Returns the bytes to print the normal text.  This resets the
    * character size and the printer mode bits.
    *
    * @return byte array of the bytes to print text
    */
   protected byte[] getNormalBytes()
   {
      ByteBuffer byteBuf = new ByteBuffer();

      // reset character size to normal
      byteBuf.append(29).append(33).append(0);
      // clear all mode bits except the two lowest
      setPrinterMode(252, false);
      // The mode byte sent is the value read between the two clearing calls.
      byteBuf.append(27).append(33);
      byteBuf.append(getPrinterMode());
      // This leaves the mode cleared after the bytes are built as well.
      setPrinterMode(252, false);
      return byteBuf.getBytes();
   }
}
