/*
 * Turns print data into the byte stream for the 4610 serial printer by supplying the per-command
 * hooks that the PrintDataCompiler base class assembles. validate and compile store the bitmap
 * utility and font list, then hand off to the base class. getPrologueBytes picks a font from the
 * station's line-character count and emits the pitch, mode and rotation setup. A single
 * printerMode bit set is shared across the hooks: the prologue writes the font bits and bit 64,
 * the style hooks OR bits in, and getNormalBytes clears them. Each one emits that set as ESC ! n.
 * When isValidating() is true, unsupported requests throw JposException; otherwise they produce
 * empty or fallback bytes.
 */
package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.POSPrinterServiceState;
import com.ibm.jpos.services.ibmprinter.CacheVector;
import com.ibm.jpos.services.ibmprinter.PrintBitmapData;
import com.ibm.jpos.services.ibmprinter.PrintBitmapUtil;
import com.ibm.jpos.services.ibmprinter.PrintDataCompiler;
import com.ibm.jpos.services.ibmprinter.PrintDataParseException;
import com.ibm.jpos.services.ibmprinter.PrinterFont;
import com.ibm.jpos.services.ibmprinter.SetBitmapData;
import com.ibm.jpos.util.ByteBuffer;
import com.ibm.jpos.util.Tracer;

import java.util.Enumeration;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Converts PrintData objects to byte[]
 */

public class Serial4610PrintDataCompiler extends PrintDataCompiler implements POSPrinterConst
{

    /**
     * Class name to be used in tracing
     */
    private static final String className = "Serial4610PrintDataCompiler";

    /**
     * Chosen by getPrologueBytes from the station's font list. It stays null until a prologue has
     * got past font selection. A later prologue that throws before choosing keeps the previous
     * font.
     */
    private PrinterFont selectedPrinterFont = null;
    /**
     * Replaced on every validate or compile call; getPrintBitmapBytes reads its cacheVector to
     * turn a station and bitmap number into the index the printer stores the bitmap under.
     */
    private PrintBitmapUtil bitmapUtil = null;
    /**
     * Array of printer fonts passed to the last validate or compile call
     **/
    private PrinterFont[] printerFonts = null;

    private PrinterFont printerFont = null;

    /**
     * Set to true if the passed ASCII text is already inverted so that
     * when it is printed in a rotated state, it looks like the correct
     * regular version
     **/
    private boolean inverted = false;
    /**
     * Vector of set bitmap commands
     **/
    private Vector setBitmapDataVector = new Vector();
    /**
     * Each character-size hook (single, double wide, double high, both) resets both scales to 1.
     */
    protected int currentHorizontalScale = 1;
    protected int currentVerticalScale = 1;

    /*
     * The printer mode currently in use by the 4610 while building the
     * set of native-format commands
     */
    private int printerMode = 0;

    //------------------------------------------------------------------------------
    // Constructors and clean up
    //------------------------------------------------------------------------------

    /**
     * Constructor
     * Remembers the state of the service
     *
     * @param serviceState a reference to the service so that it can be queried for state
     */
    Serial4610PrintDataCompiler(POSPrinterServiceState serviceState) throws JposException
    {
        super(serviceState);
    }

    /**
     * Validates the data using the given bitmap utility and printer fonts
     **/

    public void validate(int station, String data, int rotation, PrintBitmapUtil bitmapUtil, PrinterFont printerFonts[]) throws JposException
    {
        // Stored before handing off, so any hook run during the base-class pass reads this call's
        // bitmap utility and fonts through getPrintBitmapUtil and getPrinterFonts rather than
        // those of an earlier call.
        this.bitmapUtil = bitmapUtil;
        this.printerFonts = printerFonts;

        super.validate(station, data, rotation);
    }

    public byte[] compile(int station, String data, int rotation, PrintBitmapUtil bitmapUtil, PrinterFont printerFonts[]) throws JposException
    {
        // Same order as validate; the fonts array must not be null, because getPrologueBytes reads
        // its length and every element.
        this.bitmapUtil = bitmapUtil;
        this.printerFonts = printerFonts;

        return super.compile(station, data, rotation);
    }

