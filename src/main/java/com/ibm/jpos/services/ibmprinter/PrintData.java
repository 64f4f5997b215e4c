package com.ibm.jpos.services.ibmprinter;

/**
 * One print request of CommApiPOSPrinterServiceImp for the PrinterCommunicationsManager: the
 * validated data of one station, or of both stations of a two-station request, with the
 * settings it is printed with.
 */
public class PrintData
{
	/** The station (PTR_S_*), or a two-station code (PTR_S_JOURNAL_RECEIPT ...) */
	public int station;

	/** The OutputID of asynchronous output, -1 for printImmediate */
	public int outputID;

	public int alignment;

	public int alignment2;

	/** What the data is: 1 text, 2 a bitmap (bitmap holds it), 16 a download */
	public int feedDir;

	/** The slip width variant (PrinterFont.diWidth) */
	public int slpDwide;

	/** The rotation of the station (PTR_RP_*) */
	public int rotation;

	/** The line spacing of each station, in MapMode units */
	public int recLineSpacing;

	public int slpLineSpacing;

	public int jrnLineSpacing;

	/** Which data the station prints: 1 data1, 2 data2 */
	public int logicalDevice;

	/** The validated data of the first and of the second station */
	public String data1;

	public String data2;

	/** The bitmap stream, or null */
	public byte[] bitmap;

	public boolean forceSync;

	public boolean asyncMode;

	/** The line chars of the first and of the second station */
	public int lineChars1;

	public int lineChars2;

	/**
	 * Set (and notified, with this array as the monitor) by the PrinterCommunicationsManager for
	 * each station (index PTR_S_*) once its data is printed, or held for a transaction or for
	 * sideways printing.
	 */
	public boolean[] printlineSyncMode = new boolean[5];

	public PrintData(int station, int outputID, int alignment, int feedDir, int slpDwide, int rotation,
			int recLineSpacing, int slpLineSpacing, int jrnLineSpacing, int logicalDevice, String data1, String data2,
			boolean forceSync, boolean asyncMode, int lineChars1, int lineChars2)
	{
		this(station, outputID, alignment, alignment, feedDir, slpDwide, rotation, recLineSpacing, slpLineSpacing,
				jrnLineSpacing, logicalDevice, data1, data2, null, forceSync, asyncMode, lineChars1, lineChars2, 0);
	}

	/**
	 * @param unused every caller gives 0
	 */
	public PrintData(int station, int outputID, int alignment, int alignment2, int feedDir, int slpDwide,
			int rotation, int recLineSpacing, int slpLineSpacing, int jrnLineSpacing, int logicalDevice, String data1,
			String data2, byte[] bitmap, boolean forceSync, boolean asyncMode, int lineChars1, int lineChars2,
			int unused)
	{
		this.station = station;
		this.outputID = outputID;
		this.alignment = alignment;
		this.alignment2 = alignment2;
		this.feedDir = feedDir;
		this.slpDwide = slpDwide;
		this.rotation = rotation;
		this.recLineSpacing = recLineSpacing;
		this.slpLineSpacing = slpLineSpacing;
		this.jrnLineSpacing = jrnLineSpacing;
		this.logicalDevice = logicalDevice;
		this.data1 = data1;
		this.data2 = data2;
		this.bitmap = bitmap;
		this.forceSync = forceSync;
		this.asyncMode = asyncMode;
		this.lineChars1 = lineChars1;
		this.lineChars2 = lineChars2;
	}
}
