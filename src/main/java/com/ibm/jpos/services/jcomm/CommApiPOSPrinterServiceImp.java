/*
 * Provides the JavaPOS POS printer service behaviour that concrete printer subclasses share.
 * Public calls are checked against the shared service state, validated through a Validator,
 * wrapped to the line width by addLineFeeds and handed to doPrinting, which queues PrintData
 * entries on the PrinterCommunicationsManager. In sync mode doPrinting then blocks on each entry's
 * printlineSyncMode array until the output side sets the flag, and errors recorded elsewhere reach
 * that waiter through the shared errorEventException field. In async mode posmPrnPrinterError
 * turns device status into ErrorEvents and waits on firingComplete until the event's doneFiring or
 * clearOutput wakes it. Map-mode conversions always go through microns, and printerManager
 * (created in open) and the event queue manager (fetched in claim) must exist before the methods
 * that use them run.
 */
package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.EventQueueManager;
import com.ibm.jpos.services.POSPrinterServiceImp;
import com.ibm.jpos.services.POSPrinterServiceMsg;
import com.ibm.jpos.services.POSPrinterServiceState;
import com.ibm.jpos.services.ibmprinter.DirectIOBitmapInfo;
import com.ibm.jpos.services.ibmprinter.DocumentManagementImplementor;
import com.ibm.jpos.services.ibmprinter.MapModeCalculator;
import com.ibm.jpos.services.ibmprinter.PrintBitmapData;
import com.ibm.jpos.services.ibmprinter.PrintBitmapImageInfo;
import com.ibm.jpos.services.ibmprinter.PrintBitmapUtil;
import com.ibm.jpos.services.ibmprinter.PrintBitmapUtilImplementor;
import com.ibm.jpos.services.ibmprinter.PrintData;
import com.ibm.jpos.services.ibmprinter.PrinterCommunicationsManager;
import com.ibm.jpos.services.ibmprinter.PrinterFont;
import com.ibm.jpos.services.ibmprinter.PrinterOutput;
import com.ibm.jpos.services.ibmprinter.SetBitmapData;
import com.ibm.jpos.services.ibmprinter.ValidateImplementor;
import com.ibm.jpos.services.ibmprinter.Validator;
import com.ibm.jpos.util.Debug;
import com.ibm.jpos.util.JposEventContainer;
import com.ibm.jpos.util.Logger;
import com.ibm.jpos.util.Tracer;
import com.ibm.poss.PosException;
import com.ibm.poss.Printer;

import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/** The base type POS printer that implements the basic PosService behavior
* that all POS and Fiscal printers have in common.  This class should not
* be instantiated directly but should be subclassed.
* <br>
**/

