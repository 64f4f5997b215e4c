/*
 * Extends PrintTwoNormalData with each of two stations' own station code, compiled bytes and font,
 * numbered 1 and 2 to match data1 and data2. The combined stations value, both texts and the async
 * flag go to the base class. All fields are set once in the constructor. station1 and station2
 * have package access, so other classes in this package can read or change them directly as well
 * as through the getters.
 */
package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.ibmprinter.PrintTwoNormalData;
import com.ibm.jpos.services.ibmprinter.PrinterFont;

public class Serial4610PrintTwoNormalData extends PrintTwoNormalData
{
    private byte[] compiledData1;
    private byte[] compiledData2;
    int station1;
    int station2;
    private PrinterFont printerFont1;
    private PrinterFont printerFont2;

    public Serial4610PrintTwoNormalData(int stations, String data1,
            String data2, boolean asyncMode, int station1, int station2,
            byte[] compiledData1, byte[] compiledData2, PrinterFont printerFont1, PrinterFont printerFont2)
    {
        super(stations, data1, data2, asyncMode);
        // Pair 1 of station, compiled bytes and font belongs to data1, and pair 2 to data2. The
        // arrays are stored as passed, without copying.
        this.station1 = station1;
        this.station2 = station2;
        this.compiledData1 = compiledData1;
        this.compiledData2 = compiledData2;
        this.printerFont1 = printerFont1;
        this.printerFont2 = printerFont2;
    }

    public int getStation1()
    {
        return this.station1;
    }

    public int getStation2()
    {
        return this.station2;
    }

    public byte[] getCompiledData1()
    {
        return this.compiledData1;
    }

    public byte[] getCompiledData2()
    {
        return this.compiledData2;
    }

    public PrinterFont getPrinterFont1()
    {
        return this.printerFont1;
    }

    public PrinterFont getPrinterFont2()
    {
        return this.printerFont2;
    }
}