    /**
     * Public method for toolkits to obtain access to the printer font currently
     * being used to print
     * @return the currently selected printer font
     */
    public PrinterFont getSelectedPrinterFont()
    {
        // Returns the font the most recent successful font selection chose; callers get null if no
        // prologue has run yet.
        return selectedPrinterFont;
    }

    protected boolean isInverted()
    {
        // True only after a prologue for PTR_RT_RIGHT90 or PTR_RT_ROTATE180; getUnderlineBytes and
        // getNormalBytes choose different mode bits from it.
        return inverted;
    }

    protected void setInverted(boolean inverted)
    {
        this.inverted = inverted;
    }

    protected PrintBitmapUtil getPrintBitmapUtil()
    {
        return bitmapUtil;
    }

    protected PrinterFont[] getPrinterFonts()
    {
        return printerFonts;
    }

    //------------------------------------------------------------------------------
    // Prologue and Epilogue methods
    //------------------------------------------------------------------------------

    protected byte[] getPrologueBytes() throws PrintDataParseException, JposException
    {
        Tracer.trace(4, className, "getPrologueBytes()", "Entry");
        PrinterFont printerFonts[] = getPrinterFonts();

        ByteBuffer buf = new ByteBuffer();
        int station = getStation();
        int stationLineChars = 0;
        String lineCharsName = "";
        // -1 means no suitable font found yet; the loop below only stores indexes of fonts on this
        // station.
        int selectedPrinterFontIndex = -1;

        // This switch only maps the station to its line-character property for font matching;
        // journal passes here but is rejected later by the second station switch with
        // JPOS_E_ILLEGAL.
        switch (station)
        {
            case PTR_S_JOURNAL:
                lineCharsName = "JrnLineChars";
                stationLineChars = getServiceState().getJrnLineChars();
                break;
            case PTR_S_RECEIPT:
                lineCharsName = "RecLineChars";
                stationLineChars = getServiceState().getRecLineChars();
                break;
            case PTR_S_SLIP:
                lineCharsName = "SlpLineChars";
                stationLineChars = getServiceState().getSlpLineChars();
                break;
            default:
                throw new JposException(JposConst.JPOS_E_FAILURE);
        } // switch ( station )

        Tracer.trace(4, className, "getPrologueBytes()", lineCharsName + " == " + stationLineChars);

        // loop through all the printer fonts for this station and use the one
        // that meets the number of line characters exactly, otherwise the
        // smallest one that has more line characters.
        for (int i = 0; i < printerFonts.length; i++)
        {
            if (printerFonts[i].station == station)
            {
                // Example with station line chars 40 and station fonts of 56, 44 and 42 line chars
                // in that order: 56 is taken first, 44 replaces it, 42 replaces that, so 42 is
                // used. A font with exactly 40 ends the loop at once, even if a larger one was
                // already held.
                if (printerFonts[i].lineChars == stationLineChars)
                {
                    // exact match
                    selectedPrinterFontIndex = i;
                    break;
                }
                else if (printerFonts[i].lineChars > stationLineChars)
                {
                    if (selectedPrinterFontIndex == -1)
                    {
                        selectedPrinterFontIndex = i; // just take the first one
                    }
                    else if (printerFonts[selectedPrinterFontIndex].lineChars > printerFonts[i].lineChars)
                    {
                        // take a smaller one greater than line chars
                        selectedPrinterFontIndex = i;
                    }
                }
            } // if ( printerFonts[ i ].station == station )
        } // for ( int i = 0; i < printerFonts.length; i++ )

        // we've gone through the entire list and haven't found a font that matches
        // our required line characters
        if (selectedPrinterFontIndex == -1)
            throw new JposException(JposConst.JPOS_E_FAILURE);

        // Fonts whose lineChars are all below the station's count leave the index at -1, and the
        // failure above is raised instead of reaching this line.
        selectedPrinterFont = printerFonts[selectedPrinterFontIndex];

        switch (station)
        {
            case PTR_S_RECEIPT:
            {
                // Receipt font types send ESC 32 with 3, 5, 2 or 2 and adjust mode bits 1 and 2.
                // Types 1 and 3 clear both, type 2 sets 1 and clears 2, and type 4 clears 1 and
                // sets 2. Any other type throws JPOS_E_ILLEGAL.
                switch (selectedPrinterFont.fontType)
                {
                    case 1: // normal
                    {
                        Tracer.trace(4, className, "getPrologueBytes()", "using normal font");
                        buf.append(27).append(32).append(3);

                        setPrinterMode(3, false);
                    }
                    break;
                    case 2: // spread
                    {
                        Tracer.trace(4, className, "getPrologueBytes()", "using spread font");

                        buf.append(27).append(32).append(5);

                        setPrinterMode(1, true);
                        setPrinterMode(2, false);
                    }
                    break;
                    case 3: // small
                    {
                        Tracer.trace(4, className, "getPrologueBytes()", "using small font");
                        buf.append(27).append(32).append(2);

                        setPrinterMode(3, false);
                    }
                    break;
                    case 4: // small, half spread
                    {
                        Tracer.trace(4, className, "getPrologueBytes()", "using small font");
                        buf.append(27).append(32).append(2);

                        setPrinterMode(1, false);
                        setPrinterMode(2, true);
                    }
                    break;
                    default:
                    {
                        Tracer.trace(4, className, "getPrologueBytes()", "non-supported font");
                        throw new JposException(JposConst.JPOS_E_ILLEGAL);
                    }
                }
            }
            break;
            case PTR_S_SLIP:
            {
                // Slip first sends ESC 36 with 0,0 when diWidth is zero, otherwise 0,72 for font
                // type 2 and 0,90 for every other type. The value is chosen before the font type
                // is checked, so an unsupported type still fails afterwards.
                if (selectedPrinterFont.diWidth == 0)
                {
                    buf.append(27).append(36).append(0).append(0);
                }
                else
                {
                    if (selectedPrinterFont.fontType == 2)
                    {
                        buf.append(27).append(36).append(0).append(72);
                    }
                    else
                    {
                        buf.append(27).append(36).append(0).append(90);
                    }
                }

                // Same font handling as the receipt except type 2 sends 3 rather than 5 and there
                // is no type 4. Type 5 sends ESC 82 6 and leaves mode bits 1 and 2 as they were.
                switch (selectedPrinterFont.fontType)
                {
                    case 1: // normal
                    {
                        Tracer.trace(4, className, "getPrologueBytes()", "using normal font");
                        buf.append(27).append(32).append(3);

                        setPrinterMode(3, false);
                    }
                    break;
                    case 2: // spread
                    {
                        Tracer.trace(4, className, "getPrologueBytes()", "using spread font");

                        buf.append(27).append(32).append(3);

                        setPrinterMode(1, true);
                        setPrinterMode(2, false);
                    }
                    break;
                    case 3: // small
                    {
                        Tracer.trace(4, className, "getPrologueBytes()", "using small font");
                        buf.append(27).append(32).append(2);

                        setPrinterMode(3, false);
                    }
                    break;
                    case 5: // slip lines
                    {
                        buf.append(27).append(82).append(6);
                    }
                    break;
                    default:
                    {
                        Tracer.trace(4, className, "getPrologueBytes()", "non-supported font");
                        throw new JposException(JposConst.JPOS_E_ILLEGAL);
                    } // default:
                } // switch
            }
            break; // case PTR_S_SLIP:
            default:
            {
                Tracer.trace(4, className, "getPrologueBytes()", "non-supported station");
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            } // default
        } // switch ( station ) 


        // First ESC ! carries the font bits. Nothing in this class clears printerMode as a whole,
        // so bits other than 1, 2 and 64 keep whatever earlier hooks on this compiler left in
        // them.
        buf.append(27).append(33).append(getPrinterMode());

        // Every branch re-sends ESC ! after fixing bit 64, so the prologue always ends with the
        // rotation bit in force. RIGHT90 reverses the text and sets bit 64; LEFT90 reverses line
        // order, clears the bit and adds ESC 99 48 8. ROTATE180 does both reversals and sets the
        // bit. Any other rotation value is printed as normal text.
        switch (getRotation())
        {
            case PTR_RT_RIGHT90:
                // upside-down text
                reverseText();
                setInverted(true);
                setPrinterMode(64, true);
                buf.append(27).append(33).append(getPrinterMode());
                break;
            case PTR_RT_LEFT90:
                // normal text + reverse lines
                reverseLines();
                setInverted(false);
                setPrinterMode(64, false);
                buf.append(27).append(33).append(getPrinterMode());
                buf.append(27).append(99).append(48).append(8);
                break;
            case PTR_RT_ROTATE180:
                // upside-down text + reverse lines
                reverseText();
                reverseLines();
                setInverted(true);
                setPrinterMode(64, true);
                buf.append(27).append(33).append(getPrinterMode());
                break;
            default:
                // normal text
                setInverted(false);
                setPrinterMode(64, false);
                buf.append(27).append(33).append(getPrinterMode());
        }

        Tracer.trace(4, className, "getPrologueBytes()", "Exit");
        return buf.getBytes();
    }