public abstract class CommApiPOSPrinterServiceImp
	extends CommApiDeviceServiceImp implements POSPrinterServiceImp, JposConst, Printer, POSPrinterConst,
    PrinterOutput, ValidateImplementor, DocumentManagementImplementor, PrintBitmapUtilImplementor 
{

    /**
     * State object shared with the service abstraction, cast to the POS printer type in the
     * constructor; capability flags, map mode, line metrics, async mode and the error properties
     * are all read and written through it.
     */
    POSPrinterServiceState serviceState = null;

	DeviceServiceAbstraction serviceAbstraction = null;
	/**
	 * Fetched in claim; clearOutput, setIdle and posmPrnPrinterError post or remove events through
	 * it, so they need claim to have run first.
	 */
	EventQueueManager serviceEventQueueManager = null;
	/**
	 * Saved in open; posmPrnPrinterError takes the source of every ErrorEvent from it.
	 */
	EventCallbacks callbackHandler = null;
	/**
	 * Created in open; holds the queued output, the per-station transaction and sideways modes,
	 * and the pending-output state that setIdle checks before declaring the device idle.
	 */
	PrinterCommunicationsManager printerManager;

    /**
     * Created lazily by the first bitmap, logo or message call and reused by every later one.
     */
    PrintBitmapUtil printBitmapUtil;
    int  currentMapMode         = PTR_MM_DOTS;
    int  currentLineSpacing[] = {-1,-1,-1,-1,-1};
    /**
     * Rotation per station, indexed directly by the station code, so any code used with it must be
     * below the array length of five; clearOutput resets every entry to normal, and printNormal,
     * printBitmap, addLineFeeds and doPrinting read it.
     */
    int  printRotated[]       = {PTR_RP_NORMAL,PTR_RP_NORMAL,PTR_RP_NORMAL,PTR_RP_NORMAL,PTR_RP_NORMAL};
    /**
     * Set through directIO command 6.
     */
    boolean useChase            = true;
    /**
     * Returned by getCurrentStation; starts at -1.
     */
    int lastPossStation      = -1;
    boolean insertionMode    = false;
    boolean removalMode      = false;
    /**
     * Changed by the doAlign methods and passed on by cutPaper, printNormal, printTwoNormal,
     * printImmediate and directIOPrintUnvalidated to the line they print.
     */
    int currentAlignment     = PTR_AL_LEFT;  // default alignment
    /**
     * outputID holds the last ID handed out and outputIDCounter is post-incremented, so IDs run 0,
     * 1, 2 and so on across transactionPrint and async doPrinting calls.
     */
    int outputID             = 0;
    int outputIDCounter      = 0;
    int currentFeedDirection = 0;
    int currentRotateCR      = PTR_RP_NORMAL;
    int currentRotateDI      = PTR_RP_NORMAL;
    int currentNormalSpacing = 0;
    /**
     * One-element arrays so each flag can also serve as a lock object; doPrinting refuses
     * receipt-only printing while slipInserted[0] is set and the printer lacks concurrent receipt
     * and slip capability.
     */
    boolean[] slipInserted  = new boolean[1];
    boolean[] slipReady     = new boolean[1];
    boolean[] slipRemoved   = new boolean[1];
    /**
     * Lock and flag for error event delivery: posmPrnPrinterError waits on it, doneFiring sets it
     * true and notifies, and clearOutput sets it false and notifies, which the waiter reads as a
     * clear response.
     */
    boolean[] firingComplete = new boolean[1];
    boolean[] printlineSyncMode = new boolean[5];
    boolean[] chaseComplete = new boolean[5];

    JposException errorEventException = null;   // Used to force error event to fire.
    /**
     * Font table of station, characters per line, line dots, line spacing and diWidth;
     * computeLineChars, setStateLineChars and slip printing in doPrinting read its length
     * directly, so it must be populated before those run.
     */
    PrinterFont[] printerFonts;

    /**
     * Created on the first call to doValidateData and reused afterwards.
     */
    Validator validator;
	MapModeCalculator mapModeCalc = new MapModeCalculator();

    Vector rotatedReceiptVector = new Vector();  // contains PrintQueueData

    protected static Debug debugPrintBitmap  = new Debug(false);
    protected static Debug debugInsertion    = new Debug(false);
    protected static Debug debugRemoval      = new Debug(false);
    protected static Debug debugStationSet       = new Debug(false);
    protected static Debug debugPrintMessage     = new Debug(false);
    protected static Debug debugPrintLine     = new Debug(false);

    private static final String className = "CommApiPOSPrinterServiceImp";
	protected static final String INTERNAL_END_TRANSACTION_COMMAND = "";
	protected static final String INTERNAL_END_ROTATION_COMMAND = "";

	Logger log = Logger.getInstance();

    /**  Create (instantiate) an instance of this PosService class.
    * This base class is not functional.  This class should be instantiated
    * only by its subclass and the subclass Constructor must call super(serviceAbstraction).
    * <br>
    * @param serviceAbstraction The serviceAbstracion class that implenents the Impl interface.
    * this object is used to interact directly with locl and/or remote POS devices.
    * <br>
    * @throws JposException Any POS or Fiscal exception that occurs.
    **/
	protected CommApiPOSPrinterServiceImp(DeviceServiceAbstraction serviceAbstraction) throws JposException {
		super(serviceAbstraction);
		// The cast requires the abstraction's state object to be a POSPrinterServiceState; any
		// other type fails here with a ClassCastException before the abstraction is stored.
		this.serviceState = (POSPrinterServiceState)serviceAbstraction.getDeviceServiceState();
		this.serviceAbstraction = serviceAbstraction;
    }

    /**
     * Marks the state busy while the PrinterCommunicationsManager is built, then idle again;
     * FlagWhenIdle is cleared so no idle event is left pending from earlier use.
     */
    public void open(String deviceName, EventCallbacks callbacks) throws JposException {
		Tracer.trace(4, className, "open(" + deviceName + "", "Entry"); 
		super.open(deviceName, callbacks); 
		callbackHandler = callbacks;
		serviceState.setState(JPOS_S_BUSY);
		serviceState.setFlagWhenIdle(false);

		printerManager = new PrinterCommunicationsManager(serviceAbstraction, this);
	
		serviceState.setState(JPOS_S_IDLE);
		Tracer.trace(4, className, "open(" + deviceName + "", "Exit"); 
    }

	/**
	 * The event queue manager is only obtained here, after super.claim succeeds; until then
	 * clearOutput and the idle and error event paths have no queue to post to or clear.
	 */
	public void claim(int timeout) throws JposException {
		Tracer.trace(4, className, "claim(" + timeout + ")", "Entry");
		super.claim(timeout);
		serviceEventQueueManager = serviceAbstraction.getEventQueueManager(); 
		Tracer.trace(4, className, "claim(" + timeout + ")", "Exit");
    }


    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		Tracer.trace(4, className, "setDeviceEnabled(" + deviceEnabled + ")", "Entry");
		super.setDeviceEnabled(deviceEnabled);
		Tracer.trace(4, className, "setDeviceEnabled(" + deviceEnabled + ")", "Exit");
    }

    /**
     * Drops queued output, returns every station and the CR and DI rotation settings to normal,
     * posts an idle event if FlagWhenIdle is set, and removes queued error events.
     */
    public void clearOutput() throws JposException {
		Tracer.trace(4, className, "clearOutput()", "Entry");
		int i;

		printerManager.clearOutput();

		for ( i=0; i < printRotated.length; i++){
			printRotated[i] = PTR_RP_NORMAL;
		}
		currentRotateCR = PTR_RP_NORMAL;
		currentRotateDI = PTR_RP_NORMAL;
		setIdle();
		serviceEventQueueManager.removeAllErrorEvent();
		// Setting the flag false and notifying wakes any posmPrnPrinterError call waiting on an
		// event; that waiter then treats the error as cleared instead of waiting for the
		// application's response.
		synchronized (firingComplete) {
			firingComplete[0] = false;
			firingComplete.notifyAll();
		}
		Tracer.trace(4, className, "clearOutput()", "Exit");
    }


    /**
     * Queues an empty receipt entry with validation and feed direction 1; in sync mode the offline
     * test here runs before doPrinting repeats its own cover, online and paper checks.
     */
    public void cutPaper(int percentage) throws JposException {
		Tracer.trace(4, className, "cutPaper("+percentage+")", "Entry");

		if(!serviceState.getAsyncMode() && !isOnline())
			throw new JposException(JPOS_E_OFFLINE);

		doPrinting(PTR_S_RECEIPT, "", null, 1, currentAlignment, true, false);

		Tracer.trace(4, className, "cutPaper("+percentage+")", "Exit");
	}

    /** Format & print a bar code.
    *
    * @param station The station on which the bar code will be printed.
    * @param data A string representing the bar code data.
    * @param symbology The symbology to be used for the bar code.
    * @param height The height of the bar code.
    * @param width The width of the bar code.
    * @param alignment The alignment to be used for the bar code.
    * @param textPosition The position for the printing of the text of the bar code.
    * @throws JposException Any POS exception that occurs.
    **/
    public abstract void  printBarCode (int station, java.lang.String data, int symbology, int height, int width, int alignment, int textPosition) throws JposException;

    /**  Send a DIRECT_IO command to the device.
    * This is seldom used but options are available to request specific device commands.
    * <br>
    * @param command The Direct IO command number.
    * @param data Integer data to be sent to the device.
    * @param obj Additional data to be sent to the device.
    * <br>
    * @throws JposException Any POS or Fiscal exception that occurs.
    **/
    public void  directIO(int command, int[] data, Object obj) throws JposException
	{
		Tracer.trace(4, className, "directIO(" + command + ", data, string)", "Entry");
		serviceState.isOpenClaimEnable();

		// Commands 1 to 4 read data[0], so data must hold at least one element; command 6 unboxes
		// obj, so it must be a non-null Boolean; only command 7 checks for nulls first. Any other
		// command fails with JPOS_E_ILLEGAL.
		switch (command)
		{
		case 0: // flip check
			if (!isOnline())
			{
				throw new JposException(JPOS_E_OFFLINE);
			}

			if (serviceState.getSlpEmpty())
			{
				// Slip not inserted, so the flip check is impossible.
				throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY);
			}

			doDirectIOFlipCheck();
			break;

		case 1: // download bitmap
			doDirectIODownloadBitmap(data[0], (DirectIOBitmapInfo)obj);
			break;

		case 2: // print downloaded bitmap
			doDirectIOPrintDownloadedBitmap(data[0], (DirectIOBitmapInfo)obj);
			break;

		case 3: // download message
			doDirectIODownloadMessage(data[0], (String)obj);
			break;

		case 4: // print downloaded message
			doDirectIOPrintDownloadedMessage(data[0]);
			break;

		case 5: // reset printer
			doDirectIOResetPrinter();
			break;

		case 6: // set chase mode
			doDirectIOSetChaseMode((Boolean)obj);
			break;

		case 7: // print unvalidated
			if (data == null || obj == null)
				throw new JposException(JPOS_E_ILLEGAL);

			doDirectIOPrintUnvalidated(data[0], (String)obj);
			break;

		default:
			throw new JposException(JPOS_E_ILLEGAL);
		}
		Tracer.trace(4, className, "directIO(" + command + ", data, string)", "Exit");
    }

    abstract void doDirectIOFlipCheck() throws JposException;

	abstract void doDirectIOPrintDownloadedBitmap(int bitmapNumber, DirectIOBitmapInfo bitmapInfo) throws JposException;

	abstract void doDirectIOPrintDownloadedMessage(int messageNumber) throws JposException;

	/**
	 * Accepts bitmap numbers other than 0 up to 40 and stores the bitmap through setBitmap, so
	 * setBitmap's online, width and validation checks all apply. Example: number 41 fails with
	 * JPOS_E_ILLEGAL before the file is opened.
	 */
	void doDirectIODownloadBitmap(int bitmapNumber, DirectIOBitmapInfo bitmapInfo) throws JposException {
		Tracer.trace(4, className, "directIODownloadBitmap(" + bitmapNumber + ", bitmapInfo)", "Entry");

		if (bitmapNumber != 0 && bitmapNumber <= 40)
			; // do nothing
		else {
			throw new JposException(JPOS_E_ILLEGAL);
		}

		setBitmap(bitmapNumber, bitmapInfo.station, bitmapInfo.fileName, bitmapInfo.width, bitmapInfo.alignment);

		Tracer.trace(4, className, "directIODownloadBitmap(" + bitmapNumber + ", bitmapInfo)", "Exit"); 
    }


    /** Stores a message in the given message slot.
    * <br>
    * @param messageNumber Message slot, 1..25
    * @param message A string containing the message 
    * <br>
    * @throws JposException JPOS_E_ILLEGAL for an invalid message number
    **/
    void doDirectIODownloadMessage(int messageNumber, String message) throws JposException {
    Tracer.trace(4, className, "directIODownloadMessage(" + messageNumber + ", " + message + ")", "Entry"); 
 
		if(messageNumber != 0 && messageNumber <= 25)
			; // do nothing
		else {
			throw new JposException(JPOS_E_ILLEGAL);
		}

		if (printBitmapUtil == null)
			printBitmapUtil = new PrintBitmapUtil(serviceAbstraction, this);
		if (printBitmapUtil == null)
				throw new JposException(JPOS_E_FAILURE);
	
		printBitmapUtil.doSetLogo(messageNumber, message);

		Tracer.trace(4, className, "directIODownloadMessage(" + messageNumber + ", " + message + ")", "Exit");
    }

    abstract void doDirectIOResetPrinter() throws JposException ;

    /** Sets the chase mode flag.
    * @param chaseMode Enable chase mode
    **/
    void doDirectIOSetChaseMode(boolean chaseMode) {
		useChase = chaseMode;
    }

    /** This routine prints a string without validating it.
    * @param station Designates device RECEIPT or JOURNAL
    * @param buffer String of data to print
    **/
    void doDirectIOPrintUnvalidated(int station, String buffer) throws JposException {
		Tracer.trace(4, className, "directIOPrintUnvalidated(" + station + ", " + buffer + ")", "Entry"); 

		// Selecting the POSS station first means combined station codes are rejected, since
		// possStation throws JPOS_E_ILLEGAL for anything but journal, receipt or slip; the
		// doPrinting call below turns validation off.
		setPossStation(possStation(station), false); // false = no job status check
	
		doPrinting(station, buffer, null, 1, currentAlignment, false, false);

		 Tracer.trace(4, className, "directIOPrintUnvalidated(" + station + ", " + buffer + ")", "Exit"); 
    }

    abstract void setPossStation(int station, boolean keepAliveMode) throws JposException;

    /** prints a bitmap on the specified printer station.  Note that the
    * units of the width ans alignment are sensitive to the current mapmode.
    * <br>
    * @param station The station the bitmamp is to be printed on
    * @param fileName The name of the file that contains the bitmap (the file must define a bitmap)
    * @param width The width to print the bitmap (must be less than the width of the station)
    * @param alignment Requested alignment of the printed bitmap (PTR_AL_LEFT, _RIGHT, _CENTER, _DEFAULT)
    * <br>
    * @throws JposException JPOS_E_ILLEGAL
    **/

    public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
		Tracer.trace(4, className, "printBitmap("+ station +
			", "+ fileName +
			","+ width	+
			","+ alignment	+
			")", "Entry");

		if (!serviceState.getAsyncMode() && !isOnline())
			throw new JposException(JPOS_E_OFFLINE);

		// Bitmaps are only accepted on a station whose rotation is normal.
		if (printRotated[station] != PTR_RP_NORMAL)
			throw new JposException(JPOS_E_ILLEGAL);

		if (printBitmapUtil == null)
			printBitmapUtil = new PrintBitmapUtil(serviceAbstraction, this);
		if (printBitmapUtil == null)
			throw new JposException(JPOS_E_FAILURE);
		// The width is compared with the station width while both are still in the caller's map
		// mode; calcStationWidth gives 0 for the journal, so any positive explicit width there
		// fails as too big.
		int stationWidth = calcStationWidth(station);
		if (width != PTR_BM_ASIS && width > stationWidth) {
			throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_TOOBIG);
		}

    
		// In any mode other than dots both values go to microns and then to dots using the
		// station's horizontal resolution, so the width and station width passed on below are in
		// dots.
		if (serviceState.getMapMode() != PTR_MM_DOTS) {
			stationWidth = convertToDots(stationWidth, station);
			if (width != PTR_BM_ASIS)
				width = convertToDots(width, station);
		}

		// Set up the print queue data
		PrintBitmapData printBitmapData = new PrintBitmapData(station, fileName, width, alignment, serviceState.getAsyncMode(), null);
		printBitmapUtil.validateBitmap(printBitmapData, 2, stationWidth);
		// Feed direction 2 makes a sync doPrinting use its 50-second wait rather than the
		// text-length-based one, and this overload never validates, so the bitmap stream is queued
		// as built.
		doPrinting(printBitmapData.getStation(), printBitmapData.getBitmapStream(), printBitmapData.getAlignment(), 2);

		Tracer.trace(4, className, "printBitmap("+ station +
			", "+ fileName +
			","+ width	+
			","+ alignment	+
			")", "Exit");
	}

	public abstract void downloadData(int xPosition, int dwidth, String data,  int dheight, int pageNumber) throws JposException;
	public abstract void doPapercut(int lines, StringBuffer outBuffer) throws JposException;
	public abstract void doFeedAndPapercut(int lines, StringBuffer outBuffer) throws JposException;
	public abstract void doFeedPapercutAndStamp(int lines, StringBuffer outBuffer) throws JposException;
    public abstract void doFireStamp(StringBuffer outBuffer) throws JposException;
	public abstract void clearBitmaps() throws JposException;
	public abstract void clearMessages() throws JposException;
	public abstract int getStationMaxBitmapHeight(int station);
    public abstract short getNextByteForStation(int stationIndex, PrintBitmapImageInfo stationInfo);
    public abstract void checkMode(int mode, int requestedMapMode) throws JposException;

    /** Validate the data and print it directly on the designated station,
    * bypassing the output queue.
    */

    public void printImmediate(int station, String data) throws JposException {
		Tracer.trace(4, className, "printImmediate("+ station +
		", "+data+")", "Entry");

		if(!isOnline())
			throw new JposException(JPOS_E_OFFLINE);

		StringBuffer validatedBuff = new StringBuffer();
	
		// The validated text goes straight to directPrintLine and printLine, so nothing is queued,
		// no output ID is assigned, and doPrinting's paper checks and waits are bypassed.
		doValidateData(station, data, validatedBuff, false);

		try {
			directPrintLine(station, validatedBuff.toString(), 1, currentAlignment, printRotated[station]);
		} catch(JposException e) {
			// A failure with the cover open is reported as COVER_OPEN after write("", 3) is
			// issued; any other failure is rethrown unchanged.
			if (serviceState.getCoverOpen()) {
				write("", 3);
				throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_COVER_OPEN);
			} else
				throw e;
		}

		Tracer.trace(4, className, "printImmediate("+ station +
			", "+data+")", "Exit");
	}

	/**
	 * Returns the configured characters per line of a single station, or 0 for combined or unknown
	 * station codes.
	 */
	private int getLineChars(int station) {
		int lineChars = 0;
		switch (station) {
		case PTR_S_JOURNAL:
			lineChars = serviceState.getJrnLineChars();
			break;
		case PTR_S_RECEIPT:
			lineChars = serviceState.getRecLineChars();
			break;
		case PTR_S_SLIP:
			lineChars = serviceState.getSlpLineChars();
			break;
		}

		return lineChars;
	}

    /** Print a line on the specified printer station
    * @param station Receipt or Journal station to print data on
    * @param data String containing data to be printed
    * <br>
    **/
	public void printNormal(int station, java.lang.String data) throws JposException {
		Tracer.trace(4, className, "printNormal ("+station+", ["+data+"])", "Entry");
		// Sideways (left 90) output is passed through without validation.
		boolean validateData = printRotated[station] != PTR_RP_LEFT90;

		// The offline check is skipped in async mode and while the station is in sideways or
		// transaction mode, because in those modes doPrinting adds the data without waiting on it.
		if (!serviceState.getAsyncMode() && !isOnline() && !printerManager.getRotateSidewaysMode(station) && !printerManager.getTransactionMode(station))
			throw new JposException(JPOS_E_OFFLINE);

		// possStation also rejects combined station codes here, before any data is queued.
		setPossStation(possStation(station), false); // false = no job status check

		doPrinting(station, data, null, 1, currentAlignment, validateData, false);

		Tracer.trace(4, className, "printNormal ("+station+", ["+data+"])", "Exit");
	}

	public void printTwoNormal(int stationReq, java.lang.String data1, java.lang.String data2) throws JposException {
		Tracer.trace(4, className, "printTwoNormal("+stationReq+", "+data1+","+data2+")", "Entry");
		int station = stationReq;

		if (!serviceState.getAsyncMode() && !isOnline())
			throw new JposException(JPOS_E_OFFLINE);

		switch (stationReq) {
		// Handle reverse order station codes by swapping the data.
		case PTR_TWO_RECEIPT_JOURNAL :
			// Example: PTR_TWO_RECEIPT_JOURNAL with receipt text in data1 and journal text in
			// data2 becomes PTR_S_JOURNAL_RECEIPT with the journal text first, matching
			// doPrinting's first and second station order.
			station = PTR_S_JOURNAL_RECEIPT;
			String tdata = data1;
			data1 = data2;
			data2 = tdata;
			break;
		case PTR_TWO_SLIP_JOURNAL :
			station = PTR_S_JOURNAL_SLIP;
			tdata = data1;
			data1 = data2;
			data2 = tdata;
			break;
		case PTR_TWO_SLIP_RECEIPT :
			station = PTR_S_RECEIPT_SLIP;
			tdata = data1;
			data1 = data2;
			data2 = tdata;
			break;
		}	

		// A pair is only printed if the device reports concurrent capability for it; a
		// single-station code passes with no check and is printed from data1 alone, as
		// doPrinting's default case uses only data1.
		switch (station) {
			case PTR_S_JOURNAL_RECEIPT:
				if (!serviceState.getCapConcurrentJrnRec())
					throw new JposException(JPOS_E_ILLEGAL);
				break;
			case PTR_S_JOURNAL_SLIP:
				if (!serviceState.getCapConcurrentJrnSlp())
					throw new JposException(JPOS_E_ILLEGAL);
				break;
			case PTR_S_RECEIPT_SLIP:
				if (!serviceState.getCapConcurrentRecSlp())
					throw new JposException(JPOS_E_ILLEGAL);
				break;
		}	

		doPrinting(station, data1, data2, 1, currentAlignment, true, false);
		Tracer.trace(4, className, "printTwoNormal("+station+", "+data1+","+data2+")", "Exit");
    }

	/** Rotate the delivered output on the designated station.
	* <br>
	* @param station One of the POS or Fiscal stations(PTR_S_RECEIPT, PTR_S_SLIP, PTR_S_JOURNAL)
	* @param angle The requested rotation
	* <br>
	* @throws JposException JPOS_E_ILLEGAL
	**/
	public abstract void rotatePrint(int station, int angle) throws JposException;
	
	/**
	 * Shares printBitmap's online check, width check and dot conversion, but stores the bitmap
	 * instead of printing it.
	 */
	public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException {
		Tracer.trace(4, className, "setBitmap("+bitmapNumber+", "+station+","+fileName+","+width+","+alignment+")", "Entry");

		if (!isOnline())
			throw new JposException(JPOS_E_OFFLINE);

		if (printBitmapUtil == null)
			printBitmapUtil = new PrintBitmapUtil(serviceAbstraction, this);
		if (printBitmapUtil == null)
			throw new JposException(JPOS_E_FAILURE);

		int stationWidth = calcStationWidth(station);

		if (width != PTR_BM_ASIS && width > stationWidth) {
			throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_TOOBIG);
		}

    
		if (serviceState.getMapMode() != PTR_MM_DOTS) {
			stationWidth = convertToDots(stationWidth, station);
			if (width != PTR_BM_ASIS)
				width = convertToDots(width, station);
		}

		// Set up the download queue data
		SetBitmapData setBitmapData = new SetBitmapData(bitmapNumber, station, fileName, width, alignment, null);
    
		// Validation runs even for an empty file name; only the download through doSetBitmap is
		// skipped in that case.
		printBitmapUtil.validateBitmap(setBitmapData, 16, stationWidth);
		if (fileName.length() > 0)
			printBitmapUtil.doSetBitmap(setBitmapData);

		Tracer.trace(4, className, "setBitmap("+bitmapNumber+", "+station+","+fileName+","+width+","+alignment+")", "Exit");
    }//end setBitmap

    /** Set the top or bottom logo
    * @param logoPosition Select either PTR_L_TOP or PTR_L_BOTTOM
    * @param logoFileName Data that defines the logo
    * <br>
    **/
    public void setLogo(int logoPosition, String logoFileName) throws JposException {
		 Tracer.trace(4, className, "setLogo("+logoPosition+", "+logoFileName+")", "Entry");

		 if (!isOnline())
			throw new JposException(JPOS_E_OFFLINE);

		// Determine which logo id is being set
		int logoId = 1;

		if (printBitmapUtil == null)
			printBitmapUtil = new PrintBitmapUtil(serviceAbstraction, this);
		if (printBitmapUtil == null)
			throw new JposException(JPOS_E_FAILURE);

		// Any position other than PTR_L_BOTTOM ends up as logo id 1.
		if (logoPosition == PTR_L_TOP)    logoId = 1;
		if (logoPosition == PTR_L_BOTTOM) logoId = 2;

		printBitmapUtil.doSetLogo(logoId, logoFileName);

		Tracer.trace(4, className, "setLogo("+logoPosition+", "+logoFileName+")", "Exit");
    }

    /** Allows transaction printing and the ability to copy the printer data stream.
    * Must be set true to print to more than one station concurrently.
    * @param station A valid station from the PTR_S_xxx catalog
    * @param function PTR_TP_TRANSACTION or PTR_TP_NORMAL
    * <br>
    **/
    public void transactionPrint(int station, int function) throws JposException {
		Tracer.trace(4, className, "transactionPrint("+station+", "+function+")", "Entry");
		boolean beginTransaction = function == PTR_TP_TRANSACTION;

		if (!serviceState.getCapTransaction())
			throw new JposException(JPOS_E_FAILURE);

		// The manager's mode is changed before the end-of-transaction checks, so a cover-open,
		// offline or paper-empty exception is thrown after transaction mode has already been
		// turned off.
		printerManager.setTransactionMode(station, beginTransaction);

		if (beginTransaction) {
			// Each new transaction gets the next output ID; for example a counter of 3 gives
			// OutputID 3 and leaves the counter at 4.
			outputID = outputIDCounter++;
			serviceState.setOutputID(outputID);
		} else {
			// Ending a transaction in async mode performs no status checks at all; in sync mode
			// cover, online and the station's paper status are tested in that order.
			if (!serviceState.getAsyncMode()) {
				if (serviceState.getCoverOpen()) {
					// Invoke this to get the correct hardware status.
					write("", 3);
					throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_COVER_OPEN);
				}
				if (!isOnline())
					throw new JposException(JPOS_E_OFFLINE);

				switch (station) {
				case PTR_S_JOURNAL:
					if (serviceState.getJrnEmpty())
						throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_JRN_EMPTY);
					break;
				case PTR_S_RECEIPT:
					if (serviceState.getRecEmpty())
						throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_REC_EMPTY);
					break;
				case PTR_S_SLIP:
					if (serviceState.getSlpEmpty())
						throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY);
					break;
				}
			}
		}

		Tracer.trace(4, className, "transactionPrint("+station+", "+function+")", "Exit");
    }

	/** Validate the passed string for print data and control strings according
	* to the current settings.
	* <br>
	* @param station The station the the string is to ultimately be printed on
	* @param data A string containing printable data and control strings
	* <br>
	**/
	public void validateData(int station, String data) throws JposException  {
		Tracer.trace(4, className, "validateData("+station+", "+data+")", "Entry");

		StringBuffer validatedBuff = new StringBuffer();
	  
		// Passes true as the last validator argument, where the print paths pass false; the
		// validated text itself is discarded, only exceptions matter to the caller.
		doValidateData(station, data, validatedBuff, true);

		 Tracer.trace(4, className, "validateData("+station+", "+data+")", "Exit");
    }


