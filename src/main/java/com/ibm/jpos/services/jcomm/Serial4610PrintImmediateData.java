/*
 * Extends PrintImmediateData with the printer bytes compiled for the request and the font in
 * effect when they were compiled. Both are fixed at construction and only read afterwards.
 */
package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.ibmprinter.PrintImmediateData;
import com.ibm.jpos.services.ibmprinter.PrinterFont;

public class Serial4610PrintImmediateData extends PrintImmediateData
{
    private byte[] compiledData;
    private PrinterFont printerFont;

    public Serial4610PrintImmediateData(int station, String data,
            boolean asyncMode, byte[] compiledData, PrinterFont printerFont)
    {
        super(station, data, asyncMode);
        // Both references are kept as passed, without copying, so later changes to the array by
        // the caller show through getCompiledData.
        this.compiledData = compiledData;
        this.printerFont = printerFont;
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