    protected byte[] getNewlineBytes()
    {
        // Carriage return then line feed.
        byte[] b = {13, 10};
        return b;
    }

    //------------------------------------------------------------------------------
    // Feed and Cut methods
    //------------------------------------------------------------------------------

    protected byte[] getFeedPaperCutAndStampBytes(int percentage) throws PrintDataParseException, JposException
    {
        int station = getStation();
        byte[] b;
        byte[] fs;
        byte[] ps;

        // Only the receipt station gets feed, cut and stamp. For other stations validation fails,
        // while compiling yields nothing.
        if (station != POSPrinterConst.PTR_S_RECEIPT)
        {
            if (isValidating())
                throw new JposException(JposConst.JPOS_E_FAILURE);
            else b = new byte[0];
        }
        else
        {
            ps = getFeedAndPaperCutBytes(percentage);
            fs = getFireStampBytes();

            b = new byte[ps.length + fs.length];
            int j = 0;
            // Copies the feed-and-cut bytes, then the stamp bytes after them. Example: a 5-byte
            // feed and cut plus a 5-byte left-aligned stamp gives 10 bytes. With no bitmap 1
            // stored, the stamp part is empty and b equals ps.
            for (int i = 0; i < b.length; i++)
            {
                if (i < ps.length)
                    b[i] = ps[i];
                else
                    b[i] = fs[j++];
            }
        }

        return b;
    }