/***********************************************************************/
/** No-ops for unsupported optional methods.                           */


    public synchronized void setAsyncMode(boolean asyncMode) throws JposException {
    }

    public synchronized void setCharacterSet(int charSet) throws JposException {
    }

    /**
     * Calling setIdle right away means that if no station has pending output the idle
     * StatusUpdateEvent is posted at once and the flag is cleared again.
     */
    public synchronized void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
	Tracer.trace(4, className, "setFlagWhenIdle("+flagWhenIdle+")", "Entry");
	serviceState.setFlagWhenIdle(flagWhenIdle);
	setIdle();
	Tracer.trace(4, className, "setFlagWhenIdle("+flagWhenIdle+")", "Exit");
    }

    /** Convert the stored line spacing, height and width of each present station
    * to the new map mode.
    * @param mapMode The map mode identifier
    */

  public synchronized void setMapMode(int mapMode) throws JposException {
		Tracer.trace(4, className, "setMapMode("+mapMode+")", "Entry");
		int previousMapMode = serviceState.getMapMode();
		int microns;

		// Unchanged mode returns before any conversion, so the stored values are not recomputed.
		if(previousMapMode == mapMode)
			return;

		if (serviceState.getCapRecPresent()) {
			int lineSpacing = serviceState.getRecLineSpacing();
			microns = mapModeCalc.convertFromMapModeToMicrons(previousMapMode, lineSpacing,  getDotsPerInchHigh(PTR_S_RECEIPT), getMicronsPerStep(PTR_S_RECEIPT));
			int newLineSpacing = mapModeCalc.convertFromMicronsToMapMode(mapMode, microns, getDotsPerInchHigh(PTR_S_RECEIPT), getMicronsPerStep(PTR_S_RECEIPT));
			serviceState.setRecLineSpacing(newLineSpacing);

			int lineHeight = serviceState.getRecLineHeight();
			microns = mapModeCalc.convertFromMapModeToMicrons(previousMapMode, lineHeight, getDotsPerInchHigh(PTR_S_RECEIPT), getMicronsPerStep(PTR_S_RECEIPT));
			int newLineHeight = mapModeCalc.convertFromMicronsToMapMode(mapMode, microns, getDotsPerInchHigh(PTR_S_RECEIPT), getMicronsPerStep(PTR_S_RECEIPT));
			serviceState.setRecLineHeight(newLineHeight);

			int lineWidth = serviceState.getRecLineWidth();
			microns = mapModeCalc.convertFromMapModeToMicrons(previousMapMode, lineWidth, getDotsPerInchWide(PTR_S_RECEIPT), getMicronsPerStep(PTR_S_RECEIPT));
			int newLineWidth = mapModeCalc.convertFromMicronsToMapMode(mapMode, microns, getDotsPerInchWide(PTR_S_RECEIPT), getMicronsPerStep(PTR_S_RECEIPT));
			serviceState.setRecLineWidth(newLineWidth);
		}

		if (serviceState.getCapJrnPresent()) {
			int lineSpacing = serviceState.getJrnLineSpacing();
			microns = mapModeCalc.convertFromMapModeToMicrons(previousMapMode, lineSpacing, getDotsPerInchHigh(PTR_S_JOURNAL), getMicronsPerStep(PTR_S_JOURNAL));
			int newLineSpacing = mapModeCalc.convertFromMicronsToMapMode(mapMode, microns, getDotsPerInchHigh(PTR_S_JOURNAL), getMicronsPerStep(PTR_S_JOURNAL));
			serviceState.setJrnLineSpacing(newLineSpacing);

			int lineHeight = serviceState.getJrnLineHeight();
			microns = mapModeCalc.convertFromMapModeToMicrons(previousMapMode, lineHeight, getDotsPerInchHigh(PTR_S_JOURNAL), getMicronsPerStep(PTR_S_JOURNAL));
			int newLineHeight = mapModeCalc.convertFromMicronsToMapMode(mapMode, microns, getDotsPerInchHigh(PTR_S_JOURNAL), getMicronsPerStep(PTR_S_JOURNAL));
			serviceState.setJrnLineHeight(newLineHeight);

			int lineWidth = serviceState.getJrnLineWidth();
			microns = mapModeCalc.convertFromMapModeToMicrons(previousMapMode, lineWidth, getDotsPerInchWide(PTR_S_JOURNAL), getMicronsPerStep(PTR_S_JOURNAL));
			int newLineWidth = mapModeCalc.convertFromMicronsToMapMode(mapMode, microns, getDotsPerInchWide(PTR_S_JOURNAL), getMicronsPerStep(PTR_S_JOURNAL));
			serviceState.setJrnLineWidth(newLineWidth);
		}

		if (serviceState.getCapSlpPresent()) {
			int lineSpacing = serviceState.getSlpLineSpacing();
			microns = mapModeCalc.convertFromMapModeToMicrons(previousMapMode, lineSpacing, getDotsPerInchHigh(PTR_S_SLIP),         getMicronsPerStep(PTR_S_SLIP));
			int newLineSpacing = mapModeCalc.convertFromMicronsToMapMode(mapMode, microns, getDotsPerInchHigh(PTR_S_SLIP),         getMicronsPerStep(PTR_S_SLIP));
			serviceState.setSlpLineSpacing(newLineSpacing);

			int lineHeight = serviceState.getSlpLineHeight();
			microns = mapModeCalc.convertFromMapModeToMicrons(previousMapMode, lineHeight, getDotsPerInchHigh(PTR_S_SLIP),         getMicronsPerStep(PTR_S_SLIP));
			int newLineHeight = mapModeCalc.convertFromMicronsToMapMode(mapMode, microns, getDotsPerInchHigh(PTR_S_SLIP),         getMicronsPerStep(PTR_S_SLIP));
			serviceState.setSlpLineHeight(newLineHeight);

			int lineWidth = serviceState.getSlpLineWidth();
			microns = mapModeCalc.convertFromMapModeToMicrons(previousMapMode, lineWidth, getDotsPerInchWide(PTR_S_SLIP),         getMicronsPerStep(PTR_S_SLIP));
			int newLineWidth = mapModeCalc.convertFromMicronsToMapMode(mapMode, microns, getDotsPerInchWide(PTR_S_SLIP),         getMicronsPerStep(PTR_S_SLIP));
			serviceState.setSlpLineWidth(newLineWidth);
		}
		 
		Tracer.trace(4, className, "setMapMode("+mapMode+")", "Exit");
    }


    public synchronized void setRotateSpecial(int rotateSpecial) throws JposException {
    }


  /**
   * Letter quality is refused on every station; only false is accepted.
   */
  public synchronized void setJrnLetterQuality(boolean letterQuality) throws JposException {
	if (letterQuality)
		throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * Journal, receipt and slip line chars all go through setStateLineChars, which picks a font
     * and updates line width along with LineChars.
     */
    public synchronized void setJrnLineChars(int chars) throws JposException {
		setStateLineChars(chars, PTR_S_JOURNAL);
    }

    public synchronized void setJrnLineHeight(int height) throws JposException {
    }

    public synchronized void setJrnLineSpacing(int spacing) throws JposException {
    }


    public synchronized void setRecLetterQuality(boolean letterQuality) throws JposException {
	if (letterQuality)
		throw new JposException(JPOS_E_ILLEGAL);
    }

    public synchronized void setRecLineChars(int chars) throws JposException {
	    setStateLineChars(chars, PTR_S_RECEIPT);
    }


    public synchronized void setRecLineSpacing(int spacing) throws JposException {
    }

    public synchronized void setRecLineHeight(int height) throws JposException {
    }


    public synchronized void setSlpLetterQuality( boolean letterQuality) throws JposException {
		if (letterQuality)
			throw new JposException(JPOS_E_ILLEGAL);
    }


    public synchronized void setSlpLineChars(int chars) throws JposException {
	    setStateLineChars(chars, PTR_S_SLIP);
    }


    public synchronized void setSlpLineHeight(int height) throws JposException {
    }


    public synchronized void setSlpLineSpacing(int spacing) throws JposException {
    }

    public int getForcedBitmapHeight() {
       return -1;
   }

    public int getForcedBitmapWidth() {
		return -1;
    }

    /**
     * Only PTR_CN_DISABLED is accepted, and the value is not stored.
     */
    public void setCartridgeNotify(int value) throws JposException {
		if(value == PTR_CN_DISABLED)
			;
		else
			throw new JposException(JPOS_E_ILLEGAL);
    }

    /**
     * Each station accepts only the primary color cartridge; nothing is stored.
     */
    public void setJrnCurrentCartridge(int value) throws JposException {
		if(value == PTR_COLOR_PRIMARY){
			;
		}
		else
			throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setRecCurrentCartridge(int value) throws JposException {
		if(value == PTR_COLOR_PRIMARY){
			;
		}
		else
			throw new JposException(JPOS_E_ILLEGAL);
    }


    public void setSlpCurrentCartridge(int value) throws JposException {
		if(value == PTR_COLOR_PRIMARY){
			;
		}
		else
			throw new JposException(JPOS_E_ILLEGAL);
    }

    /** Always throws a JPOS_E_ILLEGAL exception; changing the print side is not supported **/
    public void changePrintSide(int side) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL);
    }

    /** Always throws a JPOS_E_ILLEGAL exception; mark feed is not supported **/
    public void markFeed(int type) throws JposException{
		throw new JposException(JPOS_E_ILLEGAL);
    }

