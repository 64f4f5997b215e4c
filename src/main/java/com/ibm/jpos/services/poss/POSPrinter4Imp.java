package com.ibm.jpos.services.poss;

import java.io.UnsupportedEncodingException;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.DeviceServiceState;
import com.ibm.jpos.services.EventQueueManager;
import com.ibm.jpos.services.POSPrinterServiceImp;
import com.ibm.jpos.services.POSPrinterServiceState;
import com.ibm.jpos.services.ServiceInstanceImp;
import com.ibm.jpos.services.ibmprinter.BeginInsertionData;
import com.ibm.jpos.services.ibmprinter.BeginRemovalData;
import com.ibm.jpos.services.ibmprinter.CutPaperData;
import com.ibm.jpos.services.ibmprinter.DirectIOBitmapInfo;
import com.ibm.jpos.services.ibmprinter.DirectIOData;
import com.ibm.jpos.services.ibmprinter.EndInsertionData;
import com.ibm.jpos.services.ibmprinter.EndRemovalData;
import com.ibm.jpos.services.ibmprinter.MapModeCalculator;
import com.ibm.jpos.services.ibmprinter.PrintBarCodeData;
import com.ibm.jpos.services.ibmprinter.PrintBitmapData;
import com.ibm.jpos.services.ibmprinter.PrintBitmapImageInfo;
import com.ibm.jpos.services.ibmprinter.PrintImmediateData;
import com.ibm.jpos.services.ibmprinter.PrintNormalData;
import com.ibm.jpos.services.ibmprinter.PrintNormalDataVector;
import com.ibm.jpos.services.ibmprinter.PrintQueueManager;
import com.ibm.jpos.services.ibmprinter.PrintQueueManagerCallback;
import com.ibm.jpos.services.ibmprinter.PrintTwoNormalData;
import com.ibm.jpos.services.ibmprinter.PrinterFont;
import com.ibm.jpos.services.ibmprinter.RotatePrintData;
import com.ibm.jpos.services.ibmprinter.SetBitmapData;
import com.ibm.jpos.services.ibmprinter.SetCharacterSetData;
import com.ibm.jpos.services.ibmprinter.SetLogoData;
import com.ibm.jpos.services.ibmprinter.TransactionPrintData;
import com.ibm.jpos.services.ibmprinter.ValidateDataData;
import com.ibm.jpos.services.jcomm.CommApiImpFactory;
import com.ibm.jpos.util.ByteEncoder;
import com.ibm.jpos.util.Tracer;
import com.ibm.poss.PosArg;
import com.ibm.poss.PosException;
import com.ibm.poss.PrinterDevice;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * Base POS printer service for the printers of the point-of-sale subsystem. The printer is a
 * device of the subsystem: claim acquires it (ioctl 301), release lets it go (ioctl 304), and its
 * options are set with ioctl 305 and read with ioctl 302. Requests go through the
 * PrintQueueManager, which calls back the process methods. The printing requests themselves
 * belong to the model subclasses; this base refuses those it is not given.
 */