    protected byte[] getFireStampBytes() throws PrintDataParseException, JposException
    {
        // The stamp is bitmap number 1 on the current station, so it follows the same
        // missing-bitmap rules as getPrintBitmapBytes.
        return getPrintBitmapBytes(1, -1);
    }

    protected byte[] getPrintBitmapBytes(int bitmapNumber, int dummy) throws PrintDataParseException, JposException
    {
        byte[] printBitmapBytes = new byte[0];
        // obtain the data of the bitmap to be printed
        PrintBitmapData setBitmapData = getSetBitmapData(getStation(), bitmapNumber);

        if (setBitmapData == null)
        {
            // With no stored bitmap, validation fails, while compiling prints nothing for this
            // command.
            if (isValidating())
                throw new JposException(JposConst.JPOS_E_FAILURE);
            else printBitmapBytes = new byte[0];

            return printBitmapBytes;
        }

        // obtain the justification setting
        int alignment;
        // Right maps to 2 and center to 1. Every other alignment value, including left, maps to 0.
        switch (setBitmapData.getAlignment())
        {
            case POSPrinterConst.PTR_BM_RIGHT:
                alignment = 2;
                break;
            case POSPrinterConst.PTR_BM_CENTER:
                alignment = 1;
                break;
            default:
                alignment = 0;
        } // switch ( setBitmapData.getAlignment() )

        try
        {
            // Non-left output wraps the print command in ESC a n … ESC a 0, so justification is
            // back to left afterwards. Example for center: 27 97 1 29 47 0 idx 10 27 97 0, 11
            // bytes; left alignment gives the 5-byte form alone.
            if (alignment != 0) // zero is left alignment
            {
                printBitmapBytes = new byte[]
                        {
                            27, 97, (byte) alignment,
                            29, 47, 0,
                            (byte)getPrintBitmapUtil().cacheVector.get(CacheVector.BITMAP,
                            getStation(), bitmapNumber).index,
                            10,
                            27, 97, 0
                        };
            }
            else
            {
                printBitmapBytes = new byte[]
                        {
                            29, 47, 0,
                            (byte)getPrintBitmapUtil().cacheVector.get(CacheVector.BITMAP,
                            getStation(), bitmapNumber).index,
                            10
                        };
            }
        }
        catch (Exception e)
        {
            // Any exception from the cache lookup or reading its index is reported as
            // JPOS_E_FAILURE in both validate and compile modes.
            throw new JposException(JposConst.JPOS_E_FAILURE);
        }

        return printBitmapBytes;
    }