/***********************************************************************/

    // methods used internally by the printer device service

    public abstract void setPOSSLineChars(int chars, int station) throws JposException ;
    
    /**
     * Receipt and slip return their stored line width in the current map mode; the journal and any
     * other code return 0.
     */
    protected int calcStationWidth(int station){
		int stationWidth = 0;
		switch (station) {
			case PTR_S_RECEIPT: stationWidth = serviceState.getRecLineWidth(); break;
			case PTR_S_SLIP:    stationWidth = serviceState.getSlpLineWidth(); break;
		}
		return stationWidth;
    } 

    /**
     * Converts a horizontal measurement from the current map mode to dots via microns using the
     * station's horizontal resolution, so it suits widths rather than heights.
     */
    protected int convertToDots(int value, int station) throws JposException {
		int oldMapMode = serviceState.getMapMode();
		int microns = mapModeCalc.convertFromMapModeToMicrons(oldMapMode, value, getDotsPerInchWide(station), getMicronsPerStep(station));
		return mapModeCalc.convertFromMicronsToMapMode(PTR_MM_DOTS, microns, getDotsPerInchWide(station), getMicronsPerStep(station));
    }

    /**
     * Returns the printerFonts index for the station: an exact lineChars match if there is one,
     * otherwise the font with the smallest lineChars above the request. Example with receipt fonts
     * of 42 and 56: 42 returns the 42 entry, 44 and 50 return the 56 entry, 30 returns the 42
     * entry, and 60 fails because it exceeds the widest font. Requests below 1 fail with
     * JPOS_E_ILLEGAL.
     */
    int computeLineChars(int lineChars, int station) throws JposException {
		Tracer.trace(4, className, "computeLineChars("+lineChars+", "+station+")", "Entry");

		boolean charSizeSupported  = false;
		int error, bestError = 1000, bestIndex = -1, maxLineChars = -1;
		int charSize =  0;
		int index=0;

		if (lineChars < 1)
			throw new JposException(JPOS_E_ILLEGAL);

		// Search the font table for the requested number of line chars.
		for (index=0; index < printerFonts.length; index++)
			if (printerFonts[index].station == station) {
				if (printerFonts[index].lineChars == lineChars ){
					charSizeSupported = true;
					break;
				}
		}        

		if (index >= printerFonts.length) {
			// Searched all chars per line for an exact match but didn't find one so
			// search for the closest larger supported char width.
			for (int i = 0; i < printerFonts.length; i++)
				if (printerFonts[i].station == station) {
					if (printerFonts[i].lineChars > maxLineChars)
						maxLineChars = printerFonts[i].lineChars;

					// Only fonts wider than the request are candidates, so a request is never
					// given fewer characters than asked; bestError starts at 1000, so a font 1000
					// or more characters wider is never chosen.
					if (printerFonts[i].lineChars > lineChars) {
						error = Math.abs(printerFonts[i].lineChars - lineChars);
						if (error < bestError) {
							bestIndex = i;
							bestError = error;
						}
					}
				}
			// See if any supported font sizes were found, if not, then
			// this isn't a valid request.
			if (lineChars > maxLineChars)
	    		throw new JposException(JPOS_E_ILLEGAL);

			if (bestIndex == -1)
				throw new JposException(JPOS_E_ILLEGAL);

			index = bestIndex;
			charSize = printerFonts[index].lineChars;
		}
		else
			charSize = lineChars;

		Tracer.trace(4, className, "computeLineChars() = " + " " + charSize, "Entry");
		return index;
    }

    /** Save the requested linechars in the state structure */
    public void setStateLineChars(int requestedLineChars, int station ) throws JposException {
		Tracer.trace(4, className, "setStateLineChars("+requestedLineChars+", "+station+")", "Entry");
		// The stored LineChars is the requested value, while LineWidth comes from the chosen
		// font's lineDots converted from dots to the current map mode with the horizontal
		// resolution.
		int index = computeLineChars(requestedLineChars, station);
	
		int lineChars         = printerFonts[index].lineChars;
		int lineDots          = printerFonts[index].lineDots;

		int microns    = mapModeCalc.convertFromMapModeToMicrons( PTR_MM_DOTS, lineDots, getDotsPerInchWide(station), getMicronsPerStep(station));
		int finalUnits = mapModeCalc.convertFromMicronsToMapMode( serviceState.getMapMode(), microns, getDotsPerInchWide(station), getMicronsPerStep(station));
	    // Line spacing is converted with the vertical resolution but is only handed on for the
	    // receipt, through setRecLineSpacing; slip and journal keep their spacing.
	    int lineSpacingDots = printerFonts[index].lineSpacing;
	    int lineSpacingMicrons    = mapModeCalc.convertFromMapModeToMicrons( PTR_MM_DOTS, lineSpacingDots, getDotsPerInchHigh(station), getMicronsPerStep(station));
		int lineSpacingUnits    = mapModeCalc.convertFromMicronsToMapMode( serviceState.getMapMode(), lineSpacingMicrons, getDotsPerInchHigh(station), getMicronsPerStep(station));

		switch ( station ){
			case PTR_S_RECEIPT:
				serviceState.setRecLineWidth(finalUnits);

				serviceState.setRecLineChars(requestedLineChars);
				setRecLineSpacing(lineSpacingUnits);
				break;
			case PTR_S_SLIP:
				serviceState.setSlpLineWidth(finalUnits);
				serviceState.setSlpLineChars(requestedLineChars);
	    		break;
			case PTR_S_JOURNAL:
				serviceState.setJrnLineWidth(finalUnits);
				serviceState.setJrnLineChars(requestedLineChars);
	    		break;
		}
        Tracer.trace(4, className, "setStateLineChars()", "Exit");
    }

    /** translates a station from a JPOS station identifier to a POSS station identifier */
    int possStation(int jposStation) throws JposException {
	Tracer.trace(4, className, "possStation("+jposStation+")", "Entry");
	int station;
	// Journal becomes 2, receipt 1 and slip 4; jposStation below performs the reverse mapping.
	switch(jposStation)
	{
	    case  PTR_S_JOURNAL:
			station = 2;
			break;
	    case  PTR_S_RECEIPT:
			station = 1;
			break;
	    case  PTR_S_SLIP:
			station = 4;
			break;
		default:
			throw new JposException(JPOS_E_ILLEGAL);
	}
	
	Tracer.trace(4, className, "possStation("+jposStation+")", "Exit");
	return station;
    }
   /** translates a station from a POSS station identifier to a JPOS station identifier */
    int jposStation(int possStation)
    {
		Tracer.trace(4, className, "jposStation("+possStation+")", "Entry");
		int station = PTR_S_RECEIPT;
		// Unlike possStation, unknown POSS codes do not throw but fall back to the receipt
		// station.
		switch(possStation)
		{
			case  1:
				station = PTR_S_RECEIPT;
				break;
			case  2:
				station = PTR_S_JOURNAL;
				break;
			case  4:
				station = PTR_S_SLIP;
				break;
		}

		Tracer.trace(4, className, "jposStation("+possStation+")", "Exit");
		return station;
    }

    /**
     * An interrupt ends the sleep early and is swallowed; Thread.sleep clears the thread's
     * interrupt status when it throws.
     */
    void sleep(int millis){
		Tracer.trace(4, className, "sleep("+millis+")", "Entry");
		try{
	    	Thread.sleep(millis);
		}catch(InterruptedException e){}

		Tracer.trace(4, className, "sleep("+millis+")", "Exit");
    }

    /**
     * Bitmap form: no text, no validation and no forced sync; the trailing -1 selects the
     * nine-argument overload, which forwards to the main doPrinting.
     */
    public void doPrinting(int station, byte[] bitmapData, int alignment, int feedDir) throws JposException {
	doPrinting(station, null, null, bitmapData, feedDir, alignment, false, false, -1);
    }

    /**
     * Text form without bitmap data.
     */
    public void doPrinting(int station, String data1, String data2, int feedDir, int alignment, boolean validate, boolean forceSync) throws JposException {
	doPrinting(station, data1, data2, null, feedDir, alignment, validate, forceSync);
    }

	/**  Method to process the data strings and send them to the printer. 
	* <br>
	* @param station Indicates the station or station combination.
	* @param data1 A string containing the data for the first station.
	* @param data2 A string containing the data for the second station.
	* @param validate Indicates if the data is to be validated.
	* <br>
	* @throws JposException JPOS_E_ILLEGAL
	**/
    public void doPrinting(int station, String data1, String data2, byte[] bitmap, int feedDir, int alignment, boolean validate, boolean forceSync, int nullArg) throws JposException {
	doPrinting(station, data1, data2, bitmap, feedDir, alignment, validate, forceSync);
    }

    /**
     * Splits combined station codes, optionally wraps and validates text, assigns an output ID for
     * plain async output and builds PrintData entries for printerManager. In sync mode, unless the
     * station is sideways, it checks cover, online and paper, queues the first station's entry and
     * waits for its printlineSyncMode flag, then does the same for any second station; in async or
     * sideways mode it queues a single entry and returns at once.
     */
    public void doPrinting(int station, String data1, String data2, byte[] bitmap, int feedDir, int alignment, boolean validate, boolean forceSync) throws JposException {
    	int firstStation = 0, secondStation= 0;
		int lineChars1, lineChars2 = 0;
		// Print speed markers embedded in the data: none is recognised, as the marker strings are empty
		boolean fastPrinting = false;
		boolean slowPrinting = false;
		boolean normalPrinting = false;
		int slpDwide = 0;
		// Save asynch setting; it is restored before returning.
		boolean saveAsyncMode = serviceState.getAsyncMode();
		Tracer.trace(4, className, "doPrinting( "+station+", ["+data1+"], ["+data2+"], "+ feedDir +", "+alignment+", "+ validate +", "+ forceSync+")", "Entry");
		if (slowPrinting || normalPrinting)
			data1 = "";
	  
		// Receipt-only printing is refused with extended code 8 while a slip is inserted on a
		// printer that cannot print receipt and slip together.
		if(station == PTR_S_RECEIPT && !serviceState.getCapConcurrentRecSlp() && slipInserted[0]){
			throw new JposException(JPOS_E_EXTENDED, 8);
		}

		StringBuffer validatedData1 = new StringBuffer(); 
		StringBuffer validatedData2 = new StringBuffer();

		// Combined codes give a first and a second station, each with its own line width; with
		// feed direction 1 each text is wrapped by addLineFeeds before validation, so the
		// validator sees the already-wrapped lines.
		switch (station) {
			case PTR_S_JOURNAL_RECEIPT:
				firstStation = PTR_S_JOURNAL;
				secondStation = PTR_S_RECEIPT;

				lineChars1 = getLineChars(PTR_S_JOURNAL);
				lineChars2 = getLineChars(PTR_S_RECEIPT);

				if( feedDir == 1) {
					data1 = addLineFeeds(data1, lineChars1, station);
					data2 = addLineFeeds(data2, lineChars2, station);
				}

				if (validate) {
          			doValidateData(PTR_S_JOURNAL, data1, validatedData1, false); 
          			doValidateData(PTR_S_RECEIPT, data2, validatedData2, false); 				
          		}
				break;

			case PTR_S_JOURNAL_SLIP:
				firstStation = PTR_S_JOURNAL;
				secondStation = PTR_S_SLIP;

				lineChars1 = getLineChars(PTR_S_JOURNAL);
				lineChars2 = getLineChars(PTR_S_SLIP);

				if( feedDir == 1) {
					data1 = addLineFeeds(data1, lineChars1, station);
					data2 = addLineFeeds(data2, lineChars2, station);
				}

				if (validate) {
          			doValidateData(PTR_S_JOURNAL, data1, validatedData1, false); 
          			doValidateData(PTR_S_SLIP, data2, validatedData2, false); 				
          		}
				break;

			case PTR_S_RECEIPT_SLIP:
				firstStation = PTR_S_RECEIPT;
				secondStation = PTR_S_SLIP;

				lineChars1 = getLineChars(PTR_S_RECEIPT);
				lineChars2 = getLineChars(PTR_S_SLIP);

				if( feedDir == 1) {
					data1 = addLineFeeds(data1, lineChars1, station);
					data2 = addLineFeeds(data2, lineChars2, station);
				}

				if (validate) {
          			doValidateData(PTR_S_RECEIPT, data1, validatedData1, false); 
          			doValidateData(PTR_S_SLIP, data2, validatedData2, false); 				
          		}
				break;

			default:
				firstStation = station;
				lineChars1 = getLineChars(station);

				if( feedDir == 1) {
					data1 = addLineFeeds(data1, lineChars1, station);
				}

				if (validate) {
					doValidateData(station, data1, validatedData1, false); 
				}
			break;
		}

		// With validation off, data1 is used exactly as given.
		if (!validate && data1 != null)
			validatedData1 = new StringBuffer( data1);

		// forceSync switches the state to sync mode for this call; saveAsyncMode is written back
		// before each explicit throw below and at the end.
		if (forceSync)
    		serviceState.setAsyncMode(false);

		// Generate Output ID only if device is in async mode and output is not rotated.
		if ( serviceState.getAsyncMode()
			 && forceSync == false
			 && !printerManager.getTransactionMode(station) &&
			 !printerManager.getRotateSidewaysMode(station) )
		{
	    	outputID = outputIDCounter++;
	    	serviceState.setOutputID(outputID);
		}

		// For any slip output, slpDwide is taken from the slip font whose lineChars equals the
		// current slip LineChars; with several matches the last one wins, with none it stays 0.
		if (station == PTR_S_SLIP
			|| station == PTR_S_RECEIPT_SLIP || station == PTR_S_JOURNAL_SLIP)
		{
			int slpLineChars = serviceState.getSlpLineChars();
			for (int i = 0; i < printerFonts.length; i++)
				if (printerFonts[i].lineChars == slpLineChars && printerFonts[i].station == PTR_S_SLIP) {
					slpDwide = printerFonts[i].diWidth;
				}
		}

		// The current spacing of all three stations is captured so each queued entry carries the
		// spacing in effect when it was queued.
		int recSpacing = serviceState.getRecLineSpacing();
		int slpSpacing = serviceState.getSlpLineSpacing();
		int jrnSpacing = serviceState.getJrnLineSpacing();

		// Create data object for the queue entry.
		PrintData printData1;
		PrintData printData2;
       
		// Sync path: status is checked up front and the caller waits for the output; async or
		// sideways output goes to the else branch, which only queues.
		if (!serviceState.getAsyncMode() && !printerManager.getRotateSidewaysMode(station)) {
			// In transaction mode these checks are skipped here; transactionPrint runs the same
			// cover, online and paper checks when a transaction ends in sync mode.
			if (!printerManager.getTransactionMode(station)) {
				if (serviceState.getCoverOpen()) {
					serviceState.setAsyncMode(saveAsyncMode);
					throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_COVER_OPEN);
				}
				if (!isOnline()) {
					serviceState.setAsyncMode(saveAsyncMode);
					throw new JposException(JPOS_E_OFFLINE);
				}

				switch (firstStation) {
					case PTR_S_JOURNAL :
						if (serviceState.getJrnEmpty()) {
							serviceState.setAsyncMode(saveAsyncMode);
							throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_JRN_EMPTY);
						}
						break;
					case PTR_S_RECEIPT :
						if (serviceState.getRecEmpty()) {
							serviceState.setAsyncMode(saveAsyncMode);
							throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_REC_EMPTY);
						}
						break;
					case PTR_S_SLIP :
						if (serviceState.getSlpEmpty()) {
							serviceState.setAsyncMode(saveAsyncMode);
							throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY);
						}
						break;
				}

				switch (secondStation) {
					case PTR_S_JOURNAL :
						if (serviceState.getJrnEmpty()) {
							serviceState.setAsyncMode(saveAsyncMode);
							throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_JRN_EMPTY);
						}
						break;
					case PTR_S_RECEIPT :
						if (serviceState.getRecEmpty()) {
							serviceState.setAsyncMode(saveAsyncMode);
							throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_REC_EMPTY);
						}
						break;
					case PTR_S_SLIP :
						if (serviceState.getSlpEmpty()) {
							serviceState.setAsyncMode(saveAsyncMode);
							throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY);
						}
						break;
				}
			}

	    	// Create the first print data and store in queue.
	    	printData1 = new PrintData(firstStation, outputID, alignment, alignment, feedDir, slpDwide,
	    			printRotated[firstStation], recSpacing, slpSpacing, jrnSpacing, 1, validatedData1.toString(), validatedData2.toString(), bitmap, forceSync, serviceState.getAsyncMode(), lineChars1, lineChars2, 0);

			// Inside a transaction the entry is only added, except for feed direction 16, which is
			// waited on like non-transaction output.
			if (printerManager.getTransactionMode(station) && feedDir != 16) {
				printerManager.addData(printData1);
			} else {
    			// The entry's own printlineSyncMode array is the monitor; holding it from before
    			// addData until wait releases it means a completion notified under the same lock
    			// cannot arrive unseen.
    			synchronized (printData1.printlineSyncMode) 
    			{
    	    		try
    	    		{
    	    	    	printData1.printlineSyncMode[firstStation] = false; 
    	        		printerManager.addData(printData1);
	
						// Wait for the printlineSyncMode flag.
    	        		int baseWaitMs = 5000;
    	        		int msData = (printData1.data1.length()+printData1.data2.length()) * 25;
	
    	        		int waitMs = baseWaitMs + msData; 
    	        		if(fastPrinting)
    	        			waitMs = 11500;
    	        		else if (slowPrinting)
    	        			waitMs = 60000;
    	        		else if(feedDir != 1)
    	        			waitMs = 50000; 
    	        		int sliceMs = waitMs / 10; 
    	        		if(sliceMs > 2000) 
    	        			sliceMs = 2000;
   		
    	        		int timeOut = waitMs; 
    	        		int timeWaited = 0;
		
    	        		Tracer.trace(3, className, "doPrinting()",
    	        			"waiting for printlineSyncMode for "+timeOut); 
		
						// timeWaited adds a full slice per wakeup, so the limit counts wakeups
						// times sliceMs rather than clock time; each wakeup without the flag ends
						// the wait on an open cover and throws on an empty paper station.
						while(timeWaited < timeOut && !printData1.printlineSyncMode[firstStation]) {
							printData1.printlineSyncMode.wait(sliceMs);
							timeWaited += sliceMs;
							if(!printData1.printlineSyncMode[firstStation]) {
								if ( serviceState.getCoverOpen()) {
									// If cover is open, we won't get the
									// printlineSyncMode notification.
									break;
								}

								switch( firstStation) {
									case PTR_S_JOURNAL :
										if( serviceState.getJrnEmpty()) {
    										throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_JRN_EMPTY);
										}
										break;
									case PTR_S_RECEIPT :
										if( serviceState.getRecEmpty()) {
    										throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_REC_EMPTY);
										}
										break;
									case PTR_S_SLIP :
										if( serviceState.getSlpEmpty()) {
    										throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY);
										}
										break;
								}
							}
						}  
					} catch(JposException e) {
						// A paper-empty exception from the loop is kept in errorEventException;
						// other exceptions, such as InterruptedException, are dropped and the flag
						// test below decides the outcome.
						errorEventException = e;
					} catch(Exception e) {}
    	    
    	    		// Still unset after the wait: unless handlePossError or posmPrnPrinterError
    	    		// already stored an error in the shared field, an open cover becomes
    	    		// COVER_OPEN with write("", 3) issued, and anything else becomes
    	    		// JPOS_E_FAILURE.
    	    		if (!printData1.printlineSyncMode[firstStation]) {
    	        		Tracer.trace(4, className, "doPrinting()", "waiting for printLineSyncMode timed out"); 
						// If a real error hasn't been set yet then set the driver error.
	        			if (errorEventException == null){
							if ( serviceState.getCoverOpen()) {
								errorEventException = new JposException(JPOS_E_EXTENDED, JPOS_EPTR_COVER_OPEN);
								write("", 3);
							} else
	            				errorEventException = new JposException(JPOS_E_FAILURE);
	        			}
					}  

					// If there has been an error, throw it.
					if(errorEventException != null) {
	    	    		// The shared field is cleared before throwing so the error is reported
	    	    		// once and is not thrown again by the next call.
	    	    		JposException throwException = errorEventException;
	    				errorEventException = null;

						serviceState.setAsyncMode(saveAsyncMode);
						throw throwException;
	    			}
				}

				// A second entry is only sent after the first station completed; it carries both
				// validated texts with logical device 2 and a fixed limit of 20 s in 2 s slices,
				// that is at most ten wakeups.
				if (secondStation > 0) {
					// Create the second print data and store in the queue.
		    		printData2 = new PrintData(secondStation, outputID, alignment, feedDir, slpDwide,
		    				printRotated[secondStation], recSpacing, slpSpacing, jrnSpacing, 2, validatedData1.toString(), validatedData2.toString(), forceSync, serviceState.getAsyncMode(), lineChars1, lineChars2);
		        	// Store and print it
		    		synchronized (printData2.printlineSyncMode) {
		    			try
		    			{
		    	    		printData2.printlineSyncMode[firstStation] = false; 
		        			printerManager.addData(printData2);
	
							// Wait for the printlineSyncMode flag.
		        			int timeOut = 20000;
		        			int sliceMs = 2000;
		        			int timeWaited = 0;
		        			Tracer.trace(3, className, "doPrinting()",
		        				"waiting for printlineSyncMode for "+timeOut);

		        			while(timeWaited <timeOut && !printData2.printlineSyncMode[secondStation]) {
		    	    			printData2.printlineSyncMode.wait(sliceMs);
		    	    			timeWaited += sliceMs;
								if(!printData2.printlineSyncMode[secondStation]) {
									if ( serviceState.getCoverOpen())
										break;

									switch( secondStation) {
										case PTR_S_JOURNAL :
											if( serviceState.getJrnEmpty())
	    	    	    						throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_JRN_EMPTY);
											break;
										case PTR_S_RECEIPT :
											if( serviceState.getRecEmpty())
	    	    	    						throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_REC_EMPTY);
											break;
										case PTR_S_SLIP :
											if( serviceState.getSlpEmpty()) {
	    	    	    						throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY);
											}
											break;
									}
								}
							}
						}
				   		catch( JposException e) {
				   			errorEventException = e;
				   		}
				   		catch( Exception  e) {}
			   		}
			
		    		// After this wait, a missing flag with no stored error always becomes
		    		// JPOS_E_FAILURE, whether or not the cover is open.
		    		if(!printData2.printlineSyncMode[secondStation]){
		        		Tracer.trace(4, className, "doPrinting()", "waiting for printLineSyncMode station 2 timed out");
						// If a real error hasn't been set yet then set the driver error.
						if(errorEventException == null)
	    	    			errorEventException = new JposException(JPOS_E_FAILURE);
	    			}
		    
					// If there has been an error, throw it.
					if(errorEventException != null)
		    		{
	    	    		JposException throwException = errorEventException;
	    				errorEventException = null;
	
						serviceState.setAsyncMode(saveAsyncMode);
						throw throwException;
		    		}
		  		}
			}
		} else {
			// Create the print data and store in queue.
			printData1 = new PrintData(station, outputID, alignment, alignment, feedDir, slpDwide,
					printRotated[firstStation], recSpacing, slpSpacing, jrnSpacing, 1, validatedData1.toString(), validatedData2.toString(), bitmap, forceSync, serviceState.getAsyncMode(), lineChars1, lineChars2, 0);
	        // Async or sideways output: the entry keeps the original, possibly combined, station
	        // code, no status is checked and the caller does not wait.
	        printerManager.addData(printData1);
		}
		// Restores the caller's async setting, which forceSync may have changed.
		serviceState.setAsyncMode(saveAsyncMode);
		Tracer.trace(4, className, "doPrinting( "+station+", ["+data1+"], ["+data2+"], "+ feedDir +", "+alignment+", "+ validate +", "+ forceSync+")", "Exit");
    }   

    /**  Inserts line feeds into the data so that no printed line exceeds the
    * given number of characters.  Escape sequences are copied unchanged; character
    * pitch and height sequences are tracked to compute the printed width.
    * @param data The string containing the print data
    * @param lineChars The maximum characters per line
    * @param station The station the data is printed on
    * <br>
    * @return Returns the data with the line feeds added
    **/
	public String addLineFeeds(String data, int lineChars, int station) {
		Tracer.trace(4, className, "addLineFeeds(\""+data+"\", " + lineChars + ", " + station + ")", "Entry");
    
		// charSize and charPitch set how many columns each printed character takes; both start at
		// 1 and change as escape sequences are scanned. Example: after ESC|2hC with lineChars 10
		// each character counts 2, so a 12-character run is split into lines of 5, 5 and 2.
		int charSize = 1, charPitch = 1;

		StringBuffer buffer = new StringBuffer("");
		// data must not be null, since its length is read before anything else.
		int dataSize = data.length();
		int currentLineTotal = 0;

		// Use the rotated max chars for sideways slip printing.
		if (station == PTR_S_SLIP && printRotated[station] == PTR_RP_LEFT90)
			lineChars = serviceState.getSlpSidewaysMaxChars();

		int pos = 0;
		int dataEnd = dataSize;

		// Each iteration consumes one token starting at start: a line break, one escape sequence,
		// one control character or a run of printable text; pos ends at the first character of the
		// next token.
		for (int start = 0; start < dataEnd; start = pos) {
			try {
				switch (data.charAt(pos++))
				{
					// LF, CR and CR LF all reach the end-of-line code below, so each becomes a
					// single \n and the column count restarts at 0.
					case '\n':
						break;
					case '\r':
						if( pos < dataEnd && data.charAt( pos) == '\n')
							pos++;
						break;
					// Recognised escape sequences are copied unchanged and take no columns; when
					// the letter after a known prefix is not recognised, pos is reset to start +
					// 1, so only the ESC is copied and the rest is scanned again as ordinary text.
					case '\u001b':
						switch( data.charAt( pos++))
						{
							case '|':   // ESC |
								switch( data.charAt( pos++))
								{
									// ESC|N returns width and height counting to single size and
									// is itself copied to the output.
									case 'N':   // ESC | N - Normal
										charSize  = 1;
										charPitch = 1;
										break;
									case 'P': // Paper cut
										break;
									case 'b': 
										switch( data.charAt( pos++))
										{
											case 'C': // Bold
											case 'L':
												break;
											default:
												pos = start + 1;
												break;
										}
										buffer.append( data.substring( start, pos));
										continue;
									case 'c': 
										switch( data.charAt( pos++))
										{
											case 'A': // center
												break;
											default:
												pos = start + 1;
												break;
										}
										buffer.append( data.substring( start, pos));
										continue;
									case 'f':
										switch( data.charAt( pos++))
										{
											case 'P':
												break;
											default:
												pos = start + 1;
												break;
										}
										buffer.append( data.substring( start, pos));
										continue;
									case 'i':
										switch( data.charAt( pos++))
										{
											case 'C':
												break;
											default:
												pos = start + 1;
												break;
										}
										buffer.append( data.substring( start, pos));
										continue;
									case 'l': 
										switch( data.charAt( pos++))
										{
											case 'F':
												break;
											default:
												pos = start + 1;
												break;
										}
										buffer.append( data.substring( start, pos));
										continue;
									case 'r': 
										switch( data.charAt( pos++))
										{
											case 'A': // right alignment
											case 'C':
											case 'F':
												break;
											case 'v':
												switch( data.charAt( pos++))
												{
													case 'C': // reverse video
														break;
													default:
														pos = start + 1;
														break;
												}
												break;
											default:
												pos = start + 1;
												break;
										}
										buffer.append( data.substring( start, pos));
										continue;
									case 's': 
										switch( data.charAt( pos++))
										{
											case 'C':
											case 'L':
											case 'P':
												break;
											default:
												pos = start + 1;
												break;
										}
										buffer.append( data.substring( start, pos));
										continue;
									case 't': 
										switch( data.charAt( pos++))
										{
											case 'L':
												break;
											default:
												pos = start + 1;
												break;
										}
										buffer.append( data.substring( start, pos));
										continue;
									case 'u': 
										switch( data.charAt( pos++))
										{
											case 'C': // underline
											case 'F':
												break;
											default:
												pos = start + 1;
												break;
										}
										buffer.append( data.substring( start, pos));
										continue;
									// Numeric sequences may start with a minus sign; without a
									// digit, pos moves to start + 1 and nothing is appended, so
									// the ESC is dropped and the following characters are scanned
									// as text.
									default: // Allow numerical formatting
										pos--;
										if( data.charAt( pos) == '-')
											pos++;
										if( data.charAt( pos) < '0' || data.charAt( pos) > '9')
										{
											pos = start + 1;
											continue;
										}
										// The digits are only skipped here; the char-height case
										// re-reads them from the data.
										while( data.charAt( pos) >= '0' && data.charAt( pos) <= '9')
											pos++;
										switch( data.charAt( pos++))
										{
											case 'B':
											case 'P':
												break;
											case 'C': // char pitch
												switch( data.charAt( pos++))
												{
													case '1':
														charPitch = 1;
														break;
													case '2':
														charPitch = 2;
														break;
													case '3':
														break;
													case '4':
														charPitch = 2;
														break;
													default:
														pos = start + 1;
														charPitch = 1;
														break;
												}
												break;
											case 'f':
												switch( data.charAt( pos++))
												{
													case 'P':
													case 'T':
														break;
													default:
														pos = start + 1;
														break;
												}
												break;
											case 'h':
												switch( data.charAt( pos++))
												{
													case 'C': // char height
														// The height is parsed from the digits after ESC |,
														// clamped to 1..8 and, on the slip, limited to 2
														// when double wide is supported and 1 otherwise.
														// Example: ESC|12hC gives 8 on the receipt and 1 on
														// a slip without double-wide support.
														int numEnd;
														for (numEnd = start + 2; Character.isDigit(data.charAt(numEnd)) && numEnd < data.length(); numEnd++) {
														}
														try
														{
															charSize = Integer.parseInt(data.substring(start + 2, numEnd));
														} catch (NumberFormatException  e) {}

														if (charSize > 8) 
															charSize = 8;

														if (charSize < 1) 
															charSize = 1;

				        								if ( charSize > 1 && station == PTR_S_SLIP) {
															charSize = serviceState.getCapSlpDwide() ? 2 : 1;
				        								}

														break;
													default:
														pos = start + 1;
														break;
												}
												break;
											case 'l': // line feeds
												switch( data.charAt( pos++))
												{
													case 'F':
														break;
													default:
														pos = start + 1;
														break;
												}
												break;
											case 'r': // reverse line feeds
												switch( data.charAt( pos++))
												{
													case 'F':
														break;
													default:
														pos = start + 1;
														break;
												}
												break;
											case 's':
												switch( data.charAt( pos++))
												{
													case 'C': 
													case 'P': 
														break;
													default:
														pos = start + 1;
														break;
												}
												break;
											case 'u':
												switch( data.charAt( pos++))
												{
													case 'C': 
													case 'F': 
														break;
													default:
														pos = start + 1;
														break;
												}
												break;
											case 'v':
												switch( data.charAt( pos++))
												{
													case 'C':
														break;
													default:
														pos = start + 1;
														break;
												}
												break;
											default:  // Unknown sequence is dropped
												continue;
										}
										buffer.append( data.substring( start, pos));
										continue;
								} // ESC|
								break;
							default: // Case of just ESC
								pos = start + 1;
								break;
						}
						buffer.append( data.substring( start, pos));
						continue;
					// A lone control character is copied as is and takes no columns.
					default:
						if( Character.isISOControl( data.charAt(start)))
						{
							buffer.append( data.charAt(start));
				    		pos = start + 1;
				    		continue;
						}

						// Printable text is copied one character at a time, and a \n is inserted
						// before any character that would push the column count past lineChars.
						for( pos = start; pos < dataEnd; pos++) {
							char ch = data.charAt( pos);

							if( ch == '\r' || ch == '\n' || ch == '\u001b' || Character.isISOControl( ch))
									break;                                    
							if( currentLineTotal+(charPitch * charSize) > lineChars)
							{
								buffer.append("\n");
								currentLineTotal = 0;
							}

							buffer.append( data.charAt( pos));
				    		currentLineTotal += charPitch * charSize;
						} 
						continue;
				}

				// End of line
	    		buffer.append("\n");
	    		currentLineTotal = 0;
			} catch (IndexOutOfBoundsException e)
			{
				// An escape sequence cut off by the end of the data throws
				// IndexOutOfBoundsException; what was read of it is copied and the scan stops.
				buffer.append( data.substring( start, pos-1));
				pos = dataEnd;
			}
		}

    	Tracer.trace(4, className, "addLineFeeds()", "Exit: \"" + buffer.toString() + "\"");
		return buffer.toString();
    }

    /** this method is used to put the device and service into idle state after output is comepleted*/
    public void setIdle() throws JposException  {
		Tracer.trace(4, className, "setIdle()", "Entry");

		// The state becomes idle only when no station has pending output; FlagWhenIdle is cleared
		// before posting so the PTR_SUE_IDLE event goes out once per request.
		if (
			!printerManager.outputPending(PTR_S_RECEIPT)
	    	&& !printerManager.outputPending(PTR_S_SLIP)
			&& !printerManager.outputPending(PTR_S_JOURNAL)
		)
		{
			serviceState.setState(JPOS_S_IDLE);

			if(serviceState.getFlagWhenIdle()){
				serviceState.setFlagWhenIdle(false);
				StatusUpdateEvent eStatusUpdateEvent = new StatusUpdateEvent(serviceAbstraction, PTR_SUE_IDLE);
				serviceEventQueueManager.postEvent(eStatusUpdateEvent);
			}
		}
		Tracer.trace(4, className, "setIdle()", "Exit");
    }

    /** Prints the preformatted data directly on the station, bypassing the output queue.
    * <br>
    * @param station The station to print on
    * @param data A string containing the formatted print data
    * <br>
    * @return the result of printLine
    **/
    int directPrintLine( int station, java.lang.String data, int option, int align) throws JposException {
		// Builds a one-off PrintData with -1 where doPrinting passes the output ID, option where
		// it passes the feed direction, forced sync on and async off, and prints it directly
		// through the subclass's printLine with normal rotation.
		return printLine(station, new PrintData(station, 
					-1, align, option, 0/* slpDwide */, PTR_RP_NORMAL, serviceState.getRecLineSpacing(), serviceState.getSlpLineSpacing(),
												serviceState.getJrnLineSpacing(), 1/* logicalDevice*/, data, null, true,
												false, getLineChars(station), 0));
    }
    
    /**
     * Same as the overload above but with the caller's rotation; printImmediate passes the
     * station's current printRotated entry.
     */
    int directPrintLine(int station, java.lang.String data, int option, int align, int rotated) throws JposException {
		return printLine(station, new PrintData(station, 
		-1, align, option, 0/* slpDwide */, rotated, serviceState.getRecLineSpacing(),
				serviceState.getSlpLineSpacing(), serviceState.getJrnLineSpacing(), 1/* logicalDevice*/, data, null, true,
				false, getLineChars(station), 0));
    }

    /**
     * Delegates to handlePossError, which either raises an async error event or stores a failure
     * for a waiting sync caller.
     */
    void handlePrintLineError() throws JposException {
		handlePossError();
    }
    public abstract int printLine(int station, PrintData printData) throws JposException;
    abstract void setLineSpacing(int station, int lineSpacing) throws JposException ;

    /**
     * These per-station figures feed every map-mode conversion in this class through
     * MapModeCalculator.
     */
    public abstract int getDotsPerInchHigh(int station) throws JposException ;
    public abstract int getDotsPerInchWide(int station) throws JposException ;
    public abstract int getMicronsPerStep(int station) throws JposException ;

    public abstract int getMaxBytesPerWrite(int device) throws JposException ;
    public abstract byte[] getBitmapHeader(int station) throws JposException ;
    public abstract boolean requiresLinefeed(int station);
    public abstract void doPrintlinePrintBitmap(int station, byte[] bitmapBuffer) throws JposException ;

	/**  Validates the print data for the station and stores the result in the buffer.
	* @param jposStation The station the data is for
	* @param data The string containing the unformatted print data
	* @param buffer A string buffer to hold the formatted data
	* @param differentStationCharsPrinted Passed on to the validator
	* <br>
	* @throws JposException JPOS_E_ILLEGAL
	**/
    public void doValidateData(int jposStation, String data, StringBuffer buffer, boolean differentStationCharsPrinted) throws JposException {
		Tracer.trace(4, className, "doValidateData("+jposStation+","+data+","+buffer.toString()+","+ differentStationCharsPrinted+")", "Entry");

		// The Validator is created once, given the service state and this object as its
		// implementor, and reused for every later call.
		if(validator == null) {
			validator = new Validator(serviceState, this);
			if(validator == null)
				throw new JposException(JPOS_E_FAILURE);	
		}
		validator.validateData(jposStation, data, buffer, differentStationCharsPrinted);
		Tracer.trace(4, className, "doValidateData("+jposStation+","+data+","+buffer.toString()+","+ differentStationCharsPrinted+")", "Exit");
    }

    public abstract void doPrintBitmap(int possStation, int bitmapNumber, StringBuffer buffer) throws JposException;
    public abstract void doPrintTopLogo(StringBuffer buffer) throws JposException;
    public abstract void doPrintBottomLogo(StringBuffer buffer) throws JposException;

    public abstract void doBold(StringBuffer buffer) throws JposException;
    public abstract void doUnderline(StringBuffer buffer) throws JposException;

    public abstract void doReverseVideo(StringBuffer buffer) throws JposException;
    public abstract void doSizeDoubleWide(StringBuffer buffer) throws JposException;
    public abstract void doSizeDoubleHigh(StringBuffer buffer) throws JposException;

    public abstract void doSizeDoubleHighDoubleWide(StringBuffer buffer) throws JposException;
    public abstract void doSizeNormal(StringBuffer buffer) throws JposException;

    public abstract void doNormal(StringBuffer buffer, int jposStation) throws JposException;

    /**
     * Alignment escapes only change currentAlignment, which the next print call passes on; nothing
     * is written to the buffer.
     */
    public void doAlignRight(StringBuffer buffer) {
	currentAlignment = PTR_AL_RIGHT;
    }

    public void doAlignCenter(StringBuffer buffer) {
	currentAlignment = PTR_AL_CENTER;
    }

    public void doAlignLeft(StringBuffer buffer) {
	currentAlignment = PTR_AL_LEFT;
    }

    /**
     * Shading always fails with JPOS_E_FAILURE.
     */
    public void doShading(int value, StringBuffer buffer) throws JposException {
	throw new JposException(JPOS_E_FAILURE);
    }

    /** Always returns JPOS_SUCCESS. **/
    public int asyncModeErrorCheck(int station) {
		return JPOS_SUCCESS;
    }

    /**
     * In async mode the failure becomes an error event through posmPrnPrinterError; in sync mode
     * it is only stored in errorEventException, where a doPrinting wait picks it up and throws it
     * once the wait ends.
     */
    protected void handlePossError() throws JposException{
		Tracer.trace(4, className, "handlePossError()", "Entry");
		if (serviceState.getAsyncMode()){
			// In async mode the error is reported through an error event.
			posmPrnPrinterError((short)-1, 0);
		} else{
		    	errorEventException = new JposException(JPOS_E_FAILURE);
		}
		Tracer.trace(4, className, "handlePossError()", "Exit");
    }

    void  setFeedDirection( int feedDirection)  throws JposException {
	currentFeedDirection = feedDirection;
    }

  
    /** This method is used to register a document in flipped mode*/
    public abstract int doRegisterDocument() throws JposException;

    /** This method is used to eject a document in flipped mode*/
    public abstract int doEjectDocument() throws JposException;


    /**
    * This method reutrns the current POSS station
    */
    public int getCurrentStation() throws PosException {
		// Returns -1 until a value is stored in lastPossStation.
		return lastPossStation;
    }

    /**
     * Delegates to the subclass's setPossStation with the caller's keep-alive setting.
     */
    public void setStation(int station, boolean keepAliveMode) throws JposException{
		setPossStation(station, keepAliveMode);
    }

    public int getErrorNo() throws JposException{
		return -1;
    }


    /** returns a reference to printerManager **/

    public PrinterCommunicationsManager getPrinterManager() throws JposException{
		return printerManager;
    }


	/**
	* This method causes a POSPrinterErrorEvent to be generated.
	* <br>
	* @return Returns the event response if there was one received.
	* Otherwise, Returns 0 if there was no event response received.
	*<br>
	**/
	protected long posmPrnPrinterError(short status_error, int argument)
	{
		Tracer.trace(4, className, "posmPrnPrinterError("+status_error+","+argument+")", "Entry");
		// Each recognised status code sets error level, station and message; -1, 1, 16, 32 and 64
		// also store an exception in errorEventException for sync callers, while 1, 16, 32, 64 and
		// 256 raise an extended event code. Unrecognised codes keep the UNKNOWN message with level
		// and station 0.
		int errorLevel    = 0;
		int errorStation  = 0;
		String errorString  = POSPrinterServiceMsg.UNKNOWN; 
		int response      = 0;

		int eventType = JPOS_E_FAILURE;
		int eventTypeExtension = 0;

		// Example: status 1 gives a recoverable receipt error with message COVER_OPEN, event code
		// JPOS_E_EXTENDED with JPOS_EPTR_COVER_OPEN, and the same exception stored for a sync
		// caller.
		if (status_error == -1)
		{
			errorEventException = new JposException(JPOS_E_FAILURE);
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_RECEIPT;
			errorString   = POSPrinterServiceMsg.DEVICE_WRITE_FAILURE;
		}

		if (status_error == 1)
		{
			errorEventException    = new JposException(JPOS_E_EXTENDED, 
								JPOS_EPTR_COVER_OPEN);
			errorLevel       = PTR_EL_RECOVERABLE;
			errorStation     = PTR_S_RECEIPT;
			errorString      = POSPrinterServiceMsg.COVER_OPEN;
			eventType         = JPOS_E_EXTENDED;
			eventTypeExtension = JPOS_EPTR_COVER_OPEN;
		} else if (status_error == 2)
		{
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_RECEIPT;
			errorString   = POSPrinterServiceMsg.TRANSPORT_ERROR;
		} else if (status_error == 3)
		{
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_RECEIPT;
			errorString   = POSPrinterServiceMsg.PRINT_HEAD_OPEN;
		} else if (status_error == 4)
		{
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_JOURNAL;
			errorString   = POSPrinterServiceMsg.JOURNAL_PAPER_ERROR;
		} else if (status_error == 5)
		{
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_JOURNAL;
			errorString   = POSPrinterServiceMsg.JOURNAL_PRINT_HEAD_OPEN;
		} else if (status_error == 8)
		{
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_SLIP;
			errorString   = POSPrinterServiceMsg.DOCUMENT_INSERTED;
		} else if (status_error == 16)
		{
			errorEventException = new JposException(     JPOS_E_EXTENDED, 
								JPOS_EPTR_SLP_EMPTY);
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_SLIP;
			errorString   = POSPrinterServiceMsg.DOCUMENT_NOT_INSERTED;
			eventType         = JPOS_E_EXTENDED;
			eventTypeExtension = JPOS_EPTR_SLP_EMPTY;
		} else if ( status_error == 32)
		{
			errorEventException = new JposException(JPOS_E_EXTENDED, 
								JPOS_EPTR_SLP_EMPTY);
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_SLIP;
			errorString   = POSPrinterServiceMsg.DOCUMENT_NOT_READY;
			eventType         = JPOS_E_EXTENDED;
			eventTypeExtension = JPOS_EPTR_SLP_EMPTY;
		} else if (status_error == 64)
		{
			errorEventException = new JposException(JPOS_E_EXTENDED, 
								JPOS_EPTR_SLP_FORM);
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_SLIP;
			errorString   = POSPrinterServiceMsg.DOCUMENT_NOT_EJECTED;
			eventType         = JPOS_E_EXTENDED;
			eventTypeExtension = JPOS_EPTR_SLP_FORM;
		} else if (status_error == 128)
		{
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_SLIP;
			errorString   = POSPrinterServiceMsg.MICR_ERROR;
		} else if (status_error == 256)
		{
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_RECEIPT;
			errorString   = POSPrinterServiceMsg.PAPER_ERROR;
			eventType         = JPOS_E_EXTENDED;
			eventTypeExtension = JPOS_EPTR_REC_EMPTY;
		} else if (status_error == 512)
		{
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_RECEIPT;
			errorString   = POSPrinterServiceMsg.EEPROM_LOAD_ERROR;
		} else if (status_error == 1024)
		{
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_RECEIPT;
			errorString   = POSPrinterServiceMsg.EEPROM_FULL;
		} else if (status_error == 4096)
		{
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_RECEIPT;
			errorString   = POSPrinterServiceMsg.INTERNAL_COMMUNICATION_ERROR;
		} else if (status_error == 8192)
		{
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_SLIP;
			errorString   = POSPrinterServiceMsg.SLIP_FEED_ERROR;
		} else if (status_error == 16384)
		{
			errorLevel    = PTR_EL_FATAL;
			errorStation  = PTR_S_RECEIPT;
			errorString   = POSPrinterServiceMsg.STARTUP_ERROR;
		} else if (status_error == 16385)
		{
			errorLevel    = PTR_EL_FATAL;
			errorStation  = PTR_S_RECEIPT;
			errorString   = POSPrinterServiceMsg.UNRECOVERABLE_ERROR;
		} else if (status_error == -32768)
		{
			errorLevel    = PTR_EL_RECOVERABLE;
			errorStation  = PTR_S_RECEIPT;
			errorString   = POSPrinterServiceMsg.COMMAND_REJECTED;
		}

		// In sync mode no event is raised and 0 is returned; any exception stored above is left
		// for doPrinting to throw.
		if (!serviceState.getAsyncMode())
		{
			return response;
		}
        POSSPrinterErrorEvent eventContainer = null;
		try
		{
			// The state enters the error state before the event is built and posted.
			serviceState.setState(JPOS_S_ERROR);

			eventContainer = new POSSPrinterErrorEvent( 
				callbackHandler.getEventSource(),
				eventType, eventTypeExtension,
				JPOS_EL_OUTPUT, JPOS_ER_RETRY, serviceState, errorLevel, errorStation, errorString);
			
			// The flag is reset, then the event is posted and this thread waits with no timeout;
			// because doneFiring and clearOutput need the same lock, neither can notify before
			// wait releases it.
			firingComplete[0] = false;
			synchronized( firingComplete)
			{
		 		serviceEventQueueManager.postEvent(eventContainer);
		 		firingComplete.wait();
			}

			// Waking with the flag still false means clearOutput intervened, which is treated as a
			// JPOS_ER_CLEAR response.
			if( !firingComplete[0] )
			{
		    	response = JPOS_ER_CLEAR;
			}

			// Clear the error condition.
			try
			{
				// The error properties set by prepareToFire are reset once the event has been
				// handled.
				serviceState.setErrorLevel( PTR_EL_NONE);
				serviceState.setErrorStation( PTR_S_RECEIPT );
				serviceState.setErrorString( "" );
			}
			catch( JposException  e)
			{
			}

			// Otherwise the response the application stored in the ErrorEvent is used.
			if(response == 0)
			{
				response = ((ErrorEvent)eventContainer.getJposEvent()).getErrorResponse();
			}
	    
			// A clear response drops all queued output, re-evaluates the idle state and removes
			// remaining error events; other responses leave the queue as it is. Any exception here
			// is swallowed and the response found so far is returned.
			switch(response)
			{
				case JPOS_ER_CLEAR:
					printerManager.clearOutput();
					setIdle();
					serviceEventQueueManager.removeAllErrorEvent();
					break;
			}
		} catch(Exception e) {
		}

		Tracer.trace(4, className, "posmPrnPrinterError("+status_error+","+argument+")", "Exit");
		return response ;
    }

	protected abstract void recoverPrinting() throws JposException;

    public abstract void endRemoval() throws JposException;

    /** Set the printer into removalMode for the specified station */
    public abstract void beginRemoval(int station) throws JposException ;

    public abstract void endInsertion() throws JposException;

    /** Set the printer into insertion mode for the specified station */
    public abstract void beginInsertion(int jposStation) throws JposException ;