public abstract class POSPrinter4Imp implements POSPrinterServiceImp, JposConst, POSPrinterConst,
		PrintQueueManagerCallback {

	private static final String className = "POSPrinter4Imp";

	/** The printer device of the subsystem. */
	protected PrinterDevice posDevice = null;

	protected POSPrinterServiceState serviceState = null;

	protected Object eventSource = null;

	/** Whether printing waits until the device has printed. */
	protected boolean useChase = true;

	/** The station the last request was for. */
	protected int selectedStations = PTR_S_RECEIPT;

	/** The printer error the device last reported (1 cover open, 16 no document), 0 if none. */
	protected int printerErrorCause = 0;

	/** The print status the device last reported. */
	protected int posNprintStatus = 0;

	protected EventQueueManager eventQueueManager = null;

	protected PrintQueueManager printQueueManager = null;

	private PrintingMode[] printingModes = new PrintingMode[5];

	private DeviceServiceAbstraction dsAbstraction = null;

	MapModeCalculator mapModeCalc = new MapModeCalculator();

	protected POSPrinter4Imp(DeviceServiceAbstraction dsAbstraction) throws JposException {
		Tracer.trace(4, className, "Constructor", "Entry");

		this.dsAbstraction = dsAbstraction;
		serviceState = (POSPrinterServiceState) dsAbstraction.getDeviceServiceState();
		posDevice = new PrinterDevice();
		// Indexed by the station constant: journal 1, receipt 2, slip 4.
		printingModes[PTR_S_JOURNAL] = new PrintingMode(PTR_S_JOURNAL);
		printingModes[PTR_S_RECEIPT] = new PrintingMode(PTR_S_RECEIPT);
		printingModes[PTR_S_SLIP] = new PrintingMode(PTR_S_SLIP);

		Tracer.trace(4, className, "Constructor", "Exit");
	}

	/**
	 * Creates the Imp named by the entry's impClass.
	 */
	public static ServiceInstanceImp createImp(DeviceServiceAbstraction absDS) throws JposException {
		return CommApiImpFactory.createImp(absDS);
	}

	public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {
		Tracer.trace(4, className, "open(" + logicalName + ")", "Entry");

		eventSource = eventCallbacks.getEventSource();
		serviceState.setCapCharacterSet(ByteEncoder.getCapCharacterSet(serviceState.getCharacterSet()));
		setLineCharsLists();

		Tracer.trace(4, className, "open()", "Exit");
	}

	public void close() throws JposException {
		Tracer.trace(4, className, "close()", "Entry");
		Tracer.trace(4, className, "close()", "Exit");
	}

	public void deleteImp() throws JposException {
	}

	/**
	 * Acquires the printer device and makes the print queue.
	 */
	public void claim(int timeout) throws JposException {
		Tracer.trace(4, className, "claim(" + timeout + ")", "Entry");

		try {
			posDevice.ioctl(301);
		} catch (PosException e) {
			throw createJposException(e);
		}
		eventQueueManager = getEventQueueManager();
		printQueueManager = new PrintQueueManager(serviceState, eventQueueManager, eventSource, this);

		Tracer.trace(4, className, "claim()", "Exit");
	}

	/**
	 * Lets the printer device go.
	 */
	public void release() throws JposException {
		Tracer.trace(4, className, "release()", "Entry");

		try {
			if (isAcquired())
				posDevice.ioctl(304);
		} catch (PosException e) {
			throw createJposException(e);
		}

		Tracer.trace(4, className, "release()", "Exit");
	}

	/**
	 * Internal and external checks both read the printer status.
	 */
	public void checkHealth(int level) throws JposException {
		Tracer.trace(4, className, "checkHealth(" + level + ")", "Entry");

		String name = (level == JPOS_CH_INTERNAL) ? "Internal" : "External";
		if (level != JPOS_CH_INTERNAL && level != JPOS_CH_EXTERNAL) {
			serviceState.setCheckHealthText("");
			throw new JposException(JPOS_E_ILLEGAL);
		}
		try {
			readStatus();
		} catch (PosException e) {
			serviceState.setCheckHealthText(name + " HCheck: Not Responding");
			throw createJposException(e);
		}
		serviceState.setCheckHealthText(name + " HCheck: Successful");

		Tracer.trace(4, className, "checkHealth()", "Exit");
	}

	public void setFreezeEvents(boolean freeze) throws JposException {
	}

	public void setPowerNotify(int powerNotify) throws JposException {
	}

	/**
	 * Posts DirectIOData to the PrintQueueManager.
	 */
	public void directIO(int command, int[] data, Object object) throws JposException {
		Tracer.trace(4, className, "directIO(" + command + ")", "Entry");
		serviceState.isOpenClaimEnable();

		printQueueManager.post(new DirectIOData(command, data, object));
		Tracer.trace(4, className, "directIO()", "Exit");
	}

	/**
	 * Called by the PrintQueueManager: command 2 prints a downloaded bitmap; others are illegal.
	 */
	public void processDirectIO(DirectIOData data) throws JposException {
		Tracer.trace(4, className, "processDirectIO()", "Entry");

		switch (data.getCommand()) {
		case 2:
			doDirectIOPrintDownloadedBitmap(data.getData()[0], (DirectIOBitmapInfo) data.getObject());
			break;
		default:
			throw new JposException(JPOS_E_ILLEGAL);
		}
		Tracer.trace(4, className, "processDirectIO()", "Exit");
	}

	abstract void doDirectIOPrintDownloadedBitmap(int bitmapNumber, DirectIOBitmapInfo bitmapInfo) throws JposException;

	/**
	 * Posts a bar code to the PrintQueueManager.
	 */
	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
			int textPosition) throws JposException {
		printQueueManager.post(new PrintBarCodeData(station, data, symbology, height, width, alignment, textPosition,
				serviceState.getAsyncMode()));
	}

	/**
	 * Sets the character set; the line chars lists follow it.
	 */
	public void setCharacterSet(int newCharacterSet) throws JposException {
		Tracer.trace(4, className, "setCharacterSet(" + newCharacterSet + ")", "Entry");

		printQueueManager.post(new SetCharacterSetData(newCharacterSet));

		Tracer.trace(4, className, "setCharacterSet()", "Exit");
	}

	/**
	 * @throws JposException JPOS_E_ILLEGAL if no code page of the printer serves the character set
	 */
	public void processSetCharacterSet(SetCharacterSetData data) throws JposException {
		int newCharacterSet = data.getCharacterSet();
		try {
			ByteEncoder.getCodePage(newCharacterSet);
		} catch (UnsupportedEncodingException e) {
			throw new JposException(JPOS_E_ILLEGAL, e.getMessage(), e);
		}
		serviceState.setCapCharacterSet(ByteEncoder.getCapCharacterSet(newCharacterSet));
		serviceState.setCharacterSet(newCharacterSet);
		setLineCharsLists();
	}

	/**
	 * Sets the line chars list of each present station from its fonts.
	 */
	private void setLineCharsLists() throws JposException {
		String[] lists = { "", "", "", "", "" };
		PrinterFont[] fonts = getPrinterFonts();
		for (int i = 0; i < fonts.length; i++)
			lists[fonts[i].station] += (lists[fonts[i].station].length() > 0 ? "," : "") + fonts[i].lineChars;
		if (serviceState.getCapJrnPresent())
			serviceState.setJrnLineCharsList(lists[PTR_S_JOURNAL]);
		if (serviceState.getCapRecPresent())
			serviceState.setRecLineCharsList(lists[PTR_S_RECEIPT]);
		if (serviceState.getCapSlpPresent())
			serviceState.setSlpLineCharsList(lists[PTR_S_SLIP]);
	}

	public void setAsyncMode(boolean asyncMode) throws JposException {
	}

	/**
	 * An idle printer reports idle at once and the flag stays false.
	 */
	public synchronized void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		if (flagWhenIdle && serviceState.getState() == JPOS_S_IDLE) {
			serviceState.setFlagWhenIdle(false);
			getEventQueueManager().postEvent(new StatusUpdateEvent(eventSource, PTR_SUE_IDLE));
		} else
			serviceState.setFlagWhenIdle(flagWhenIdle);
	}

	/**
	 * Converts the line spacing, height and width of each present station to the new map mode.
	 */
	public synchronized void setMapMode(int newMapMode) throws JposException {
		int old = serviceState.getMapMode();
		if (serviceState.getCapJrnPresent()) {
			serviceState.setJrnLineSpacing(convert(serviceState.getJrnLineSpacing(), old, newMapMode, PTR_S_JOURNAL, false));
			serviceState.setJrnLineHeight(convert(serviceState.getJrnLineHeight(), old, newMapMode, PTR_S_JOURNAL, false));
			serviceState.setJrnLineWidth(convert(serviceState.getJrnLineWidth(), old, newMapMode, PTR_S_JOURNAL, true));
		}
		if (serviceState.getCapRecPresent()) {
			serviceState.setRecLineSpacing(convert(serviceState.getRecLineSpacing(), old, newMapMode, PTR_S_RECEIPT, false));
			serviceState.setRecLineHeight(convert(serviceState.getRecLineHeight(), old, newMapMode, PTR_S_RECEIPT, false));
			serviceState.setRecLineWidth(convert(serviceState.getRecLineWidth(), old, newMapMode, PTR_S_RECEIPT, true));
		}
		if (serviceState.getCapSlpPresent()) {
			serviceState.setSlpLineSpacing(convert(serviceState.getSlpLineSpacing(), old, newMapMode, PTR_S_SLIP, false));
			serviceState.setSlpLineHeight(convert(serviceState.getSlpLineHeight(), old, newMapMode, PTR_S_SLIP, false));
			serviceState.setSlpLineWidth(convert(serviceState.getSlpLineWidth(), old, newMapMode, PTR_S_SLIP, true));
		}
	}

	/**
	 * Converts a value of the station from one map mode to another, across (wide) or down the paper.
	 */
	private int convert(int value, int fromMapMode, int toMapMode, int station, boolean wide) throws JposException {
		int dpi = wide ? getDotsPerInchWide(station) : getDotsPerInchHigh(station);
		int microns = mapModeCalc.convertFromMapModeToMicrons(fromMapMode, value, dpi, getMicronsPerStep(station));
		return mapModeCalc.convertFromMicronsToMapMode(toMapMode, microns, dpi, getMicronsPerStep(station));
	}

	public void setRotateSpecial(int rotateSpecial) throws JposException {
	}

	public void setJrnLetterQuality(boolean letterQuality) throws JposException {
		if (letterQuality)
			throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setRecLetterQuality(boolean letterQuality) throws JposException {
		if (letterQuality)
			throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setSlpLetterQuality(boolean letterQuality) throws JposException {
		if (letterQuality)
			throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setJrnLineChars(int lineChars) throws JposException {
		setStateLineChars(lineChars, PTR_S_JOURNAL);
	}

	public void setRecLineChars(int lineChars) throws JposException {
		setStateLineChars(lineChars, PTR_S_RECEIPT);
	}

	public void setSlpLineChars(int lineChars) throws JposException {
		setStateLineChars(lineChars, PTR_S_SLIP);
	}

	/**
	 * Picks the station's font with the fewest characters per line that still holds charsPerLine,
	 * and stores charsPerLine with that font's line width; the receipt also takes its spacing.
	 *
	 * @throws JposException JPOS_E_ILLEGAL if no font of the station holds that many characters
	 */
	void setStateLineChars(int charsPerLine, int station) throws JposException {
		Tracer.trace(4, className, "setStateLineChars(" + charsPerLine + ", " + station + ")", "Entry");

		PrinterFont font = null;
		PrinterFont[] fonts = getPrinterFonts();
		for (int i = 0; i < fonts.length; i++)
			if (fonts[i].station == station && fonts[i].lineChars >= charsPerLine
					&& (font == null || fonts[i].lineChars < font.lineChars))
				font = fonts[i];
		if (font == null || charsPerLine < 1)
			throw new JposException(JPOS_E_ILLEGAL);

		int lineWidth = convert(font.lineDots, PTR_MM_DOTS, serviceState.getMapMode(), station, true);
		switch (station) {
		case PTR_S_JOURNAL:
			serviceState.setJrnLineWidth(lineWidth);
			serviceState.setJrnLineChars(charsPerLine);
			break;
		case PTR_S_RECEIPT:
			serviceState.setRecLineWidth(lineWidth);
			serviceState.setRecLineChars(charsPerLine);
			setRecLineSpacing(convert(font.lineSpacing, PTR_MM_DOTS, serviceState.getMapMode(), station, false));
			break;
		case PTR_S_SLIP:
			serviceState.setSlpLineWidth(lineWidth);
			serviceState.setSlpLineChars(charsPerLine);
			break;
		}
		Tracer.trace(4, className, "setStateLineChars()", "Exit");
	}

	public void setJrnLineHeight(int lineHeight) throws JposException {
	}

	public void setRecLineHeight(int lineHeight) throws JposException {
	}

	public void setSlpLineHeight(int lineHeight) throws JposException {
	}

	public synchronized void setJrnLineSpacing(int newLineSpacing) throws JposException {
		serviceState.setJrnLineSpacing(setStationLineSpacing(PTR_S_JOURNAL, newLineSpacing, serviceState.getJrnLineSpacing()));
	}

	public synchronized void setRecLineSpacing(int newLineSpacing) throws JposException {
		serviceState.setRecLineSpacing(setStationLineSpacing(PTR_S_RECEIPT, newLineSpacing, serviceState.getRecLineSpacing()));
	}

	public synchronized void setSlpLineSpacing(int newLineSpacing) throws JposException {
		serviceState.setSlpLineSpacing(setStationLineSpacing(PTR_S_SLIP, newLineSpacing, serviceState.getSlpLineSpacing()));
	}

	/**
	 * Works out the line feed of a changed line spacing (at least 1) in microns and, while the device
	 * is enabled, sends it (enabling sends the feed of every station).
	 *
	 * @return the line spacing set
	 */
	int setStationLineSpacing(int station, int newLineSpacing, int oldLineSpacing) throws JposException {
		Tracer.trace(4, className, "setStationLineSpacing(" + station + ", " + newLineSpacing + ")", "Entry");

		if (newLineSpacing != oldLineSpacing) {
			if (newLineSpacing < 1)
				newLineSpacing = 1;
			int microns = mapModeCalc.convertFromMapModeToMicrons(serviceState.getMapMode(), newLineSpacing,
					getDotsPerInchHigh(station), getMicronsPerStep(station));
			if (serviceState.getDeviceEnabled()) {
				try {
					getPrintingMode(station).setPosNlineFeed(microns);
				} catch (PosException e) {
					throw createJposException(e);
				}
			}
		}
		Tracer.trace(4, className, "setStationLineSpacing() = " + newLineSpacing, "Exit");
		return newLineSpacing;
	}

	protected int calculatePosNlineFeedSJ() throws JposException {
		return mapModeCalc.convertFromMapModeToMicrons(serviceState.getMapMode(), serviceState.getJrnLineSpacing(),
				getDotsPerInchHigh(PTR_S_JOURNAL), getMicronsPerStep(PTR_S_JOURNAL));
	}

	protected int calculatePosNlineFeedCR() throws JposException {
		return mapModeCalc.convertFromMapModeToMicrons(serviceState.getMapMode(), serviceState.getRecLineSpacing(),
				getDotsPerInchHigh(PTR_S_RECEIPT), getMicronsPerStep(PTR_S_RECEIPT));
	}

	protected int calculatePosNlineFeedDI() throws JposException {
		return mapModeCalc.convertFromMapModeToMicrons(serviceState.getMapMode(), serviceState.getSlpLineSpacing(),
				getDotsPerInchHigh(PTR_S_SLIP), getMicronsPerStep(PTR_S_SLIP));
	}

	public void setCartridgeNotify(int notify) throws JposException {
		if (notify != PTR_CN_DISABLED)
			throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setJrnCurrentCartridge(int cartridge) throws JposException {
		if (cartridge != PTR_COLOR_PRIMARY)
			throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setRecCurrentCartridge(int cartridge) throws JposException {
		if (cartridge != PTR_COLOR_PRIMARY)
			throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setSlpCurrentCartridge(int cartridge) throws JposException {
		if (cartridge != PTR_COLOR_PRIMARY)
			throw new JposException(JPOS_E_ILLEGAL);
	}

	public void changePrintSide(int side) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void markFeed(int type) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL);
	}

	// The print requests this base is not given.

	public void processBeginInsertion(BeginInsertionData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processBeginRemoval(BeginRemovalData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processCutPaper(CutPaperData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processEndInsertion(EndInsertionData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processEndRemoval(EndRemovalData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processPrintBitmap(PrintBitmapData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processPrintNormal(PrintNormalData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processPrintNormalDataVector(PrintNormalDataVector vector) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processPrintImmediate(PrintImmediateData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processPrintTwoNormal(PrintTwoNormalData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processRotatePrint(RotatePrintData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processSetBitmap(SetBitmapData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processSetLogo(SetLogoData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processTransactionPrint(TransactionPrintData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }
	public void processValidateData(ValidateDataData data) throws JposException { throw new JposException(JPOS_E_ILLEGAL); }

	///////////////////////////////////////////////////////////////////////////////////
	// Device state
	///////////////////////////////////////////////////////////////////////////////////

	/**
	 * Asks the device whether it is acquired.
	 */
	protected boolean isAcquired() {
		return posDevice.isAcquired();
	}

	/**
	 * Reads the device's status options: coverOpen, paperEmptyCR and documentInsertedDI (1 = true).
	 */
	private PosArg[] readStatus() throws PosException {
		PosArg[] status = { new PosArg("coverOpen", 0), new PosArg("paperEmptyCR", 0), new PosArg("documentInsertedDI", 0) };
		posDevice.ioctl(302, status);
		return status;
	}

	/**
	 * Queries the printer status and updates CoverOpen, RecEmpty and SlpEmpty, with a
	 * StatusUpdateEvent for each change while enabled. The receipt is checked when it is selected
	 * or when the flag is true. A failed query leaves the state as it was.
	 */
	protected void queryPrinterStatus(boolean receiptEmptyEventMustBePosted) {
		Tracer.trace(4, className, "queryPrinterStatus(" + receiptEmptyEventMustBePosted + ")", "Entry");

		PosArg[] status;
		try {
			status = readStatus();
		} catch (PosException e) {
			Tracer.trace(4, className, "queryPrinterStatus()", "caught exception: " + e.getMessage());
			return;
		}
		boolean coverOpen = ((Integer) status[0].getValue()).intValue() == 1;
		boolean recEmpty = ((Integer) status[1].getValue()).intValue() == 1;
		boolean slpEmpty = ((Integer) status[2].getValue()).intValue() != 1;

		if (serviceState.getCapSlpPresent()) {
			if (slpEmpty != serviceState.getSlpEmpty()) {
				serviceState.setSlpEmpty(slpEmpty);
				serviceState.setSlpPrintSide(slpEmpty ? PTR_PS_UNKNOWN : PTR_PS_SIDE1);
				postStatus(slpEmpty ? PTR_SUE_SLP_EMPTY : PTR_SUE_SLP_PAPEROK);
			}
			if (slpEmpty && selectedStations == PTR_S_SLIP)
				printerErrorCause = 16;
			else if (!slpEmpty && printerErrorCause == 16)
				printerErrorCause = 0;
		}
		if ((selectedStations == PTR_S_RECEIPT || receiptEmptyEventMustBePosted) && serviceState.getCapRecPresent()
				&& serviceState.getCapRecEmptySensor() && recEmpty != serviceState.getRecEmpty()) {
			serviceState.setRecEmpty(recEmpty);
			postStatus(recEmpty ? PTR_SUE_REC_EMPTY : PTR_SUE_REC_PAPEROK);
		}
		// An open cover overrides any other cause; closing it clears only its own.
		if (coverOpen)
			printerErrorCause = 1;
		else if (printerErrorCause == 1)
			printerErrorCause = 0;
		if (coverOpen != serviceState.getCoverOpen()) {
			serviceState.setCoverOpen(coverOpen);
			postStatus(coverOpen ? PTR_SUE_COVER_OPEN : PTR_SUE_COVER_OK);
		}

		Tracer.trace(4, className, "queryPrinterStatus()", "Exit");
	}

	private void postStatus(int status) {
		if (serviceState.getDeviceEnabled())
			eventQueueManager.postEvent(new StatusUpdateEvent(eventSource, status));
	}

	/**
	 * The codes 307, 317, 326 and 328 of the subsystem mean the printer is offline: JPOS_E_OFFLINE.
	 * Any other code gives JPOS_E_FAILURE.
	 */
	protected JposException createJposException(PosException e) {
		switch (e.getErrorCode()) {
		case 307:
		case 317:
		case 326:
		case 328:
			return new JposException(JPOS_E_OFFLINE, e.getMessage(), e);
		default:
			return new JposException(JPOS_E_FAILURE, e.getMessage(), e);
		}
	}

	protected DeviceServiceState getDeviceServiceState() {
		return dsAbstraction.getDeviceServiceState();
	}

	protected EventQueueManager getEventQueueManager() throws JposException {
		return dsAbstraction.getEventQueueManager();
	}

	protected PrintingMode getPrintingMode(int station) {
		return printingModes[station];
	}

	///////////////////////////////////////////////////////////////////////////////////
	// The model's geometry and fonts
	///////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return every combination of font attributes the printer offers, with its station and line chars
	 */
	protected abstract PrinterFont[] getPrinterFonts() throws JposException;

	public abstract int getMicronsPerStep(int station) throws JposException;

	public abstract int getDotsPerInchHigh(int station) throws JposException;

	public abstract int getDotsPerInchWide(int station) throws JposException;

	public abstract int getMaxBytesPerWrite(int station) throws JposException;

	public abstract int getWriteBufferSize();

	public abstract int getMaxSetBitmapSize(int station) throws JposException;

	public abstract int getMaxPrintBitmapSize() throws JposException;

	public abstract boolean requiresLinefeed(int station);

	public abstract int getStationMaxBitmapHeight(int station);

	public abstract short getNextByteForStation(int station, PrintBitmapImageInfo bitmapInfo);

	public abstract byte[] getBitmapHeader(int widthByteCount, int bitmapMode) throws JposException;

	/**
	 * The line feed of a station, a device option: lineFeedSJ (journal), lineFeedCR (receipt) or
	 * lineFeedDI (slip), in microns.
	 */
	protected class PrintingMode {
		int station;
		String PosNlineFeed;

		public PrintingMode(int station) {
			this.station = station;
			PosNlineFeed = (station == PTR_S_JOURNAL) ? "lineFeedSJ" : (station == PTR_S_RECEIPT) ? "lineFeedCR" : "lineFeedDI";
		}

		/**
		 * Sends the line feed to the device (not for a journal the printer lacks).
		 */
		public void setPosNlineFeed(int newLineFeed) throws PosException {
			if (station == PTR_S_JOURNAL && !serviceState.getCapJrnPresent())
				return;
			posDevice.ioctl(305, new PosArg[] { new PosArg(PosNlineFeed, newLineFeed) });
		}
	}
}