    /**
     * This method has not been implemented - it acts as a validation only
     * method or returns a zero length byte array
     */
    protected byte[] getShadingBytes() throws PrintDataParseException, JposException
    {
        if (isValidating())
            throw new JposException(JposConst.JPOS_E_FAILURE);
        else return new byte[0];
    }

    /**
     * This method has not been implemented - it acts as a validation only
     * method or returns a zero length byte array
     */
    protected byte[] getShadingBytes(int percentage) throws PrintDataParseException, JposException
    {
        if (isValidating())
            throw new JposException(JposConst.JPOS_E_FAILURE);
        else return new byte[0];
    }

    //------------------------------------------------------------------------------
    // Normal print
    //------------------------------------------------------------------------------

    protected byte[] getNormalBytes()
    {
        // Worked number: mode 187 (128+32+16+8+2+1) becomes 3, because only bits 1 and 2 survive.
        // Bit 64 is cleared as well, unless the prologue set it for inverted text.
        setPrinterMode(isInverted() ? 188 : 252, false);
        // clear style and size bits, keeping the font selection
        byte[] b = {27, 33, getPrinterMode(),
            };
        return b;
    }

    //------------------------------------------------------------------------------
    // Defaults for optional methods
    //------------------------------------------------------------------------------


    /**
     * Replaces the stored set bitmap data for the same station and bitmap
     * number; data with an empty file name only removes the old entry.
     * Synchronized on the vector because several threads may share the service.
     **/
    public void updateSetBitmapData(SetBitmapData printQueueData)
    {
        // printQueueData and its file name must be non-null; the file name's length decides
        // whether the entry is re-added.
        int station = printQueueData.getStation();
        int bitmapNumber = printQueueData.getBitmapNumber();

        SetBitmapData setBitmapData;

        // Removal and re-adding happen under one lock, so at most one entry per station and bitmap
        // number exists. getSetBitmapData locks the same vector again, which Java monitors allow
        // for the thread already holding it.
        synchronized (setBitmapDataVector)
        {
            // always remove the old entry
            setBitmapData = getSetBitmapData(station, bitmapNumber);
            if (setBitmapData != null)
            {
                setBitmapDataVector.removeElement(setBitmapData);
            }

            if (printQueueData.getFileName().length() > 0)
            {
                setBitmapDataVector.addElement(printQueueData);
            }
        }
        return;
    }

    public SetBitmapData getSetBitmapData(int station, int bitmapNumber)
    {
        synchronized (setBitmapDataVector)
        {
            // Linear scan returning the first entry matching both station and bitmap number. Since
            // updateSetBitmapData is the only place entries are added, that first match is the
            // only one.
            for (Enumeration e = setBitmapDataVector.elements(); e.hasMoreElements();)
            {
                SetBitmapData setBitmapData = (SetBitmapData) e.nextElement();
                if (setBitmapData.getStation() != station)
                    continue;
                if (setBitmapData.getBitmapNumber() != bitmapNumber)
                    continue;

                return setBitmapData;
            } // for ( Enumeration e = setBitmapDataVector.elements(); e.hasMoreElements(); )
        } // synchronized ( setBitmapDataVector )
        return null;
    }