/** Scale the height of the font */
    public abstract void doScaleVertically(int value, StringBuffer buffer,
	       boolean vertical) throws JposException;

/** Scale the width of the font */
    public abstract void doScaleHorizontally(int value, StringBuffer buffer,
	       boolean vertical) throws JposException;

    public abstract void doAlternateColor(StringBuffer buffer,
	       boolean foreground, int background, int color) throws JposException;

    public abstract void doFeedReverse(int value, StringBuffer buffer,
	boolean enabled) throws JposException;

	public abstract void setSlipRemoved(boolean slipRemoved) throws JposException;
	public abstract void waitForSlipRemoved(int milliseconds) throws JposException;
	public abstract boolean isSlipRemoved() throws JposException;
	public abstract void waitForSlipReady(int milliseconds) throws JposException;
	public abstract boolean isSlipReady() throws JposException;
	public abstract void waitForSlipInserted(int milliseconds) throws JposException;
	public abstract boolean isSlipInserted() throws JposException;

	public abstract int getMaxPrintBitmapSize() throws JposException;
	public abstract int getMaxSetBitmapSize(int station) throws JposException;
	public abstract void downloadData(int pageNumber, byte[] binaryData, int xPosition, int size) throws JposException;
	public abstract void downloadData(int pageNumber, String textData, int xPosition, int size) throws JposException;


  /**
   * Wraps a JavaPOS ErrorEvent together with the printer's error level, station and message;
   * prepareToFire copies these into the shared state just before delivery, and doneFiring releases
   * the posmPrnPrinterError call waiting on firingComplete.
   */
  class POSSPrinterErrorEvent implements JposEventContainer
  {
	private POSPrinterServiceState serviceState=null;
	private ErrorEvent errorEvent = null;
	private int errorLevel=0;
	private int errorStation=0;
	private String errorString = null;
	private final String className = "POSSPrinterErrorEvent"; 

    /** Create the ErrorEvent. */
    public POSSPrinterErrorEvent(Object source, int errorCode, int errorCodeExtended, int errorLocus, int errorResponse, POSPrinterServiceState serviceState, int errorLevel, int errorStation, String errorString)
    {
		Tracer.trace(3, className, "Constructor", "***** POSSPrinterErrorEvent created *****"); 
		errorEvent = new ErrorEvent(source, errorCode, errorCodeExtended, errorLocus, errorResponse);
		this.serviceState        = serviceState;
		this.errorLevel       = errorLevel;
		this.errorStation     = errorStation;
		this.errorString      = new String(errorString);
    }


    /** Get the ErrorEvent. */
    public JposEvent getJposEvent()
    {
		return errorEvent;
    }

    /** Done Firing. */
    public void doneFiring()
    {
		// Uses the outer instance's firingComplete lock; setting the flag true before notifyAll
		// tells the waiter the event completed normally rather than being cleared.
		synchronized( firingComplete )
		{
	    	firingComplete[0] = true;
	    	firingComplete.notifyAll();
		}
    }

    /** Prepare for Fire. */
    public void prepareToFire()
    {
		// Failures while writing the error properties are ignored so delivery still goes ahead.
		try
		{
			serviceState.setErrorLevel( errorLevel);
	    	serviceState.setErrorStation( errorStation );
	    	serviceState.setErrorString( errorString );
		}
		catch(Exception e)
		{
		}
    }

  }
}
