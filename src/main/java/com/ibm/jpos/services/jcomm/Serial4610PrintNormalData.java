/*
 * Extends PrintNormalData with the rotation, the compiled printer bytes and the font chosen while
 * compiling. The station, text, async flag and line-reversal flag go to the base class. Every
 * added field is set once in the constructor and exposed through getters.
 */
package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.ibmprinter.PrintNormalData;
import com.ibm.jpos.services.ibmprinter.PrinterFont;

public class Serial4610PrintNormalData extends PrintNormalData
{
    private int rotation;
    private byte[] compiledData;
    private PrinterFont printerFont;

    public Serial4610PrintNormalData(int station, String data,
            boolean asyncMode, boolean reversedLines, int rotation,
            byte[] compiledData, PrinterFont printerFont)
    {
        super(station, data, asyncMode, reversedLines);
        // Kept alongside the compiled bytes; the array is stored as passed, without copying.
        this.rotation = rotation;
        this.compiledData = compiledData;
        this.printerFont = printerFont;
    }

    public int getRotation()
    {
        return this.rotation;
    }

    public byte[] getCompiledData()
    {
        return this.compiledData;
    }

    public PrinterFont getPrinterFont()
    {
        return this.printerFont;
    }
}