    /**
     * Method to check device escape sequences for the 4610 printer.
     * Example of a device escape sequence is <ESC> 'c' 30 n
     * The bytes of the sequence are returned unchanged.
     *
     * @return byte[] the escape sequence bytes in the protocol of the printer
     * @param escSeq the data containing the device escape sequence
     * @param startIndex the index in escSeq where the device escape sequence starts
     */
    protected byte[] getDeviceEscapeSequenceBytes(
            String escSeq,
            int startIndex)
            throws PrintDataParseException, JposException
    {
        // Every charAt with posEscSeq++ consumes one character and checks bounds; calls whose
        // result is unused only skip an argument. A sequence cut short throws
        // StringIndexOutOfBoundsException, handled below.
        int posEscSeq = startIndex; // position in the escape sequence
        byte[] rval;
        String errMsg =
                new String("Illegal device escape sequence at index " + startIndex);

        try
        {
            // The first character chooses the family: ESC (0x1b), GS (0x1d), or anything else
            // taken as a single character.
            switch (escSeq.charAt(posEscSeq++))
            {
                case 0x1b: // ESC
                    switch (escSeq.charAt(posEscSeq++))
                    {
                        // ESC commands in this group take exactly one argument character, which is
                        // passed on without checking its value.
                        case ' ':
                        case '!':
                        case '"':
                        case '#':
                        case '%':
                        case ')':
                        case '+':
                        case '-':
                        case '/':
                        case '3':
                        case '<':
                        case 'C':
                        case 'F':
                        case 'G':
                        case 'H':
                        case 'J':
                        case 'S':
                        case 'U':
                        case 'V':
                        case 'W':
                        case '_':
                        case 'a':
                        case 'd':
                        case 'e':
                        case 'h':
                        case 'r':
                        case 't':
                            escSeq.charAt(posEscSeq++);
                            break;
                        // ESC commands in this group take no arguments, so the sequence is two
                        // characters long.
                        case 'R':
                        case 'x':
                        case '6':
                        case '5':
                        case 'u':
                        case 'z':
                        case ':':
                        case 'I':
                        case 'q':
                        case 'N':
                        case '8':
                        case 'i':
                        case 'v':
                        case '.':
                        case ',':
                        case '@':
                        case '1':
                        case 'm':
                        case '2':
                        case '{':
                            break;
                        case 'c':
                            // verify that the argument is valid
                            switch (escSeq.charAt(posEscSeq++))
                            {
                                case 0x1e:
                                case 0x1f:
                                case 0x22:
                                case 0x23:
                                    escSeq.charAt(posEscSeq++);
                                    break;
                                default:
                                {
                                    if (isValidating())
                                        throw new JposException(JposConst.JPOS_E_FAILURE,
                                                errMsg);
                                    else throw new PrintDataParseException();
                                }
                            }
                            break;
                        // This is the character with value 7, not the digit '7', which has its own
                        // case below with no arguments.
                        case 7:
                            // takes two argument bytes
                            escSeq.charAt(posEscSeq++);
                            escSeq.charAt(posEscSeq++);
                            break;
                        case '7':
                            break;
                        case 0:
                            // ESC followed by character 0 must continue with 0x20, 0x40 or 0x80
                            // and then a character 0, making four characters in all.
                            switch (escSeq.charAt(posEscSeq++))
                            {
                                case 0x20:
                                case 0x40:
                                case 0x80:
                                    // verify that the argument is valid
                                    if (escSeq.charAt(posEscSeq++) != 0)
                                    {
                                        if (isValidating())
                                            throw new JposException(JposConst.JPOS_E_FAILURE,
                                                    errMsg);
                                        else throw new PrintDataParseException();
                                    }
                                    break;
                                default:
                                {
                                    if (isValidating())
                                        throw new JposException(JposConst.JPOS_E_FAILURE,
                                                errMsg);
                                    else throw new PrintDataParseException();
                                }
                            }
                            break;
                        case '$':
                        case '4':
                        case '\\':
                        case 'f':
                            // these escape sequences take two argument bytes
                            escSeq.charAt(posEscSeq++); // nL
                            escSeq.charAt(posEscSeq++); // nH
                            break;
                        default:
                        {
                            if (isValidating())
                                throw new JposException(JposConst.JPOS_E_FAILURE,
                                        errMsg);
                            else throw new PrintDataParseException();
                        }
                    } // switch ( escSeq.charAt( posEscSeq++ ) )
                    break;
                case 0x1d: // GS
                    switch (escSeq.charAt(posEscSeq++))
                    {
                        case 'I':
                            if (escSeq.charAt(posEscSeq++) != 1)
                            {
                                if (isValidating())
                                    throw new JposException(JposConst.JPOS_E_FAILURE,
                                            errMsg);
                                else throw new PrintDataParseException();
                            }
                            break;
                        case 'R':
                            // verify that the argument is valid
                            int nextByte = escSeq.charAt(posEscSeq++);
                            // GS R needs 0 or 1, then a value no greater than 144. Example: GS R 1
                            // 100 is accepted as four characters; GS R 2 … fails.
                            if ((nextByte == 0) || (nextByte == 1))
                            {
                                nextByte = escSeq.charAt(posEscSeq++);
                                if ((nextByte < 0) || (nextByte > 144))
                                {
                                    if (isValidating())
                                        throw new JposException(JposConst.JPOS_E_FAILURE,
                                                errMsg);
                                    else throw new PrintDataParseException();
                                }
                            }
                            else
                            {
                                if (isValidating())
                                    throw new JposException(JposConst.JPOS_E_FAILURE,
                                            errMsg);
                                else throw new PrintDataParseException();
                            }
                            break;
                        // Each GS command in this group and the next three takes one unchecked
                        // argument character.
                        case 'f':
                        case 'h':
                            // arg
                            escSeq.charAt(posEscSeq++);
                            break;
                        case 'H':
                        case 'T':
                            // arg
                            escSeq.charAt(posEscSeq++);
                            break;
                        case '!':
                            // arg
                            escSeq.charAt(posEscSeq++);
                            break;
                        case 'Q':
                        case 'w':
                        case ';':
                            // arg
                            escSeq.charAt(posEscSeq++);
                            break;
                        default:
                        {
                            if (isValidating())
                                throw new JposException(JposConst.JPOS_E_FAILURE,
                                        errMsg);
                            else throw new PrintDataParseException();
                        }
                    } // switch ( escSeq.charAt( posEscSeq++ ) )
                    break;
                default:
                    // not an escape sequence: only the first character is taken
                    break;
            } // switch ( escSeq.charAt( posEscSeq++ ) )
        } // try
        catch (StringIndexOutOfBoundsException e)
        {
            if (isValidating())
                throw new JposException(JposConst.JPOS_E_FAILURE, errMsg);
            else throw new PrintDataParseException();
        }

        // Length is the number of characters consumed. Example: ESC 'c' 0x1e 5 gives 4 bytes, ESC
        // '@' gives 2, a plain 'A' gives 1.
        rval = new byte[posEscSeq - startIndex];

        for (int i = startIndex; i < posEscSeq; i++)
            rval[i - startIndex] = (byte) escSeq.charAt(i);

        return rval;
    } // getDeviceEscapeSequenceBytes

    //------------------------------------------------------------------------------
    // No-op or functions that can be rethought of
    //------------------------------------------------------------------------------

    protected byte[] getPaperCutBytes(int percentage) throws PrintDataParseException, JposException
    {
        byte[] rval = new byte[0];

        // Cutting is supported on the receipt only; other stations fail validation or compile to
        // nothing.
        if (getStation() != PTR_S_RECEIPT)
        {
            if (isValidating())
                throw new JposException(JposConst.JPOS_E_FAILURE);

            else return rval;
        }

        // 0 sends nothing and 100 sends ESC m. Any other percentage fails validation, but when
        // compiling it also sends ESC m; for example 50 gives 27 109.
        switch (percentage)
        {
            case 0:
                rval = new byte[0]; // do nothing
                break;
            case 100:
                rval = new byte[]
                        {
                            27, 109
                        };
                break;
            default:
            {
                if (isValidating())
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
                else rval = new byte[]
                        {
                            27, 109
                        };
            }
        }

        return rval;
    }

    protected byte[] getFeedAndPaperCutBytes(int percentage) throws PrintDataParseException, JposException
    {
        byte numFeedLines;
        byte[] rval = new byte[0];

        if (getStation() != PTR_S_RECEIPT)
        {
            if (isValidating())
                throw new JposException(JposConst.JPOS_E_FAILURE);
            else return rval;
        }

        // Truncated to a byte, so the feed count is sent as its low 8 bits.
        numFeedLines = (byte) getServiceState().getRecLinesToPaperCut();


        // Example with RecLinesToPaperCut 6: 0 percent gives 27 100 6, and 100 percent gives 27
        // 100 6 27 109. Other percentages fail validation but compile like 100.
        switch (percentage)
        {
            case 0:
                rval = new byte[]
                        {
                            27, 100, numFeedLines,
                        };
                break;
            case 100:
                rval = new byte[]
                        {
                            27, 100, numFeedLines,
                            27, 109
                        };
                break;
            default:
            {
                if (isValidating())
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
                else rval = new byte[]
                        {
                            27, 100, numFeedLines,
                            27, 109
                        };
            }
        }

        return rval;
    }

    protected byte[] getBoldBytes() throws PrintDataParseException, JposException
    {
        // Turns on mode bit 8, keeping all other bits as they are.
        setPrinterMode(8, true);
        byte[] b = {27, 33, getPrinterMode()
                    };
        return b;
    }

    protected byte[] getUnderlineBytes() throws PrintDataParseException, JposException
    {
        // With inverted text mode bit 4 is used instead of 128; getNormalBytes clears both.
        if (isInverted())
            setPrinterMode(4, true);
        else setPrinterMode(128, true);

        byte[] b = {27, 33, getPrinterMode()
                    };

        return b;
    }

    protected byte[] getUnderlineBytes(int thickness) throws PrintDataParseException, JposException
    {
        byte b[];

        // Thickness 0 sends nothing and 1 uses the plain underline form. When validating, any
        // other value throws JPOS_E_ILLEGAL; when compiling, negatives send nothing and values
        // above 1 behave like 1.
        switch (thickness)
        {
            case 0:
                b = new byte[0];
                break;
            case 1:
                b = getUnderlineBytes();
                break;
            default:
                if (isValidating())
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "Illegal underline thickness");
                else if (thickness < 0)
                    b = new byte[0];
                else b = getUnderlineBytes();
        }

        return b;
    }


    protected byte[] getReverseVideoBytes() throws PrintDataParseException, JposException
    {
        // Bit 64 is the same bit the prologue uses for upside-down rotation. getNormalBytes clears
        // it only when the text is not inverted.
        setPrinterMode(64, true);

        byte[] b = new byte[]
                {
                    27, 33, getPrinterMode()
                };

        return b;
    }


    protected byte[] getSingleWideSingleHighBytes() throws PrintDataParseException, JposException
    {
        byte[] b;
        currentHorizontalScale = 1;
        currentVerticalScale = 1;

        // Clears bits 16 and 32 together, leaving the other mode bits alone.
        setPrinterMode(48, false);

        b = new byte[]
                {
                    27, 33, getPrinterMode()
                };

        return b;
    }

    protected byte[] getDoubleWideBytes() throws PrintDataParseException, JposException
    {
        byte[] b;
        currentHorizontalScale = 1;
        currentVerticalScale = 1;

        // Clears 16 before setting 32, so only one of the two size bits is on afterwards;
        // getDoubleHighBytes does the reverse.
        setPrinterMode(16, false);
        setPrinterMode(32, true);
        b = new byte[]
                {
                    27, 33, getPrinterMode()
                };

        return b;
    }

    protected byte[] getDoubleHighBytes() throws PrintDataParseException, JposException
    {
        byte[] b;
        currentHorizontalScale = 1;
        currentVerticalScale = 1;

        setPrinterMode(32, false);
        setPrinterMode(16, true);
        b = new byte[]
                {
                    27, 33, getPrinterMode()
                };

        return b;
    }

    protected byte[] getDoubleWideDoubleHighBytes() throws PrintDataParseException, JposException
    {
        byte[] b;
        currentHorizontalScale = 1;
        currentVerticalScale = 1;

        // Sets bits 16 and 32 together.
        setPrinterMode(48, true);

        b = new byte[]
                {
                    27, 33, getPrinterMode()
                };

        return b;
    }

    protected final byte getPrinterMode()
    {
        // Only the low 8 bits are kept. Example: mode 136 (128+8) becomes byte -120, sent as 0x88,
        // so the bit pattern is preserved.
        return (byte) this.printerMode;
    }

    protected final void setPrinterMode(int mode, boolean set)
    {
        // Sets or clears every bit present in mode. Example: printerMode 3, then
        // setPrinterMode(48, true) gives 51; then setPrinterMode(16, false) gives 35.
        if (set)
        {
            this.printerMode |= mode;
        }
        else this.printerMode &= ~mode;
    }

}
