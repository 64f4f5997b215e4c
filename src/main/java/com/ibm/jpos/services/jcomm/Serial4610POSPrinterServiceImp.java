package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.EventQueueManager;
import com.ibm.jpos.services.POSPrinterServiceImp;
import com.ibm.jpos.services.POSPrinterServiceState;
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
import com.ibm.jpos.services.ibmprinter.PrintBitmapUtil;
import com.ibm.jpos.services.ibmprinter.PrintBitmapUtilImplementor;
import com.ibm.jpos.services.ibmprinter.PrintDataCompiler;
import com.ibm.jpos.services.ibmprinter.PrintGetDirectIOFontInfo;
import com.ibm.jpos.services.ibmprinter.PrintImmediateData;
import com.ibm.jpos.services.ibmprinter.PrintNormalData;
import com.ibm.jpos.services.ibmprinter.PrintNormalDataVector;
import com.ibm.jpos.services.ibmprinter.PrintQueueData;
import com.ibm.jpos.services.ibmprinter.PrintQueueElement;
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
import com.ibm.jpos.util.BooleanMonitor;
import com.ibm.jpos.util.ByteBuffer;
import com.ibm.jpos.util.ByteEncoder;
import com.ibm.jpos.util.Debug;
import com.ibm.jpos.util.Tracer;
import com.ibm.poss.PosDef;
import com.ibm.poss.PosException;
import com.ibm.poss.Printer;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * Base POS printer service for 4610 printers attached to a serial line.
 *
 * @see Serial4610DeviceServiceImp
 */
public abstract class Serial4610POSPrinterServiceImp extends Serial4610DeviceServiceImp implements POSPrinterServiceImp,
		PosDef, Printer, POSPrinterConst, PrintBitmapUtilImplementor, PrintQueueManagerCallback {
	/**
	 * Various callback object references.
	 */
	protected EventCallbacks eventCallbacks = null;

	/**
	 * Taken from the callbacks in open and used as the source of every StatusUpdateEvent this
	 * class posts.
	 */
	protected Object eventSource = null;

	/**
	 * Cast from getDeviceServiceState in open; every property read or changed here (line spacing,
	 * map mode, empty and cover flags, line chars lists) lives in this object.
	 */
	protected POSPrinterServiceState serviceState = null;

	/**
	 * Built in open with this object as its implementor; it validates bitmaps for printBitmap and
	 * setBitmap, downloads bitmaps and messages, and its bitmapIndex is reset by clearBitmaps.
	 */
	protected PrintBitmapUtil printBitmapUtil = null;

	/**
	 * When false, chase(int) returns without asking the device, so no process method waits for
	 * output to finish; directIO command 6 changes it and open sets it back to true.
	 */
	protected boolean useChase = true;

	protected boolean keepInRawMode = false;

	/**
	 * True while the last status query saw a slip in the slip station; slip printing refuses to
	 * run while it is false, beginInsertion waits for it to become true and beginRemoval waits for
	 * it to become false.
	 */
	protected BooleanMonitor documentInserted = null;

	/**
	 * Mirrors the registered bit of the slip status; processEndInsertion sends its command only
	 * while this is false and processBeginRemoval sends its command only while it is true.
	 */
	protected BooleanMonitor documentRegistered = null;

	/**
	 * Cleared by chase(int) before asking the device to chase and set by the listener's
	 * chase-complete callback; error and cover-open callbacks and clearOutput call forceTimeout on
	 * it so that a pending chase stops waiting.
	 */
	protected BooleanMonitor chaseCompleted = null;

	/**
	 * Obtained from the device abstraction in claim; status events are posted to it and
	 * clearOutput drops its queued error events.
	 */
	protected EventQueueManager eventQueueManager = null;

	/**
	 * Created in claim; every public print call posts an element here, the manager calls the
	 * matching process method back, and its posting rotation is what the argument checks compare
	 * against.
	 */
	protected PrintQueueManager printQueueManager = null;

	/**
	 * Five slots indexed directly by station constant, so the largest of the three station
	 * constants is a valid index; only the journal, receipt and slip slots are filled, in claim.
	 */
	private PrintingMode[] printingModes = null;

	/**
	 * The station code last passed to checkStations or selectStations; chase,
	 * checkPrinterErrorCause and queryPrinterStatus read it to decide which paper and slip
	 * conditions count as errors.
	 */
	protected int selectedStations = PTR_S_RECEIPT;

	/**
	 * Zero means no error; the listener's error callback sets it to the device's cause,
	 * queryPrinterStatus sets 1, 16 or 32 from the status bits, checkPrinterErrorCause maps it to
	 * an exception, and clearPrinterError resets it to zero.
	 */
	protected int printerErrorCause = 0;

	/**
	 * Fetched once in the constructor; its IO semaphore is the lock every process method holds, so
	 * queued work, open, claim and error recovery never interleave their writes.
	 */
	protected Serial4610Device serial4610Device = null;

	/**
	 * Set true only by queryPrinterStatus when bit 0x80 of status byte 2 is on; clearBitmaps
	 * clears it before writing its command and then waits for it.
	 */
	private BooleanMonitor commandComplete = new BooleanMonitor(false);

	/**
	 * Set on every status query from bit 0x40 of status byte 1; clearPrinterError and
	 * checkPrinterErrorCause clear it, write their recovery command and wait for the next status
	 * to set it again.
	 */
	private BooleanMonitor bufferEmpty = new BooleanMonitor(false);

	/**
	 * Every unit conversion in this class goes through microns: a value is first turned into
	 * microns in its source mode and then into the target mode, using the station's dots per inch
	 * and microns per step.
	 */
	MapModeCalculator mapModeCalc = new MapModeCalculator();

	private static final boolean debug = true;

	/**
	 * One listener instance is registered for all three device callback kinds in the constructor
	 * and removed again in deleteImp.
	 */
	POSPrinterListener printerListener = new POSPrinterListener();

	protected static Debug debugPrintBitmap = new Debug(false);

	private static final String className = "Serial4610POSPrinterServiceImp";

	/**
	 * Registers the shared listener for chase-complete, printer-error and status-change callbacks;
	 * a TooManyListenersException from any of the three registrations is rethrown as
	 * JPOS_E_FAILURE with the cause attached.
	 */
	protected Serial4610POSPrinterServiceImp(DeviceServiceAbstraction da) throws JposException {
		super(da);

		Tracer.trace(4, className, "Constructor", "Entry");

		serial4610Device = getSerial4610Device();

		try {
			serial4610Device.addSerial4610PrnChaseCompleteListener(printerListener);
			serial4610Device.addSerial4610PrnPrinterErrorListener(printerListener);
			serial4610Device.addSerial4610PrnStatusChangeListener(printerListener);
		} catch (TooManyListenersException e) {
			throw new JposException(JPOS_E_FAILURE, "Internal error: caught TooManyListenersException", e);
		}

		Tracer.trace(4, className, "Constructor", "Exit");
	}

	/**
	 * The superclass cleanup runs first, then the three listener registrations made in the
	 * constructor are removed.
	 */
	public synchronized void deleteImp() throws JposException {
		super.deleteImp();

		Tracer.trace(4, className, "deleteImp()", "Entry");

		serial4610Device.removeSerial4610PrnChaseCompleteListener();
		serial4610Device.removeSerial4610PrnPrinterErrorListener();
		serial4610Device.removeSerial4610PrnStatusChangeListener();

		Tracer.trace(4, className, "deleteImp()", "Exit");
	}

	/**
	 * Called to open the service.
	 */
	public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {
		Tracer.trace(4, className, "open(" + logicalName + ")", "Entry");

		super.open(logicalName, eventCallbacks);

		// Runs under the device IO semaphore, the lock the process methods hold, so the monitors
		// and bitmap utility are replaced as one step with respect to printer I/O; each open
		// creates new monitor objects, so nothing set during an earlier session carries over.
		synchronized (serial4610Device.getIOSemaphore()) {
			this.eventCallbacks = eventCallbacks;
			eventSource = this.eventCallbacks.getEventSource();
			serviceState = (POSPrinterServiceState) getDeviceServiceState();
			printBitmapUtil = new PrintBitmapUtil(getDeviceServiceAbstraction(), this);
			useChase = true;
			keepInRawMode = false;
			documentInserted = new BooleanMonitor(false);
			documentRegistered = new BooleanMonitor(false);
			chaseCompleted = new BooleanMonitor(false);

			// setupCodePages needs serviceState from the lines above; processDynamicCapabilities
			// is empty here and runs last so an override sees the character set and line chars
			// lists already built.
			setupCodePages();
			processDynamicCapabilities();
			Tracer.trace(4, className, "open()", "Exit");
		}
	}

	/**
	 * Called to claim exclusive use.
	 */
	public void claim(int timeout) throws JposException {
		Tracer.trace(4, className, "claim(" + timeout + ")", "Entry");

		// The superclass claim runs inside the semaphore, and the queue manager and printing modes
		// built after it are what setDeviceEnabled, clearOutput and every public print call use.
		synchronized (serial4610Device.getIOSemaphore()) {
			super.claim(timeout);

			eventQueueManager = getDeviceServiceAbstraction().getEventQueueManager();

			// The queue manager gets the shared service state and event queue, and this object as
			// its callback target for the process methods.
			printQueueManager = new PrintQueueManager(serviceState, eventQueueManager, eventCallbacks.getEventSource(),
					this);
			// Size five so that the journal, receipt and slip constants can be used directly as
			// indexes; any other station index gives a null entry.
			printingModes = new PrintingMode[5];
			printingModes[PTR_S_JOURNAL] = new PrintingMode(PTR_S_JOURNAL);
			printingModes[PTR_S_RECEIPT] = new PrintingMode(PTR_S_RECEIPT);
			printingModes[PTR_S_SLIP] = new PrintingMode(PTR_S_SLIP);

			Tracer.trace(4, className, "claim()", "Exit");
		}
	}

	/**
	 * Called on setDeviceEnabled(true).
	 */
	public void setDeviceEnabled(boolean enabled) throws JposException {
		Tracer.trace(4, className, "setDeviceEnabled(" + enabled + ")", "Entry");

		super.setDeviceEnabled(enabled);

		// Enabling resets the selection to receipt and the error cause to zero before the printer
		// is queried, so stale values from an earlier session do not affect the first status
		// check.
		if (enabled) {
			selectedStations = PTR_S_RECEIPT; //default selected station to receipt
			printerErrorCause = 0;

			// Marking the slip empty before the query means an inserted slip is seen as a change:
			// queryPrinterStatus then sets SlpEmpty false, sets side 1 and posts
			// PTR_SUE_SLP_PAPEROK; passing true also makes it check the receipt sensor.
			serviceState.setSlpEmpty(true);
			queryPrinterStatus(true);

			// The character set change is posted to the queue, so it is applied by
			// processSetCharacterSet in order with other queued work.
			setCharacterSet(serviceState.getCharacterSet());

			// Each setter is given the value already stored, so setStationLineSpacing sees no
			// change and writes nothing; the setPosNlineFeed call that follows is what sends the
			// current feed, and for the journal that call writes nothing.
			setJrnLineSpacing(serviceState.getJrnLineSpacing());
			getPrintingMode(PTR_S_JOURNAL).setPosNlineFeed(calculatePosNlineFeedSJ());

			setRecLineSpacing(serviceState.getRecLineSpacing());
			getPrintingMode(PTR_S_RECEIPT).setPosNlineFeed(calculatePosNlineFeedCR());

			setSlpLineSpacing(serviceState.getSlpLineSpacing());
			getPrintingMode(PTR_S_SLIP).setPosNlineFeed(calculatePosNlineFeedDI());
		}

		// Runs on both enable and disable, emptying the queue and releasing any thread waiting on
		// the three monitors.
		clearOutput();
		Tracer.trace(4, className, "setDeviceEnabled()", "Exit");
	}

	/**
	 * Sets the character set from the printer's default code page and builds
	 * the line chars lists for each station.
	 */
	private void setupCodePages() throws JposException {
		// Both start at -1 so the failure message names -1 if the printer's default code page
		// cannot be read.
		int codePage = -1;
		int characterSet = -1;

		try {
			codePage = serial4610Device.getDefaultCodePage();
			characterSet = ByteEncoder.getCharacterSet(codePage);

			boolean found = false;

			// The printer's character set is appended to the comma-separated list only when no
			// token matches it exactly; for example, with list "437,850" and set 858 the list
			// becomes "437,850,858", and a set already listed leaves it unchanged.
			StringTokenizer st = new StringTokenizer(serviceState.getCharacterSetList(), ",");
			while (st.hasMoreElements()) {
				String charSet = st.nextToken();
				if (charSet.equals(Integer.toString(characterSet)))
					found = true;
			}

			if (found != true) {
				serviceState.setCharacterSetList(serviceState.getCharacterSetList() + "," + characterSet);
			}

			serviceState.setCharacterSet(characterSet);
			serviceState.setCapCharacterSet(ByteEncoder.getCapCharacterSet(characterSet));

			// Build a list of line chars for the three peripherals
			int fontCount;
			// Builds one comma-separated list of lineChars per station in font array order; two
			// receipt fonts of 42 and 56 characters give "42,56", and fonts for other station
			// codes are ignored.
			PrinterFont[] fonts = getPrinterFonts();
			int minLineCharsSj = 1000;
			int minLineCharsCr = 1000;
			int minLineCharsDi = 1000;
			String lineCharsSj = "";
			String lineCharsCr = "";
			String lineCharsDi = "";

			for (fontCount = 0; fontCount < fonts.length; fontCount++) {
				switch (fonts[fontCount].station) {
				case PTR_S_JOURNAL:
					if (lineCharsSj.length() > 0)
						lineCharsSj = lineCharsSj + ",";
					lineCharsSj = lineCharsSj + fonts[fontCount].lineChars;
					if (fonts[fontCount].lineChars < minLineCharsSj)
						minLineCharsSj = fonts[fontCount].lineChars;
					break;
				case PTR_S_RECEIPT:
					if (lineCharsCr.length() > 0)
						lineCharsCr = lineCharsCr + ",";
					lineCharsCr = lineCharsCr + fonts[fontCount].lineChars;
					if (fonts[fontCount].lineChars < minLineCharsCr)
						minLineCharsCr = fonts[fontCount].lineChars;
					break;
				case PTR_S_SLIP:
					if (lineCharsDi.length() > 0)
						lineCharsDi = lineCharsDi + ",";
					lineCharsDi = lineCharsDi + fonts[fontCount].lineChars;
					if (fonts[fontCount].lineChars < minLineCharsDi)
						minLineCharsDi = fonts[fontCount].lineChars;
					break;
				default:
					break;
				}
			}

			// Lists are stored only for stations whose capability is present, so an absent station
			// keeps whatever list it already had.
			if (serviceState.getCapSlpPresent())
				serviceState.setSlpLineCharsList(lineCharsDi);

			if (serviceState.getCapRecPresent())
				serviceState.setRecLineCharsList(lineCharsCr);

			if (serviceState.getCapJrnPresent())
				serviceState.setJrnLineCharsList(lineCharsSj);
		} catch (UnsupportedEncodingException e) {
			throw new JposException(JPOS_E_FAILURE, "JPOS_E_FAILURE: Unsupported code page: " + codePage);
		}
	}

	/**
	 * Posts BeginInsertionData to the PrintQueueManager.
	 */
	public void beginInsertion(int timeout) throws JposException {
		Tracer.trace(4, className, "beginInsertion(" + timeout + ")", "Entry");

		printQueueManager.post(new BeginInsertionData(timeout));
		Tracer.trace(4, className, "beginInsertion()", "Exit");
	}

	/**
	 * Called by PrintQueueManager to process a BeginInsertionData.
	 */
	public void processBeginInsertion(BeginInsertionData data) throws JposException {
		Tracer.trace(4, className, "processBeginInsertion()", "Entry");
		// A zero timeout skips waiting altogether; otherwise the queue thread blocks here until a
		// status query reports a slip or the timeout ends, and a later endInsertion fails with
		// PTR_EPTR_SLP_EMPTY if no slip arrived.
		synchronized (serial4610Device.getIOSemaphore()) {
			// Wait the required amount of time for documentInserted to become true.
			if (data.getTimeout() != 0)
				documentInserted.waitForTrue(data.getTimeout());

			Tracer.trace(4, className, "processBeginInsertion()", "Exit");
		}
	}

	/**
	 * Posts BeginRemovalData to the PrintQueueManager.
	 */
	public void beginRemoval(int timeout) throws JposException {
		Tracer.trace(4, className, "beginRemoval(" + timeout + ")", "Entry");

		printQueueManager.post(new BeginRemovalData(timeout));
		Tracer.trace(4, className, "beginRemoval()", "Exit");
	}

	/**
	 * Called by PrintQueueManager to process a BeginRemovalData.
	 */
	public void processBeginRemoval(BeginRemovalData data) throws JposException {
		Tracer.trace(4, className, "processBeginRemoval()", "Entry");
		synchronized (serial4610Device.getIOSemaphore()) {
			checkStations(PTR_S_SLIP);

			// checkStations for the slip checks only online and cover state; the two-byte command,
			// the same one processCutPaper writes, is sent to the slip only while the document is
			// registered.
			if (documentRegistered.isTrue()) {
				selectStations(PTR_S_SLIP);
				serial4610Device.write(new byte[] { 0x1b, 0x6d });
			}

			// The wait ends when a status query reports the slip empty, which sets
			// documentInserted false.
			if (data.getTimeout() != 0)
				documentInserted.waitForFalse(data.getTimeout());

			Tracer.trace(4, className, "processBeginRemoval()", "Exit");
		}
	}

	/**
	 * Called to clear the output.
	 */
	public void clearOutput() throws JposException {
		Tracer.trace(4, className, "clearOutput()", "Entry");

		// The queue is emptied before the monitors are released, so a process method woken by
		// forceTimeout does not find further queued work behind it.
		printQueueManager.clearOutput();

		chaseCompleted.forceTimeout();
		documentInserted.forceTimeout();
		documentRegistered.forceTimeout();
		// setRotation to normal chases first when a station was printing sideways, so pending
		// rotated output is finished before the rotation is reset; the journal's rotation is not
		// reset here.
		getPrintingMode(PTR_S_RECEIPT).setRotation(PTR_RP_NORMAL);
		getPrintingMode(PTR_S_SLIP).setRotation(PTR_RP_NORMAL);
		getPrintingMode(PTR_S_JOURNAL).clearTransaction();
		getPrintingMode(PTR_S_JOURNAL).clearSideways();
		getPrintingMode(PTR_S_RECEIPT).clearTransaction();
		getPrintingMode(PTR_S_RECEIPT).clearSideways();
		getPrintingMode(PTR_S_SLIP).clearTransaction();
		getPrintingMode(PTR_S_SLIP).clearSideways();

		// Error events already queued for the application are dropped along with the output.
		eventQueueManager.removeAllErrorEvent();

		Tracer.trace(4, className, "clearOutput()", "Exit");
	}

	/**
	 * Posts CutPaperData to the PrintQueueManager after
	 *   verifying the receipt rotation.
	 */
	public void cutPaper(int percentage) throws JposException {
		Tracer.trace(4, className, "cutPaper(" + percentage + ")", "Entry");

		// The check uses the rotation as posted to the queue, not the printing mode's current
		// rotation, so a cut posted after a queued rotatePrint to 90 or 180 degrees is refused
		// even before that rotation runs.
		if (printQueueManager.getPostingRotation(PTR_S_RECEIPT) != PTR_RP_NORMAL)
			throw new JposException(JPOS_E_ILLEGAL);
		printQueueManager.post(new CutPaperData(percentage, serviceState.getAsyncMode()));
		Tracer.trace(4, className, "cutPaper()", "Exit");
	}

	/**
	 * Called by PrintQueueManager to process a CutPaperData.
	 *
	 * Note that the following statements are not true, depending on PrintingMode:
	 * (1) All rotation printing has already been completed and the
	 *     receipt station is not rotated.
	 * (2) The slip station is not selected.
	 * (3) The journal has been chased.
	 */
	public void processCutPaper(CutPaperData data) throws JposException {
		Tracer.trace(4, className, "processCutPaper()", "Entry");
		synchronized (serial4610Device.getIOSemaphore()) {
			// Only the receipt is checked; in transaction mode the station is not reselected and
			// the command is written into the open transaction without a chase.
			PrintingMode printingMode = getPrintingMode(PTR_S_RECEIPT);
			checkStations(PTR_S_RECEIPT);

			try {
				if (printingMode.isTransaction() == false)
					selectStations(PTR_S_RECEIPT);

				serial4610Device.write(new byte[] { 0x1b, 0x6d });

				if (printingMode.isTransaction() == false)
					chase();
			} catch (Exception e) {
				// Any failure ends the receipt transaction, so later output on that station is
				// selected and chased again; unlike the other process methods, the printer status
				// is not consulted before rethrowing.
				printingMode.clearTransaction();
				throw createJposException(e);
			}

			Tracer.trace(4, className, "processCutPaper()", "Exit");
		}
	}

	/**
	 * Posts EndInsertionData to the PrintQueueManager.
	 */
	public void endInsertion() throws JposException {
		Tracer.trace(4, className, "endInsertion()", "Entry");

		printQueueManager.post(new EndInsertionData());
		Tracer.trace(4, className, "endInsertion()", "Entry");
	}

	/**
	 * Called by PrintQueueManager to process a EndInsertionData.
	 */
	public void processEndInsertion(EndInsertionData data) throws JposException {
		Tracer.trace(4, className, "processEndInsertion()", "Entry");
		synchronized (serial4610Device.getIOSemaphore()) {
			// Registration needs an inserted slip, so a missing document fails at once with
			// PTR_EPTR_SLP_EMPTY before anything is written.
			if (documentInserted.isFalse())
				throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_SLP_EMPTY);

			checkStations(PTR_S_SLIP);
			selectStations(PTR_S_SLIP);

			// The three-byte command is sent only when the slip is not yet registered, then the
			// queue thread waits up to 3000 ms for a status query to report registration.
			if (documentRegistered.isFalse()) {
				try {
					serial4610Device.write(new byte[] { 0x1b, 0x3c, 0x5 });
					documentRegistered.waitForTrue(3000);
				} catch (JposException e) {
					// checkPrinterErrorCause throws its own, more specific exception when it finds
					// an error; only when it finds none does the plain JPOS_E_FAILURE below reach
					// the caller.
					checkPrinterErrorCause(data);
					throw new JposException(JPOS_E_FAILURE);
				}
			}

			Tracer.trace(4, className, "processEndInsertion()", "Exit");
		}
	}

	/**
	 * Posts EndRemovalData to the PrintQueueManager.
	 */
	public void endRemoval() throws JposException {
		Tracer.trace(4, className, "endRemoval()", "Entry");

		printQueueManager.post(new EndRemovalData());
		Tracer.trace(4, className, "endRemoval()", "Exit");
	}

	/**
	 * Called by PrintQueueManager to process a EndRemovalData.
	 */
	public void processEndRemoval(EndRemovalData data) throws JposException {
		Tracer.trace(4, className, "processEndRemoval()", "Entry");
		synchronized (serial4610Device.getIOSemaphore()) {
			// A slip still present fails with PTR_EPTR_SLP_FORM; otherwise the receipt is
			// reselected, which writes its station setup bytes.
			if (documentInserted.isTrue())
				throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_SLP_FORM);

			selectStations(PTR_S_RECEIPT);
			Tracer.trace(4, className, "processEndRemoval()", "Exit");
		}
	}

	/**
	 * Posts PrintBarCodeData to the PrintQueueManager.
	 */
	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
			int textPosition) throws JposException {
		Tracer.trace(4, className, "PrintBarCode()", "Entry");

		// All checks run at call time, so a bad argument throws to the caller instead of becoming
		// an error event; processPrintBarCode is left to subclasses.
		if (printQueueManager.getPostingRotation(station) != PTR_RP_NORMAL)
			throw new JposException(JPOS_E_ILLEGAL);
		switch (symbology) { // Raise an error if symbology is an unsupported value
		case PTR_BCS_UPCA:
		case PTR_BCS_UPCE:
		case PTR_BCS_JAN8:
		case PTR_BCS_JAN13:
		case PTR_BCS_ITF:
		case PTR_BCS_Codabar:
		case PTR_BCS_Code39:
		case PTR_BCS_Code93:
		case PTR_BCS_Code128:
			break;
		// PDF417 is accepted along with the linear symbologies; any other symbology value is
		// illegal.
		case PTR_BCS_PDF417:
			break;
		default:
			throw new JposException(JPOS_E_ILLEGAL, "Illegal symbology: " + symbology);
		}

		// Only the three named alignment constants are accepted here, while printBitmap also
		// accepts other alignment values.
		switch (alignment) { //Raise an error if alignment is an unsupported value
		case PTR_BC_LEFT:
		case PTR_BC_CENTER:
		case PTR_BC_RIGHT:
			break;
		default:
			throw new JposException(JPOS_E_ILLEGAL, "Illegal alignment: " + alignment);
		}

		switch (textPosition) { //Raise an error if textPosition is an unsupported value
		case PTR_BC_TEXT_BELOW:
		case PTR_BC_TEXT_ABOVE:
		case PTR_BC_TEXT_NONE:
			break;
		default:
			throw new JposException(JPOS_E_ILLEGAL, "Illegal textPosition: " + textPosition);
		}

		printQueueManager.post(new PrintBarCodeData(station, data, symbology, height, width, alignment, textPosition,
				serviceState.getAsyncMode()));
		Tracer.trace(4, className, "PrintBarCode()", "Exit");
	}

	/**
	 * Posts PrintBitmapData to the PrintQueueManager.
	 */
	public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
		Tracer.trace(4,
				className,
				"printBitmap(" + station + ", " + fileName + ", " + width + ", " + alignment + ")",
				"Entry");

		// Rotated output is refused here; sideways bitmaps are not supported by this path.
		if (printQueueManager.getPostingRotation(station) != PTR_RP_NORMAL)
			throw new JposException(JPOS_E_ILLEGAL);

		// The limit comes from RecLineWidth or SlpLineWidth in map mode units; calcStationWidth
		// gives 0 for the journal, so any explicit journal width fails with PTR_EPTR_TOOBIG, and
		// PTR_BM_ASIS skips the check. In dots mode a receipt width of 600 against a line width of
		// 576 is too big.
		int maxWidth = calcStationWidth(station);
		if ((width != PTR_BM_ASIS) && (width > maxWidth))
			throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_TOOBIG);

		//calculate the maximum and requested widths in dots...they are already in map mode units.
		if (serviceState.getMapMode() != PTR_MM_DOTS) {
			maxWidth = convertToDots(maxWidth, station);
			if (width != PTR_BM_ASIS)
				width = convertToDots(width, station);
		}

		PrintBitmapData printBitmapData = new PrintBitmapData(station, fileName, width, alignment, serviceState
				.getAsyncMode(), null);
		// Validation with type 2 happens before posting, so a bad file or size throws to the
		// caller; the same type 2 later makes doPrinting print the bitmap band by band.
		printBitmapUtil.validateBitmap(printBitmapData, 2, maxWidth);
		printQueueManager.post(printBitmapData);
		Tracer.trace(4, className, "printBitmap()", "Exit");
	}

	/**
	 * Called by PrintQueueManager to process a PrintBitmapData.
	 */
	public void processPrintBitmap(PrintBitmapData data) throws JposException {
		Tracer.trace(4, className, "processPrintBitmap()", "Entry");
		synchronized (serial4610Device.getIOSemaphore()) {
			int station = data.getStation();
			PrintingMode printingMode = getPrintingMode(station);
			checkStations(station);
			try {
				// Outside a transaction the station is selected before and chased after the
				// bitmap; inside one both steps are left to the transaction.
				if (printingMode.isTransaction() == false)
					selectStations(station);

				doPrinting(data.getStation(), data.getBitmapStream(), data.getAlignment(), 2);

				if (printingMode.isTransaction() == false)
					chase();
			} catch (Exception e) {
				// A failure ends the station's transaction; checkPrinterErrorCause throws its own
				// exception when the status explains the failure, otherwise the caught exception
				// is wrapped.
				printingMode.clearTransaction();
				checkPrinterErrorCause(data);
				throw createJposException(e);
			}

			Tracer.trace(4, className, "processPrintBitmap()", "Exit");
		}
	}

	/**
	 * Posts PrintNormalData to the PrintQueueManager.
	 */
	public void printNormal(int station, String data) throws JposException {
		Tracer.trace(4, className, "printNormal()", "Entry");

		byte[] compiledData = null;
		// Subclasses must return a Serial4610PrintDataCompiler, or this cast fails.
		Serial4610PrintDataCompiler printDataCompiler = (Serial4610PrintDataCompiler) getPrintDataCompiler();

		//Compile the data, but not if it's in transaction mode--we'll compile
		// when the data is processed by the PrintQueueManager.
		if (getPrintingMode(station).isTransaction() == false) {
			compiledData = printDataCompiler.compile(station, data, printQueueManager.getPostingRotation(station),
					printBitmapUtil, getPrinterFonts());
		}

		// In transaction mode compiledData stays null and the text is compiled when processed; the
		// reversed-lines flag and font are read from the compiler's state after any compile above.
		printQueueManager.post(new Serial4610PrintNormalData(station, data, serviceState.getAsyncMode(),
				printDataCompiler.hasReversedLines(), printQueueManager.getPostingRotation(station), compiledData,
				printDataCompiler.getSelectedPrinterFont()));

		Tracer.trace(4, className, "printNormal()", "Exit");
	}

	/**
	 * Called by the PrintQueueManager to process a part of a
	 * PrintNormalDataVector. The data portions of the data
	 * elements are combined into a StringBuffer until the maximum data size
	 * for a write is reached, then the combined data is compiled and sent to
	 * the printer.
	 */
	public void processPrintNormalDataVector(PrintNormalDataVector vector) throws JposException {
		Tracer.trace(4, className, "processPrintNormalDataVector()", "Entry");
		synchronized (serial4610Device.getIOSemaphore()) {
			Serial4610PrintNormalData data = null;
			// Elements are joined into text batches; a batch is compiled and sent when adding the
			// next element plus a 100-character pad would pass getMaxBytesPerWrite. With a limit
			// of 1000, a batch of 850 and an element of 80 give 1030, so the 850 are sent first.
			StringBuffer myData = new StringBuffer("");
			Serial4610PrintDataCompiler printDataCompiler = (Serial4610PrintDataCompiler) getPrintDataCompiler();

			// Compile a portion of the data in the vector until it has all been compiled.
			for (int i = 0; i < vector.size(); i++) {
				data = (Serial4610PrintNormalData) vector.elementAt(i);

				//  Send the current data if adding the next data would exceed the write limit.  The 100
				// is a pad for data added during compiling.
				if (myData.length() + data.getData().length() + 100 > getMaxBytesPerWrite(data.getStation())) {
					// The flushed batch is compiled with the station and rotation of the element
					// that did not fit; if the first element alone passes the limit, the empty
					// buffer is compiled and processed first.
					byte[] compiledData = printDataCompiler.compile(data.getStation(), myData.toString(), data
							.getRotation(), printBitmapUtil, getPrinterFonts());
					processPrintNormal(new Serial4610PrintNormalData(data.getStation(), "", data.isAsyncMode(), data
							.hasReversedLines(), data.getRotation(), compiledData, data.getPrinterFont()));
					myData = new StringBuffer("");
				}

				// Add the data of the current data element to myData.
				if (myData.length() > 0)
					myData.append("\u001b|N"); //separate sections
				// Elements after the first in a batch are preceded by ESC|N, the JavaPOS
				// normal-print escape, so attributes from one element do not carry into the next.
				myData.append(data.getData());
			}

			// Compile the remaining data in myData.
			byte[] compiledData = printDataCompiler.compile(data.getStation(), myData.toString(), data.getRotation(),
					printBitmapUtil, getPrinterFonts());
			// The vector must not be empty, since the last element supplies the station and
			// rotation here; the call back into processPrintNormal retakes the semaphore this
			// thread already holds, which Java monitors allow.
			processPrintNormal(new Serial4610PrintNormalData(data.getStation(), "", data.isAsyncMode(), data
					.hasReversedLines(), data.getRotation(), compiledData, data.getPrinterFont()));
			Tracer.trace(4, className, "processPrintNormalDataVector()", "Exit");
		}
	}

	/**
	 * Called by PrintQueueManager to process a PrintNormalData.
	 */
	public void processPrintNormal(PrintNormalData data) throws JposException {
		Tracer.trace(4, className, "processPrintNormal()", "Entry");

		synchronized (serial4610Device.getIOSemaphore()) {
			Serial4610PrintNormalData normalData = (Serial4610PrintNormalData) data;
			int station = normalData.getStation();
			PrintingMode printingMode = getPrintingMode(station);

			// The trace prints the text and a byte dump of the compiled data; a flushed batch
			// carries empty text, so only its bytes are shown.
			Tracer.trace(4, className, "processPrintNormal()", "data: \n   " + data.getData() + "\n"
					+ PrintDataCompiler.getByteDump(normalData.getCompiledData()));

			try {
				checkStations(station);

				// Slip output needs an inserted document, checked after the station is checked and
				// before any byte is written.
				if (station == PTR_S_SLIP && documentInserted.isFalse())
					throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_SLP_EMPTY);

				// In transaction mode or while the station is sideways the station is not
				// reselected and no chase follows; that output is chased when the transaction ends
				// or the rotation goes back to normal.
				if (printingMode.isTransaction() == false && printingMode.isSideways() == false)
					selectStations(station);

				Tracer.trace(4, className, "processPrintNormal()", "writing data");
				serial4610Device.write(normalData.getCompiledData());
				Tracer.trace(4, className, "processPrintNormal()", "done writing");

				if (printingMode.isTransaction() == false && printingMode.isSideways() == false) {
					Tracer.trace(4, className, "processPrintNormal()", "waiting on chase");
					chase();
					Tracer.trace(4, className, "processPrintNormal()", "chase complete");
				}
			} catch (Exception e) {
				// A failure while sideways sets the rotation back to normal, which chases the
				// pending rotated output first; transaction and sideways flags are then cleared so
				// later output starts fresh.
				if (printingMode.isSideways())
					printingMode.setRotation(PTR_RP_NORMAL);

				printingMode.clearTransaction();
				printingMode.clearSideways();
				checkPrinterErrorCause(data);
				throw createJposException(e);
			}

			Tracer.trace(4, className, "processPrintNormal()", "Exit");
		}
	}

	/**
	 * Posts PrintImmedidateData to the PrintQueueManager.
	 */
	public void printImmediate(int station, String data) throws JposException {
		Tracer.trace(4, className, "printImmediate()", "Entry");

		int staRot;

		// Keep PTR_RP_ROTATE180 if that is the posting rotation; anything else is
		// compiled as PTR_RP_NORMAL.
		if (printQueueManager.getPostingRotation(station) == PTR_RP_ROTATE180)
			staRot = PTR_RP_ROTATE180;
		else
			staRot = PTR_RP_NORMAL;

		// We don't prevent printing when the station is in transaction mode, so we
		//  compile it right away.
		Serial4610PrintDataCompiler printDataCompiler = (Serial4610PrintDataCompiler) getPrintDataCompiler();
		// Immediate output ignores transaction mode, so it is compiled now with the chosen
		// rotation instead of at processing time.
		byte[] compiledData = printDataCompiler.compile(station, data, staRot, printBitmapUtil, getPrinterFonts());
		printQueueManager.post(new Serial4610PrintImmediateData(station, data, serviceState.getAsyncMode(),
				compiledData, printDataCompiler.getSelectedPrinterFont()));
		Tracer.trace(4, className, "printImmediate()", "Exit");
	}

	/**
	 * Called by PrintQueueManager to process a PrintImmedidateData.
	 */
	public void processPrintImmediate(PrintImmediateData data) throws JposException {
		Tracer.trace(4, className, "processPrintImmediate()", "Entry");

		synchronized (serial4610Device.getIOSemaphore()) {
			Serial4610PrintImmediateData immediateData = (Serial4610PrintImmediateData) data;

			try {
				// Unlike processPrintNormal, the station is always selected and chased, even when
				// it is in a transaction.
				checkStations(data.getStation());
				if (data.getStation() == PTR_S_SLIP && documentInserted.is(false))
					throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_SLP_EMPTY);

				selectStations(data.getStation());
				serial4610Device.write(immediateData.getCompiledData());
				chase();
			} catch (Exception e) {
				checkPrinterErrorCause(data);
				throw createJposException(e);
			}

			Tracer.trace(4, className, "processPrintImmediate()", "Exit");
		}
	}

	/**
	 * Posts PrintTwoNormalData PrintQueueManager.
	 */
	public void printTwoNormal(int stations, String data1, String data2) throws JposException {
		Tracer.trace(4, className, "printTwoNormal()", "Entry");

		// An empty second string means data1 is printed on both stations.
		if (data2.length() == 0)
			data2 = data1;
		// The old codes 3, 5 and 6 give data1 to the station named first (journal, journal,
		// receipt); the cases below print data1 on the other one, as the 3277x codes want.
		if (stations == PTR_S_JOURNAL_RECEIPT || stations == PTR_S_JOURNAL_SLIP || stations == PTR_S_RECEIPT_SLIP) {
			// After this swap data1 goes to station1 and data2 to station2; for
			// PTR_S_JOURNAL_RECEIPT with "A" and "B", receipt gets "B" and the journal, named
			// first in the code, gets "A".
			String data = data1;
			data1 = data2;
			data2 = data;
		}

		int station1 = 0;
		int station2 = 0;
		byte[] compiledData1;
		byte[] compiledData2;
		PrinterFont printerFont1;
		PrinterFont printerFont2;
		Serial4610PrintDataCompiler printDataCompiler = (Serial4610PrintDataCompiler) getPrintDataCompiler();
		// Each pair needs its concurrency capability; both halves are compiled at normal rotation
		// whatever the posting rotation, and the font is read right after each compile because the
		// compiler reports only the last selected font.
		switch (stations) {
		case PTR_S_JOURNAL_RECEIPT:
		case PTR_TWO_RECEIPT_JOURNAL:
			if (serviceState.getCapConcurrentJrnRec() == false)
				throw new JposException(JPOS_E_ILLEGAL);
			station1 = PTR_S_RECEIPT;
			station2 = PTR_S_JOURNAL;
			compiledData1 = printDataCompiler.compile(station1, data1, PTR_RP_NORMAL, printBitmapUtil,
					getPrinterFonts());
			printerFont1 = printDataCompiler.getSelectedPrinterFont();
			compiledData2 = printDataCompiler.compile(station2, data2, PTR_RP_NORMAL, printBitmapUtil,
					getPrinterFonts());
			printerFont2 = printDataCompiler.getSelectedPrinterFont();
			break;

		case PTR_S_JOURNAL_SLIP:
		case PTR_TWO_SLIP_JOURNAL:
			if (serviceState.getCapConcurrentJrnSlp() == false)
				throw new JposException(JPOS_E_ILLEGAL);
			station1 = PTR_S_SLIP;
			station2 = PTR_S_JOURNAL;
			compiledData1 = printDataCompiler.compile(station1, data1, PTR_RP_NORMAL, printBitmapUtil,
					getPrinterFonts());
			printerFont1 = printDataCompiler.getSelectedPrinterFont();
			compiledData2 = printDataCompiler.compile(station2, data2, PTR_RP_NORMAL, printBitmapUtil,
					getPrinterFonts());
			printerFont2 = printDataCompiler.getSelectedPrinterFont();
			break;

		case PTR_S_RECEIPT_SLIP:
		case PTR_TWO_SLIP_RECEIPT:
			if (serviceState.getCapConcurrentRecSlp() == false) {
				throw new JposException(JPOS_E_ILLEGAL);
			}
			station1 = PTR_S_SLIP;
			station2 = PTR_S_RECEIPT;
			compiledData1 = printDataCompiler.compile(station1, data1, PTR_RP_NORMAL, printBitmapUtil,
					getPrinterFonts());
			printerFont1 = printDataCompiler.getSelectedPrinterFont();
			compiledData2 = printDataCompiler.compile(station2, data2, PTR_RP_NORMAL, printBitmapUtil,
					getPrinterFonts());
			printerFont2 = printDataCompiler.getSelectedPrinterFont();
			break;
		default:
			// Any code outside the six two-station codes is refused before anything is posted.
			throw new JposException(JPOS_E_ILLEGAL);
		}

		printQueueManager.post(new Serial4610PrintTwoNormalData(stations, data1, data2, serviceState.getAsyncMode(),
				station1, station2, compiledData1, compiledData2, printerFont1, printerFont2));
		Tracer.trace(4, className, "printTwoNormal()", "Exit");
	}

	/**
	 * Called by PrintQueueManager to process a PrintTwoNormalData.
	 *
	 * The two normal data elements are processed serially.
	 *
	 */
	public void processPrintTwoNormal(PrintTwoNormalData data) throws JposException {
		Tracer.trace(4, className, "processPrintTwoNormal()", "Entry");
		synchronized (serial4610Device.getIOSemaphore()) {
			Serial4610PrintTwoNormalData twoNormalData = (Serial4610PrintTwoNormalData) data;
			int stations = data.getStations();
			PrintingMode printingMode1 = getPrintingMode(twoNormalData.getStation1());
			PrintingMode printingMode2 = getPrintingMode(twoNormalData.getStation2());

			// checkStations gets the pair code, so the paper checks cover both stations;
			// selectStations below then overwrites selectedStations with each single station in
			// turn.
			checkStations(stations);

			// Two-station output is refused while either station is in a transaction or sideways,
			// since it always selects and chases each station.
			if (printingMode1.isTransaction() || printingMode1.isSideways() || printingMode2.isTransaction()
					|| printingMode2.isSideways())
				throw new JposException(JPOS_E_ILLEGAL);

			try {
				// Any pair that includes the slip needs an inserted document before either half is
				// written.
				if ((stations == PTR_TWO_SLIP_JOURNAL || stations == PTR_S_JOURNAL_SLIP || stations == PTR_TWO_SLIP_RECEIPT || stations == PTR_S_RECEIPT_SLIP)
						&& documentInserted.isFalse())
					throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_SLP_EMPTY);

				// The halves are printed one after the other: station1 is written and chased to
				// completion before station2 is selected.
				selectStations(twoNormalData.getStation1());
				serial4610Device.write(twoNormalData.getCompiledData1());
				chase();

				selectStations(twoNormalData.getStation2());
				serial4610Device.write(twoNormalData.getCompiledData2());
				chase();
			} catch (Exception e) {
				checkPrinterErrorCause(data);
				throw createJposException(e);
			}

			Tracer.trace(4, className, "processPrintTwoNormal()", "Exit");
		}
	}

	/**
	 * Posts RotatePrintData to the PrintQueueManager.
	 */
	public void rotatePrint(int station, int rotation) throws JposException {
		Tracer.trace(4, className, "rotatePrint(" + station + ", " + rotation + ")", "Entry");

		// No argument checks here; an unknown rotation is rejected when processRotatePrint calls
		// setRotation.
		printQueueManager.post(new RotatePrintData(station, rotation, serviceState.getAsyncMode()));
		Tracer.trace(4, className, "rotatePrint()", "Exit");
	}

	/**
	 * Called by PrintQueueManager to process a RotatePrintData.
	 */
	public void processRotatePrint(RotatePrintData data) throws JposException {
		Tracer.trace(4, className, "processRotatePrintData("
				+ data.getStation()
				+ data.getRotation()
				+ ")", "Entry");
		synchronized (serial4610Device.getIOSemaphore()) {
			int station = data.getStation();
			PrintingMode printingMode = getPrintingMode(station);
			int oldRotation = printingMode.getRotation();
			int newRotation = data.getRotation();

			try {
				// Going back to normal or 180 from a sideways rotation first chases the rotated
				// output, unless the station is in a transaction.
				switch (newRotation) {
				case PTR_RP_NORMAL:
				case PTR_RP_ROTATE180:
					switch (oldRotation) {
					case PTR_RP_RIGHT90:
					case PTR_RP_LEFT90:
						if (printingMode.isTransaction() == false)
							chase();
						break;
					}
					break;
				// For 90-degree rotations the rotation is stored before the station is selected,
				// so a slip is selected with the sideways station code and, in dots mode, a
				// doubled line feed.
				case PTR_RP_RIGHT90:
				case PTR_RP_LEFT90:
					printingMode.setRotation(newRotation);
					selectStations(station);
					break;
				}

				// Applies the new rotation; for a 90-degree target already set just above,
				// setRotation finds no case for the unchanged rotation and does nothing.
				printingMode.setRotation(newRotation);
			} catch (Exception e) {
				// Any failure leaves the station at normal rotation before the status is checked
				// and the exception rethrown.
				printingMode.setRotation(PTR_RP_NORMAL);
				checkPrinterErrorCause(data);
				throw createJposException(e);
			}

			Tracer.trace(4, className, "processRotatePrintData()", "Exit");
		}
	}

	/**
	 * Posts SetBitmapData to the PrintQueueManager.
	 */
	public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException {
		Tracer.trace(4,
				className,
				"setBitmap(" + bitmapNumber + ", " + station + ", " + fileName + ", " + width + ", " + alignment + ")",
				"Entry");

		//calculate the requested width in dots...it is already in map mode units.
		int maxWidth = calcStationWidth(station);
		// Same width rule as printBitmap, but there is no rotation check and the bitmap itself is
		// validated only when the element is processed.
		if ((width != PTR_BM_ASIS) && (width > maxWidth))
			throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_TOOBIG);

		if ((serviceState.getMapMode() != PTR_MM_DOTS) && (width != PTR_BM_ASIS))
			width = convertToDots(width, station);

		// The width is stored in dots; processSetBitmap recomputes the station limit in dots for
		// validation.
		printQueueManager.post(new SetBitmapData(bitmapNumber, station, fileName, width, alignment, null));
		Tracer.trace(4, className, "setBitmap()", "Exit");
	}

	/**
	 * Called by PrintQueueManager to process a SetBitmapData.
	 *
	 * This uses PrintBitmapUtil to download bitmap information to the printer.
	 */
	public void processSetBitmap(SetBitmapData data) throws JposException {
		Tracer.trace(4, className, "processSetBitmapData()", "Entry");
		synchronized (serial4610Device.getIOSemaphore()) {
			int station = data.getStation();
			// The limit is recomputed at processing time, so a map mode or line width change made
			// after posting is taken into account.
			int maxWidth = calcStationWidth(station);
			if (serviceState.getMapMode() != PTR_MM_DOTS) {
				maxWidth = convertToDots(maxWidth, station);
			}

			// Validation with type 16 runs outside the try block, so its failures reach the caller
			// without a printer status check.
			printBitmapUtil.validateBitmap(data, 16, maxWidth);

			try {
				// An empty file name skips the download and chase but still passes the element to
				// the compiler's updateSetBitmapData.
				if (!"".equals(data.getFileName())) {
					selectStations(station);
					printBitmapUtil.doSetBitmap(data);
					chase();
					try {
						// Pauses 100 ms after the chase; an interrupt only shortens the pause.
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}

				((Serial4610PrintDataCompiler) getPrintDataCompiler()).updateSetBitmapData(data);
			} catch (Exception e) {
				checkPrinterErrorCause(data);
				throw createJposException(e);
			}

			Tracer.trace(4, className, "processSetBitmapData()", "Exit");
		}
	}

	/**
	 * Called directly by the application to set logo data.
	 */
	public void setLogo(int location, String data) throws JposException {
		Tracer.trace(4, className, "setLogo(" + location + ", " + data + ")", "Entry");

		synchronized (serial4610Device.getIOSemaphore()) {
			// Not queued: the logo is stored in the compiler at once, so it affects text compiled
			// from now on; printNormal compiles at posting time outside transactions, so output
			// already posted keeps the earlier logo.
			getPrintDataCompiler().setLogo(location, data);
			Tracer.trace(4, className, "setLogo(" + location + ", " + data + ")", "Exit");
		}
	}

	/**
	 * Called by PrintQueueManager to process a SetLogoData.
	 *
	 * Currently, this method does nothing, because setLogo just modifies information in
	 * PrintDataCompiler that will be used the next time data is compiled--there is no
	 * direct interaction with the printer.
	 *
	 */
	public void processSetLogo(
		SetLogoData data) {
	}

	/**
	 * Posts the request with the current async flag; the control value is checked only when
	 * processed, where values other than PTR_TP_TRANSACTION and PTR_TP_NORMAL do nothing.
	 */
	public void transactionPrint(
		int station,
		int control) throws JposException {
		printQueueManager.post(new TransactionPrintData(station, control, serviceState.getAsyncMode()));
	}

	/**
	 * Called by PrintQueueManager to process a TransactionPrintData.
	 */
	public void processTransactionPrint(TransactionPrintData data) throws JposException {
		Tracer.trace(4, className, "processTransactionPrint()", "Entry");
		synchronized (serial4610Device.getIOSemaphore()) {
			int station = data.getStation();
			PrintingMode printingMode = getPrintingMode(station);

			try {
				switch (data.getControl()) {
				// Starting a transaction checks and selects the station; beginTransaction selects
				// it again and then sets the flag that stops later output from being reselected or
				// chased.
				case PTR_TP_TRANSACTION:
					checkStations(station);
					selectStations(station);
					printingMode.beginTransaction();
					break;
				// endTransaction chases while the transaction flag is still set, so chase(int)
				// skips it when this station is the selected one; this second chase, run after the
				// flag is cleared, is the one that waits for the output buffered during the
				// transaction.
				case PTR_TP_NORMAL:
					printingMode.endTransaction();
					chase();
					break;
				}
			} catch (Exception e) {
				checkPrinterErrorCause(data);
				throw createJposException(e);
			}

			Tracer.trace(4, className, "processTransactionPrint()", "Exit");
		}
	}

	/**
	 * Only posts the request; the station and text are checked when the queue manager processes
	 * it.
	 */
	public void validateData(int station, String data) throws JposException {
		Tracer.trace(4, className, "validateData(" + station + ", " + data + ")", "Entry");

		printQueueManager.post(new ValidateDataData(station, data));
		Tracer.trace(4, className, "validateData()", "Exit");
	}

	/**
	 * Called by PrintQueueManager to process a ValidateDataData.
	 *
	 * This method causes the data to be validated by PrintDataCompiler.
	 * An illegal station raises a JPOS_E_ILLEGAL error.
	 */
	public void processValidateData(ValidateDataData data) throws JposException {
		Tracer.trace(4, className, "processValidateData()", "Entry");

		int station = data.getStation();
		String stringData = data.getData();
		// Only the three single stations are valid; the compiler validates the text against the
		// rotation now posted for that station, and nothing is written to the printer.
		switch (station) {
		case PTR_S_JOURNAL:
		case PTR_S_RECEIPT:
		case PTR_S_SLIP:
			((Serial4610PrintDataCompiler) getPrintDataCompiler()).validate(station, stringData, printQueueManager
					.getPostingRotation(station), printBitmapUtil, getPrinterFonts());
			Tracer.trace(4, className, "processValidateData()", "Exit");
			break;

		default:
			throw new JposException(JPOS_E_ILLEGAL, "JPOS_E_ILLEGAL: Illegal station: " + station);
		}

	}

	/**
	 * Posts DirectIOData to the PrintQueueManager.
	 */
	public void directIO(int command, int[] data, Object object) throws JposException {
		Tracer.trace(4, className, "directIO(" + command + ")", "Entry");
		// The state check runs here, when posting, and again when the command is processed.
		serviceState.isOpenClaimEnable();

		printQueueManager.post(new DirectIOData(command, data, object));
		Tracer.trace(4, className, "directIO()", "Exit");
	}

	/**
	 * Called by PrintQueueManager to process a DirectIOData. Most of the
	 *  processing is done by calls to other methods, some of which are
	 *  abstract and implemented in the language-specific subclasses.
	 */
	public void processDirectIO(DirectIOData data) throws JposException {
		Tracer.trace(4, className, "processDirectIO()", "Entry");

		synchronized (serial4610Device.getIOSemaphore()) {
			int command = data.getCommand();
			int[] data1 = data.getData();
			Object object = data.getObject();

			serviceState.isOpenClaimEnable();

			// Commands 0 to 7 and 20 to 22 are dispatched; 1 to 4 read data[0], so they need a
			// non-empty array, and 20, 21 and 22 are rejected with JPOS_E_ILLEGAL unless a
			// subclass overrides their methods; any other number is illegal.
			switch (command) {
			case 0:
				doDirectIOFlipCheck();
				break;

			case 1:
				doDirectIODownloadBitmap(data1[0], (DirectIOBitmapInfo) object);
				break;

			case 2:
				doDirectIOPrintDownloadedBitmap(data1[0], (DirectIOBitmapInfo) object);
				break;

			case 3:
				doDirectIODownloadMessage(data1[0], (String) object);
				break;

			case 4:
				doDirectIOPrintDownloadedMessage(data1[0]);
				break;

			case 5:
				doDirectIOResetPrinter();
				break;

			// The object is cast to Boolean and unboxed for the chase mode.
			case 6:
				doDirectIOSetChaseMode((Boolean) object);
				break;

			// Only this command checks its arguments: a null array or null object is refused as
			// illegal instead of failing on access.
			case 7:
				if ((data1 != null) && (object != null))
					doDirectIOPrintUnvalidated(data1[0], (String) object);
				else
					throw new JposException(JPOS_E_ILLEGAL);

				break;

			case 20:
				doDirectIOSetStamp((String) object);
				break;

			case 21:
				doReadMCT(data1);
				break;

			case 22:
				doDirectIOGetFontInfo((PrintGetDirectIOFontInfo) object);
				break;

			default:
				throw new JposException(JPOS_E_ILLEGAL);
			}

			Tracer.trace(4, className, "processDirectIO()", "Exit");
		}
	}

	/**
	 * Returns the current station; always -1 here.
	 */
	public int getCurrentStation() throws PosException {
		Tracer.trace(4, className, "getCurrentStation()", "Entry");

		int station = -1;

		Tracer.trace(4, className, "getCurrentStation() = " + station, "Exit");
		return station;
	}

	/**
	 * Called at the end of open, under the IO semaphore and after the code pages are set up; empty
	 * here.
	 */
	protected void processDynamicCapabilities() throws JposException {
	} //Subclasses should override

	//These are the abstract direct IO methods that are implemented in the language-specific subclasses
	abstract void doDirectIOFlipCheck() throws JposException;

	abstract void doDirectIOPrintDownloadedBitmap(int id, DirectIOBitmapInfo bitmapInfo) throws JposException;

	abstract void doDirectIOPrintDownloadedMessage(int index) throws JposException;

	/**
	 * Runs inside processDirectIO, so it calls processSetBitmap directly rather than posting; the
	 * bitmap is validated with type 2 here and again with type 16 inside processSetBitmap.
	 */
	void doDirectIODownloadBitmap(int id, DirectIOBitmapInfo bitmapInfo) throws JposException {
		Tracer.trace(4, className, "doDirectIODownloadBitmap(" + id + ")", "Entry");

		// An id of 0 or above 40 is refused before any width conversion.
		if (id == 0 || id > 40) {
			throw new JposException(JPOS_E_ILLEGAL);
		}

		int station = bitmapInfo.station;
		int width = bitmapInfo.width;

		int maxWidth = calcStationWidth(station);
		if ((width != PTR_BM_ASIS) && (width > maxWidth)) {
			throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_TOOBIG);
		}

		//calculate the maximum and requested widths in dots...they are already in map mode units.
		if (serviceState.getMapMode() != PTR_MM_DOTS) {
			maxWidth = convertToDots(maxWidth, station);
			if (width != PTR_BM_ASIS) {
				width = convertToDots(width, station);
			}
		}

		// The width check and dot conversion follow printBitmap; the id is used as the bitmap
		// number of the SetBitmapData.
		SetBitmapData setBitmapData = new SetBitmapData(id, bitmapInfo.station, bitmapInfo.fileName, width,
				bitmapInfo.alignment, null);
		printBitmapUtil.validateBitmap(setBitmapData, 2, maxWidth);

		processSetBitmap(setBitmapData);
		Tracer.trace(4, className, "doDirectIODownloadBitmap()", "Exit");
	}

	/**
	 * Called from processDirectIO, so it already holds the IO semaphore; an id of 0 or above 25 is
	 * refused before the message is passed to the bitmap utility.
	 */
	void doDirectIODownloadMessage(int id, String message) throws JposException {
		Tracer.trace(4, className, "doDirectIODownloadMessage(" + id + ", " + message + ")", "Entry");

		if (id == 0 || id > 25) {
			throw new JposException(JPOS_E_ILLEGAL);
		}

		printBitmapUtil.doSetLogo(id, message);

		Tracer.trace(4, className, "doDirectIODownloadMessage()", "Exit");
	}

	/**
	 * Writes a three-byte command with no chase and no wait for status.
	 */
	void doDirectIOResetPrinter() throws JposException {
		Tracer.trace(4, className, "doDirectIOResetPrinter()", "Entry");

		serial4610Device.write(new byte[] { 16, 5, 64 });

		Tracer.trace(4, className, "doDirectIOResetPrinter()", "Exit");
	}

	/**
	 * Takes effect for every later chase(int) call until changed again or the service is reopened.
	 */
	void doDirectIOSetChaseMode(boolean chaseMode) {
		Tracer.trace(4, className, "doDirectIOSetChaseMode(" + chaseMode + ")", "Entry");

		this.useChase = chaseMode;

		Tracer.trace(4, className, "doDirectIOSetChaseMode()", "Exit");
	}

	/**
	 * Command 20 reaches this method, which refuses every stamp in this class.
	 */
	void doDirectIOSetStamp(String stampString) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Writes the data to the given station without compiling it.
	 */
	void doDirectIOPrintUnvalidated(int stations, String unvalidatedData) throws JposException {
		// getBytes() uses the platform default charset rather than the printer code page, and
		// nothing is compiled; the bytes are written without a chase, and any failure, including
		// an unknown station code from selectStations, is rethrown as JPOS_E_FAILURE.
		Tracer.trace(4, className, "doDirectIOPrintUnvalidated(" + stations + ")", "Entry");

		try {
			byte[] data = unvalidatedData.getBytes();
			selectStations(stations);
			serial4610Device.write(data);
		} catch (Exception e) {
			throw new JposException(JPOS_E_FAILURE, e.getMessage(), e);
		}
		Tracer.trace(4, className, "doDirectIOPrintUnvalidated()", "Exit");
	}

	/**
	 * Command 21 reaches this method, which refuses in this class.
	 */
	void doReadMCT(int[] data) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Command 22 reaches this method, which refuses in this class.
	 */
	void doDirectIOGetFontInfo(PrintGetDirectIOFontInfo fontInfo) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public abstract void checkMode(int station, int mode) throws JposException;

	/**
	 * Waits up to 3000 ms for an empty buffer, clears commandComplete, sends the clear command and
	 * waits up to 3000 ms for commandComplete, which only a status query sets; on success the
	 * bitmap utility's next index goes back to 0x01, and any failure becomes JPOS_E_FAILURE.
	 */
	public void clearBitmaps() throws JposException {
		Tracer.trace(4, className, "clearBitmaps()", "Entry");
		try {
			bufferEmpty.waitFor(true, 3000);
			commandComplete.set(false);

			serial4610Device.write(new byte[] { 0x1b, 0x23, 0x01 });
			commandComplete.waitFor(true, 3000);
			printBitmapUtil.bitmapIndex = 0x01;
		} catch (Exception e) {
			throw new JposException(JPOS_E_FAILURE, e.getMessage(), e);
		}

		Tracer.trace(4, className, "clearBitmaps()", "Exit");
	}

	/**
	 * Prints a bitmap prepared by the bitmap utility: type 2 sends it band by band with temporary
	 * narrow line spacing, type 16 sends it in a single write after a two-byte command; any other
	 * type is an internal failure.
	 */
	public void doPrinting(int station, byte[] bitmap, int alignment, int type) throws JposException {
		int posNprintStation;
		String posNlineFeed;
		JposException pendingException = null;

		Tracer.trace(4, className, "doPrinting(station, bitmap[], align, mode)", "Entry");

		//Based on the station, set the station in posNprint and the name of the line feed
		// setting.  The printer commands use a different station convention.
		switch (station) {
		case PTR_S_JOURNAL:
			posNprintStation = 2;
			posNlineFeed = "lineFeedSJ";
			break;

		case PTR_S_RECEIPT:
			posNprintStation = 1;
			posNlineFeed = "lineFeedCR";
			break;

		case PTR_S_SLIP:
			posNprintStation = 4;
			posNlineFeed = "lineFeedDI";
			break;

		default:
			throw new JposException(JPOS_E_ILLEGAL, "Illegal station for printBitmap");
		}

		//Set justification
		ByteBuffer buf = new ByteBuffer();
		// Three justification bytes are built here; only the type 2 branch writes them.
		buf.append(0x1b).append('a');
		switch (alignment) {
		case PTR_BM_LEFT:
		default: // a position in map mode units prints left, as the compiler's ESC|#B does
			buf.append(0x00);
			break;
		case PTR_BM_CENTER:
			buf.append(0x01);
			break;
		case PTR_BM_RIGHT:
			buf.append(0x02);
			break;
		}

		switch (type) {
		// Line spacing is reduced to 1 dot, 3 on the slip, for the bands and set back to the old
		// value afterwards; in dots mode the value stays 1, in other modes it goes through microns
		// into map mode units.
		case 2:
			try {
				int oldLineSpacing = getLineSpacing(station);
				int myLineSpacing = 1;
				if (station == PTR_S_SLIP)
					myLineSpacing = 3;

				//convert the spacing from dots to current map mode units
				if (serviceState.getMapMode() != PTR_MM_DOTS) {
					int microns = mapModeCalc.convertFromMapModeToMicrons(PTR_MM_DOTS, myLineSpacing,
							getDotsPerInchHigh(station), getMicronsPerStep(station));
					myLineSpacing = mapModeCalc.convertFromMicronsToMapMode(serviceState.getMapMode(), microns,
							getDotsPerInchHigh(station), getMicronsPerStep(station));

				}

				// setLineSpacing writes the new feed through setStationLineSpacing; for the
				// receipt it also rescales RecLinesToPaperCut, both here and when restored below.
				setLineSpacing(station, myLineSpacing);
				serial4610Device.write(buf.getBytes());

				// Bitmap header: mode, width in bytes, number of bands
				int bitmapMode = bitmap[0] & 0xFF;
				// The first three bytes are a header; band data follows from offset 3, each band
				// holding columnsLen times 8 bytes.
				int columnsLen = bitmap[1] & 0xFF;
				int bandsToPrint = bitmap[2] & 0xFF;
				// Sized for the band header and columnsLen*8 band bytes; the whole buffer is
				// written for every band.
				byte[] bandBuffer = new byte[getBitmapHeader(columnsLen, bitmapMode).length + columnsLen * 8];
				int bandStart;
				int bandEnd;
				try {
					// Earlier output is chased before the two-byte command and the bands are sent.
					chase();

					serial4610Device.write(new byte[] { 0x1B, 0x37 });

					for (int bandNumber = 0; bandNumber < bandsToPrint; bandNumber++) {
						int writePtr = 0;

						// With columnsLen 3 a band is 24 bytes: band 0 copies offsets 3 to 26,
						// band 1 offsets 27 to 50, each after a fresh copy of the header from
						// getBitmapHeader.
						bandStart = bandNumber * columnsLen * 8 + 3;
						bandEnd = bandStart + columnsLen * 8;

						byte[] lineHeader = getBitmapHeader(columnsLen, bitmapMode);
						for (int i = 0; i < lineHeader.length; i++) {
							bandBuffer[writePtr++] = lineHeader[i];
						}

						for (int bitmapPtr = bandStart; bitmapPtr < bandEnd; bitmapPtr++) {
							bandBuffer[writePtr++] = bitmap[bitmapPtr];
						}

						serial4610Device.write(bandBuffer);

						// Subclasses decide whether each band is followed by a single line feed
						// byte.
						if (requiresLinefeed(station))
							sendLinefeed();
					}
				} catch (JposException e) {
					//Keep the exception to be thrown after the printer settings are restored.
					pendingException = e;
				}

				// Runs even after a failed band, because the exception was only stored: the
				// closing command, the old line spacing and left justification are restored before
				// it is rethrown.
				serial4610Device.write(new byte[] { 0x10, 0x05, 0x31 });

				setLineSpacing(station, oldLineSpacing);

				// Finish the printing with left-justification.
				serial4610Device.write(new byte[] { 0x1b, 'a', 0x00 });

				if (pendingException != null)
					throw pendingException;
			} catch (Exception e1) {
				// Any failure here, including the stored one, leads to a printer status check,
				// which throws a specific exception when it finds a cause; otherwise the failure
				// is wrapped.
				checkPrinterErrorCause(new PrintNormalData(0, null, false, false));
				throw createJposException(e1);
			}
			break;

		case 16:
			try {
				// This branch writes no justification or line spacing, and it waits a fixed 1000
				// ms instead of chasing.
				serial4610Device.write(new byte[] { 0x1d, 0x2a }); //Print stored buffer
				int width = bitmap[1] & 0xff;
				int height = bitmap[2] & 0xff;
				int widthDots = width * 8;
				int bodyLen = widthDots * height; //number of bytes
				// The write length is 3 header bytes plus width times 8 times height; width 2 and
				// height 10 give 160 body bytes and a length of 163.
				serial4610Device.write(bitmap, 3 + bodyLen);
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			} catch (Exception e1) {
				checkPrinterErrorCause(new PrintNormalData(0, null, false, false));
				throw createJposException(e1);
			}
			break;

		default:
			throw new JposException(JPOS_E_FAILURE, "Internal Error: Illegal mode for printBitmap: " + type);
		}

		Tracer.trace(4, className, "doPrinting(station, bitmap[], align, mode)", "Exit");
	}

	public abstract void downloadData(int station, String fileName, int width, int align) throws JposException;

	public abstract void downloadData(int station, byte[] bitmap, int width, int align) throws JposException;

	public abstract int getStationMaxBitmapHeight(int station);

	public abstract short getNextByteForStation(int station, PrintBitmapImageInfo bitmapInfo);

	/**
	 * Returns true if the "document inserted" flag is true.
	 */
	public boolean isSlipReady() throws JposException {
		return (documentInserted.isTrue());
	}

	/**
	 * Called directly by the application.
	 */
	public void clearPrinterError() {
		Tracer.trace(4, className, "clearPrinterError()", "Entry");
		try {
			synchronized (serial4610Device.getIOSemaphore()) {
				// Recovery runs only when the printer is online and an error cause is recorded; it
				// resets the compiler's buffered cells, sends the three-byte recovery command and
				// waits up to 3000 ms for a status query to report an empty buffer.
				if (isOnline() == true && printerErrorCause != 0) {
					getPrintDataCompiler().resetCellsBuffered();
					bufferEmpty.set(false);
					serial4610Device.write(new byte[] { 16, 5, 50 });
					bufferEmpty.waitFor(true, 3000);
					// Reached only when the wait succeeded; any exception is swallowed, leaving
					// the cause as it was.
					printerErrorCause = 0;
				}
			}
		} catch (Exception e) { //Throw away all exceptions
			Tracer.trace(4, className, "clearPrinterError()", "exception occurred");
			if (Tracer.getTraceLevel() >= 3)
				e.printStackTrace();
		}
		Tracer.trace(4, className, "clearPrinterError()", "Exit");
	}

	/**
	 * Sets Asyc mode.
	 */
	public synchronized void setAsyncMode(boolean asyncMode) throws JposException {
		// Only traces; the async flag is read from the service state when each element is posted.
		Tracer.trace(4, className, "setAsncMode(" + asyncMode + ")", "Entry");
		Tracer.trace(4, className, "setAsncMode()", "Exit");
	}

	/**
	 * Sets the character set.  Updates the lineChars for each station, based on
	 * the fonts available for that station.
	 */
	public void setCharacterSet(int newCharacterSet) throws JposException {
		Tracer.trace(4, className, "setCharacterSet(" + newCharacterSet + ")", "Entry");

		// Queued like print requests, so output posted earlier is compiled and printed with the
		// previous character set.
		printQueueManager.post(new SetCharacterSetData(newCharacterSet));

		Tracer.trace(4, className, "setCharacterSet()", "Exit");
	}

	/**
	 * Processes a SetCharacterSetData.
	 */
	public void processSetCharacterSet(
		SetCharacterSetData data)
		throws JposException {
		Tracer.trace(4, className, "processSetCharacterSet()", "Entry");

		synchronized (serial4610Device.getIOSemaphore()) {
			int newCharacterSet = data.getCharacterSet();
			int newCodePage;
			try {
				// Determine and set the code page
				if (newCharacterSet != PTR_CS_ASCII && newCharacterSet != PTR_CS_ANSI) {
					// Other character sets are mapped by ByteEncoder, and the device code page is
					// changed only when it differs from the current one.
					newCodePage = ByteEncoder.getCodePage(newCharacterSet);
				} else {
					// PTR_CS_ASCII and PTR_CS_ANSI are not looked up; both use code page 858.
					newCodePage = 858;
				}
				if (newCodePage != serial4610Device.getCodePage())
					serial4610Device.setCodePage(newCodePage);

				// Configure the service state
				serviceState.setCapCharacterSet(ByteEncoder.getCapCharacterSet(newCharacterSet));
				// The line chars lists are rebuilt from the fonts after the new set is stored, by
				// the same per-station loop as setupCodePages.
				serviceState.setCharacterSet(newCharacterSet);

				// Update the "line chars" information for each station
				int fontCount;
				PrinterFont[] fonts = getPrinterFonts();
				int minLineCharsSj = 1000;
				int minLineCharsCr = 1000;
				int minLineCharsDi = 1000;
				String lineCharsSj = "";
				String lineCharsCr = "";
				String lineCharsDi = "";

				for (fontCount = 0; fontCount < fonts.length; fontCount++) {
					switch (fonts[fontCount].station) {
					case PTR_S_JOURNAL:
						if (lineCharsSj.length() > 0)
							lineCharsSj = lineCharsSj + ",";
						lineCharsSj = lineCharsSj + fonts[fontCount].lineChars;
						if (fonts[fontCount].lineChars < minLineCharsSj)
							minLineCharsSj = fonts[fontCount].lineChars;
						break;
					case PTR_S_RECEIPT:
						if (lineCharsCr.length() > 0)
							lineCharsCr = lineCharsCr + ",";
						lineCharsCr = lineCharsCr + fonts[fontCount].lineChars;
						if (fonts[fontCount].lineChars < minLineCharsCr)
							minLineCharsCr = fonts[fontCount].lineChars;
						break;
					case PTR_S_SLIP:
						if (lineCharsDi.length() > 0)
							lineCharsDi = lineCharsDi + ",";
						lineCharsDi = lineCharsDi + fonts[fontCount].lineChars;
						if (fonts[fontCount].lineChars < minLineCharsDi)
							minLineCharsDi = fonts[fontCount].lineChars;
						break;
					default:
						break;
					}
				}

				if (serviceState.getCapRecPresent())
					serviceState.setRecLineCharsList(lineCharsCr);
				if (serviceState.getCapSlpPresent())
					serviceState.setSlpLineCharsList(lineCharsDi);
				if (serviceState.getCapJrnPresent())
					serviceState.setJrnLineCharsList(lineCharsSj);

			} catch (Exception e) {
				// Any failure, including an unknown character set, is printed and rethrown as
				// JPOS_E_ILLEGAL.
				e.printStackTrace();
				throw new JposException(JPOS_E_ILLEGAL, e.getMessage(), e);
			}
		}

		Tracer.trace(4, className, "processSetCharacterSet()", "Exit");
	}

	/**
	 * Sets the flagWhenIdle property.  If it is set to true when the device
	 * is currently idle, a StatusUpdateEvent PTR_SUE_IDLE event is
	 * posted right away.
	 */
	public synchronized void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		Tracer.trace(4, className, "setFlagWhenIdle(" + flagWhenIdle + ")", "Entry");

		try {
			// Turning the flag on while the device is idle posts PTR_SUE_IDLE at once and leaves
			// the flag false; when busy the flag is stored for later. Turning it off only clears
			// the flag, and any exception is ignored.
			if (flagWhenIdle == true) {
				if (serviceState.getState() == JPOS_S_IDLE) {
					serviceState.setFlagWhenIdle(false);
					StatusUpdateEvent event = new StatusUpdateEvent(eventSource, PTR_SUE_IDLE);
					eventQueueManager.postEvent(event);
				} else
					serviceState.setFlagWhenIdle(true);
			} else
				serviceState.setFlagWhenIdle(false);
		} catch (Exception e) {
		}

		Tracer.trace(4, className, "setFlagWhenIdle()", "Exit");
	}

	/**
	 * Sets the map mode and converts the line settings for each station.
	 */
	public synchronized void setMapMode(int newMapMode) throws JposException {
		Tracer.trace(4, className, "setMapMode(" + newMapMode + ")", "Entry");

		// An unchanged map mode returns at once; otherwise, for each present station, spacing and
		// height are converted with the vertical dots per inch and width with the horizontal dots
		// per inch, each through microns.
		int oldMapMode = serviceState.getMapMode();
		if (oldMapMode == newMapMode) //no change
			return;

		//Convert the recLineSpacing
		if (serviceState.getCapRecPresent())
		{
			int oldSpacing = serviceState.getRecLineSpacing();
			int micronsSp =
				mapModeCalc.convertFromMapModeToMicrons(
					oldMapMode,
					oldSpacing,
					getDotsPerInchHigh(PTR_S_RECEIPT),
					getMicronsPerStep(PTR_S_RECEIPT));
			int newSpacing =
				mapModeCalc.convertFromMicronsToMapMode(
					newMapMode,
					micronsSp,
					getDotsPerInchHigh(PTR_S_RECEIPT),
					getMicronsPerStep(PTR_S_RECEIPT));
			serviceState.setRecLineSpacing(newSpacing);

			//Convert the recLineHeight
			int oldHeight = serviceState.getRecLineHeight();
			int micronsHgt =
				mapModeCalc.convertFromMapModeToMicrons(
					oldMapMode,
					oldHeight,
					getDotsPerInchHigh(PTR_S_RECEIPT),
					getMicronsPerStep(PTR_S_RECEIPT));
			int newHt =
				mapModeCalc.convertFromMicronsToMapMode(
					newMapMode,
					micronsHgt,
					getDotsPerInchHigh(PTR_S_RECEIPT),
					getMicronsPerStep(PTR_S_RECEIPT));
			serviceState.setRecLineHeight(newHt);

			//Convert the recLineWidth
			int oldWidth = serviceState.getRecLineWidth();
			int micronsWd =
				mapModeCalc.convertFromMapModeToMicrons(
					oldMapMode,
					oldWidth,
					getDotsPerInchWide(PTR_S_RECEIPT),
					getMicronsPerStep(PTR_S_RECEIPT));
			int newWd =
				mapModeCalc.convertFromMicronsToMapMode(
					newMapMode,
					micronsWd,
					getDotsPerInchWide(PTR_S_RECEIPT),
					getMicronsPerStep(PTR_S_RECEIPT));
			serviceState.setRecLineWidth(newWd);
		}

		//Convert the jrnLineSpacing
		if (serviceState.getCapJrnPresent()) {
			int oldSpacing = serviceState.getJrnLineSpacing();
			int micronsSp =
				mapModeCalc.convertFromMapModeToMicrons(
					oldMapMode,
					oldSpacing,
					getDotsPerInchHigh(PTR_S_JOURNAL),
					getMicronsPerStep(PTR_S_JOURNAL));
			int newSpacing =
				mapModeCalc.convertFromMicronsToMapMode(
					newMapMode,
					micronsSp,
					getDotsPerInchHigh(PTR_S_JOURNAL),
					getMicronsPerStep(PTR_S_JOURNAL));
			serviceState.setJrnLineSpacing(newSpacing);

			//Convert the jrnLineHeight
			int oldHeight = serviceState.getJrnLineHeight();
			int micronsHgt =
				mapModeCalc.convertFromMapModeToMicrons(
					oldMapMode,
					oldHeight,
					getDotsPerInchHigh(PTR_S_JOURNAL),
					getMicronsPerStep(PTR_S_JOURNAL));
			int newHt =
				mapModeCalc.convertFromMicronsToMapMode(
					newMapMode,
					micronsHgt,
					getDotsPerInchHigh(PTR_S_JOURNAL),
					getMicronsPerStep(PTR_S_JOURNAL));
			serviceState.setJrnLineHeight(newHt);

			//Convert the jrnLineWidth
			int oldWidth = serviceState.getJrnLineWidth();
			int micronsWd =
				mapModeCalc.convertFromMapModeToMicrons(
					oldMapMode,
					oldWidth,
					getDotsPerInchWide(PTR_S_JOURNAL),
					getMicronsPerStep(PTR_S_JOURNAL));
			int newWd =
				mapModeCalc.convertFromMicronsToMapMode(
					newMapMode,
					micronsWd,
					getDotsPerInchWide(PTR_S_JOURNAL),
					getMicronsPerStep(PTR_S_JOURNAL));
			serviceState.setJrnLineWidth(newWd);
		}

		if (serviceState.getCapSlpPresent()) {
			//Convert the slpLineSpacing
			int oldSpacing = serviceState.getSlpLineSpacing();
			int micronsSp =
				mapModeCalc.convertFromMapModeToMicrons(
					oldMapMode,
					oldSpacing,
					getDotsPerInchHigh(PTR_S_SLIP),
					getMicronsPerStep(PTR_S_SLIP));
			int newSpacing =
				mapModeCalc.convertFromMicronsToMapMode(
					newMapMode,
					micronsSp,
					getDotsPerInchHigh(PTR_S_SLIP),
					getMicronsPerStep(PTR_S_SLIP));
			serviceState.setSlpLineSpacing(newSpacing);

			//Convert the slpLineHeight
			int oldHeight = serviceState.getSlpLineHeight();
			int micronsHgt =
				mapModeCalc.convertFromMapModeToMicrons(
					oldMapMode,
					oldHeight,
					getDotsPerInchHigh(PTR_S_SLIP),
					getMicronsPerStep(PTR_S_SLIP));
			int newHt =
				mapModeCalc.convertFromMicronsToMapMode(
					newMapMode,
					micronsHgt,
					getDotsPerInchHigh(PTR_S_SLIP),
					getMicronsPerStep(PTR_S_SLIP));
			serviceState.setSlpLineHeight(newHt);

			//Convert the slpLineWidth
			int oldWidth = serviceState.getSlpLineWidth();
			int micronsWd =
				mapModeCalc.convertFromMapModeToMicrons(
					oldMapMode,
					oldWidth,
					getDotsPerInchWide(PTR_S_SLIP),
					getMicronsPerStep(PTR_S_SLIP));
			int newWd =
				mapModeCalc.convertFromMicronsToMapMode(
					newMapMode,
					micronsWd,
					getDotsPerInchWide(PTR_S_SLIP),
					getMicronsPerStep(PTR_S_SLIP));
			serviceState.setSlpLineWidth(newWd);
		}
		Tracer.trace(4, className, "setMapMode()", "Exit");
	}

	/**
	 * Only traces; the value is not stored here.
	 */
	public synchronized void setRotateSpecial(int rotateSpecial) throws JposException {
		Tracer.trace(4, className, "setRotateSpecial(" + rotateSpecial + ")", "Entry");

		Tracer.trace(4, className, "setRotateSpecial()", "Exit");
	}

	/**
	 * Sets the letter quality for the journal.  Not supported.
	 */
	public synchronized void setJrnLetterQuality(boolean newJrnLetterQuality) throws JposException {
		Tracer.trace(4, className, "setJrnLetterQuality(" + newJrnLetterQuality + ")", "Entry");
		// Letter quality can only be turned off; true is refused.
		if (newJrnLetterQuality == true)
			throw new JposException(JPOS_E_ILLEGAL);

		Tracer.trace(4, className, "setJrnLetterQuality()", "Exit");
	}

	/**
	 * Sets the journal chars for the journal.
	 */
	public synchronized void setJrnLineChars(int newJrnLineChars) throws JposException {
		Tracer.trace(4, className, "setJrnLineChars(" + newJrnLineChars + ")", "Entry");
		setStateLineChars(newJrnLineChars, PTR_S_JOURNAL);
		Tracer.trace(4, className, "setJrnLineChars()", "Exit");
	}

	/**
	 * Sets the journal line height.  No action is taken.
	 */
	public synchronized void setJrnLineHeight(int newJrnLineHeight) throws JposException {
	}

	/**
	 * Sets the line spacing for the journal.  This calls setStationLineSpacing, which does
	 * most of the work.
	 */
	public synchronized void setJrnLineSpacing(int newLineSpacing) throws JposException {
		Tracer.trace(4, className, "setJrnLineSpacing(" + newLineSpacing + ")", "Entry");

		// The journal's PrintingMode.setPosNlineFeed writes nothing, so for the journal this only
		// stores the value, possibly clamped.
		int myJrnLineSpacing =
			setStationLineSpacing(PTR_S_JOURNAL, newLineSpacing, serviceState.getJrnLineSpacing(), "lineFeedSJ");
		serviceState.setJrnLineSpacing(myJrnLineSpacing);

		Tracer.trace(4, className, "setJrnLineSpacing()", "Exit");
	}

	/**
	 * Sets the letter quality for the receipt station.  Not supported.
	 */
	public synchronized void setRecLetterQuality(boolean newRecLetterQuality) throws JposException {
		if (newRecLetterQuality == true)
			throw new JposException(JPOS_E_ILLEGAL);
	}

	public synchronized void setRecLineChars(int newRecLineChars) throws JposException {
		Tracer.trace(4, className, "setRecLineChars(" + newRecLineChars + ")", "Entry");
		setStateLineChars(newRecLineChars, PTR_S_RECEIPT);
		Tracer.trace(4, className, "setRecLineChars()", "Exit");
	}

	/**
	 * Sets the line height for the receipt station.  No action is taken.
	 */
	public synchronized void setRecLineHeight(int newRecLineHeight) throws JposException {
	}

	/**
	 * Sets the line spacing for the receipt station.  This calls setStationLineSpacing, which
	 * does the main work, and recalculates the number of lines required to get to the paper cut
	 * position, because each line feed now uses a different number of microns.
	 */
	public synchronized void setRecLineSpacing(int newLineSpacing) throws JposException {
		Tracer.trace(4, className, "setRecLineSpacing(" + newLineSpacing + ")", "Entry");

		// Calculate the old line spacing in microns
		int mapMode = serviceState.getMapMode();
		int dpi = getDotsPerInchHigh(PTR_S_RECEIPT);
		int micronsPerStep = getMicronsPerStep(PTR_S_RECEIPT);
		int oldRecLineSpacing = serviceState.getRecLineSpacing();
		// The old spacing in microns is taken before the change, so the number of lines to the cut
		// position can be rescaled.
		int oldLineSpacingMicronLines =
			mapModeCalc.convertFromMapModeToMicrons(mapMode, oldRecLineSpacing, dpi, micronsPerStep);

		// Set the new line spacing
		int newRecLineSpacing =
			setStationLineSpacing(PTR_S_RECEIPT, newLineSpacing, serviceState.getRecLineSpacing(), "lineFeedCR");

		// Runs only when the spacing actually changed; zero spacing or zero microns are treated as
		// 1 to avoid dividing by zero.
		if (newRecLineSpacing != serviceState.getRecLineSpacing()) {
			serviceState.setRecLineSpacing(newRecLineSpacing);

			//Adjust recLinesToPaperCut with new offset
			if (newRecLineSpacing == 0) // to avoid divide by 0
				newRecLineSpacing = 1;
			int newMicronLines = mapModeCalc.convertFromMapModeToMicrons(mapMode, newRecLineSpacing, dpi, micronsPerStep);
			if (newMicronLines == 0) {
                newMicronLines = 1;
            }
			// Keeps the cut distance the same in microns, rounded up by one line; with old spacing
			// 4000 microns, 5 lines and new spacing 2000 microns the result is 4000*5/2000+1 = 11.
			int newRecLinesToPaperCut = (oldLineSpacingMicronLines * serviceState.getRecLinesToPaperCut() / newMicronLines) + 1;
			serviceState.setRecLinesToPaperCut(newRecLinesToPaperCut);

		}
		Tracer.trace(4, className, "setRecLineSpacing()", "Exit");
	}

	/**
	 * Sets the line spacing for the station specified.  This method calculates the
	 * number of microns to be moved when the printer does a newline.  The microns
	 * are sent to the printer using PrintingMode.setPosNlineFeed.
	 */
	public synchronized int setStationLineSpacing(int station, int newLineSpacing, int oldLineSpacing, String name)
		throws JposException {
		Tracer
			.trace(
				4,
				className,
				"setStationLineSpacing("
					+ station
					+ ", "
					+ newLineSpacing
					+ ", "
					+ oldLineSpacing
					+ ", "
					+ name
					+ ")",
				"Entry");

		// Stays 0 when the spacing is unchanged, in which case nothing is sent to the printer.
		int microns = 0;

		// If the line spacing hasn't changed, we don't have to send another line feed command.
		if (newLineSpacing != oldLineSpacing) {
			// Values below 1 become 1 before conversion.
			if (newLineSpacing < 1) // Don't accept values below 1
                newLineSpacing = 1;

            //microns to be send to printer
			int dpi = getDotsPerInchHigh(station);
			int micronsPerStep = getMicronsPerStep(station);
			int mapMode = serviceState.getMapMode();
			int oldMicrons = mapModeCalc.convertFromMapModeToMicrons(mapMode, oldLineSpacing, dpi, micronsPerStep);
			microns = mapModeCalc.convertFromMapModeToMicrons(mapMode, newLineSpacing, dpi, micronsPerStep);
			// The feed is capped at getMaxMicronsPerFeed, 30000 here, and the returned spacing is
			// converted back from the cap; a request of 40000 microns is stored as the map mode
			// value of 30000 microns.
			if (microns > getMaxMicronsPerFeed()) {
				microns = getMaxMicronsPerFeed();
				newLineSpacing = mapModeCalc.convertFromMicronsToMapMode(mapMode, microns, dpi, micronsPerStep);
			}

			// setPosNlineFeed writes the feed to the receipt or slip at once, even when another
			// station is selected.
			getPrintingMode(station).setPosNlineFeed(microns);

			Tracer.trace(4, className, "setStationLineSpacing() ", "microns == " + microns);
		}
		Tracer.trace(4, className, "setStationLineSpacing() = " + newLineSpacing, "Exit");
		return newLineSpacing;
	}

	/**
	 * The largest feed, in microns, a single line spacing may request; package-private so a
	 * subclass can change it.
	 */
	int getMaxMicronsPerFeed() {
		return 30000;
	}

	/**
	 * Letter quality is not supported for slip.
	 */
	public synchronized void setSlpLetterQuality(boolean newSlpLetterQuality) throws JposException {
		if (newSlpLetterQuality == true)
			throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Sets the slip line chars value.
	 */
	public synchronized void setSlpLineChars(int newSlpLineChars) throws JposException {
		Tracer.trace(4, className, "setSlpLineChars(" + newSlpLineChars + ")", "Entry");
		setStateLineChars(newSlpLineChars, PTR_S_SLIP);
		Tracer.trace(4, className, "setSlpLineChars()", "Exit");
	}

	public synchronized void setSlpLineHeight(int newSlpLineHeight) throws JposException { // no action
	}

	/**
	 * Sets the slip line value.  Calls setStationLineSpacing.
	 */
	public synchronized void setSlpLineSpacing(int newLineSpacing) throws JposException {
		Tracer.trace(4, className, "setSlpLineSpacing(" + newLineSpacing + ")", "Entry");

		int myslpLineSpacing =
			setStationLineSpacing(PTR_S_SLIP, newLineSpacing, serviceState.getSlpLineSpacing(), "lineFeedDI");
		serviceState.setSlpLineSpacing(myslpLineSpacing);

		Tracer.trace(4, className, "setSlpLineSpacing()", "Exit");
	}

	/**
	 * Sets the line spacing according to the station flag (PTR_S_JOURNAL,
	 * PTR_S_RECEIPT, or PTR_S_SLIP).
	 */
	public synchronized void setLineSpacing(int station, int newLineSpacing) throws JposException {
		Tracer
			.trace(
				4,
				className,
				"setLineSpacing(" + station + "," + newLineSpacing + ")",
				"Entry");

		// Used by doPrinting to switch a station's spacing for bitmaps and back.
		switch (station) {
		case PTR_S_JOURNAL:
			setJrnLineSpacing(newLineSpacing);
			break;
		case PTR_S_RECEIPT:
			setRecLineSpacing(newLineSpacing);
			break;
		case PTR_S_SLIP:
			setSlpLineSpacing(newLineSpacing);
			break;
		default:
			throw new JposException(JPOS_E_ILLEGAL);
		}

		Tracer.trace(4, className, "setLineSpacing()", "Exit");
	}

	/**
	 * Gets the line spacing according to the station flag (PTR_S_JOURNAL,
	 * PTR_S_RECEIPT, or PTR_S_SLIP).
	 */
	public synchronized int getLineSpacing(int station) throws JposException {
		Tracer.trace(4, className, "getLineSpacing(" + station + ")", "Entry");

		int spacing = 0;
		switch (station) {
		case PTR_S_JOURNAL:
			spacing = serviceState.getJrnLineSpacing();
			break;
		case PTR_S_RECEIPT:
			spacing = serviceState.getRecLineSpacing();
			break;
		case PTR_S_SLIP:
			spacing = serviceState.getSlpLineSpacing();
			break;
		default:
			throw new JposException(JPOS_E_ILLEGAL);
		}

		Tracer.trace(4, className, "getLineSpacing()", "Exit");
		return spacing;
	}

	/**
	 * Only PTR_CN_DISABLED is accepted; cartridge setters in this class accept only
	 * PTR_COLOR_PRIMARY.
	 */
	public void setCartridgeNotify(int number) throws JposException {
		if (number != PTR_CN_DISABLED)
			throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setJrnCurrentCartridge(int value) throws JposException {
		if (value != PTR_COLOR_PRIMARY)
			throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setRecCurrentCartridge(int value) throws JposException {
		if (value != PTR_COLOR_PRIMARY) 
			throw new JposException(JPOS_E_ILLEGAL);
	}

	public void setSlpCurrentCartridge(int value) throws JposException {
		if (value != PTR_COLOR_PRIMARY) 
			throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Always refused in this class.
	 */
	public void changePrintSide(int value) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL);
	}

	/**
	 * Always refused in this class.
	 */
	public void markFeed(int type) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Utility methods
	///////////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the printer fonts array.
	 */
	protected abstract PrinterFont[] getPrinterFonts() throws JposException;

	/**
	 * Gets the appropriate print data compiler (depending on language)
	 */
	protected abstract PrintDataCompiler getPrintDataCompiler();

	/**
	 * Calculates the station width.
	 */
	protected int calcStationWidth(int station) {
		// The journal and any unknown station give 0, so callers comparing a width against it
		// treat every explicit width as too big.
		int stationWidth = 0;
		switch (station) {
		case PTR_S_RECEIPT:
			stationWidth = serviceState.getRecLineWidth();
			break;
		case PTR_S_SLIP:
			stationWidth = serviceState.getSlpLineWidth();
			break;
		}
		return stationWidth;
	}

	/**
		 * Converts map mode units to dots.  This conversion is used when comparing
		 *  width values in RecLineWidth, SlpLineWidth, and JrnLineWidth to
		 *  bitmapWidth values.
		 */
	protected int convertToDots(int units, int station) throws JposException {
		// Uses the horizontal dots per inch, since it converts widths.
		int mapMode = serviceState.getMapMode();

		int xMicrons =
			mapModeCalc.convertFromMapModeToMicrons(
				mapMode,
				units,
				getDotsPerInchWide(station),
				getMicronsPerStep(station)); //convert to microns
		return mapModeCalc.convertFromMicronsToMapMode(
			PTR_MM_DOTS,
			xMicrons,
			getDotsPerInchWide(station),
			getMicronsPerStep(station)); //convert to dots
	}

	protected int getSelectedStations() {
		return selectedStations;
	}

	/**
	 * Selects the specified station and sends its line feed and print
	 * settings to the printer.
	 */
	protected void selectStations(int stations) throws JposException {
		Tracer.trace(4, className, "selectStations(" + stations + ")", "Entry");

		try {
			switch (stations) {
			// Selecting the journal writes nothing; it only records the selection.
			case PTR_S_JOURNAL:
				selectedStations = PTR_S_JOURNAL;
				break;

			case PTR_S_RECEIPT:
				// The feed in printer steps is the stored feed in microns divided by microns per
				// step, cast to a byte; 1500 microns at 100 microns per step gives 15.
				byte recNlineFeed = (byte) (getPrintingMode(PTR_S_RECEIPT).getPosNlineFeed() / getMicronsPerStep(PTR_S_RECEIPT));
				// Rounds down to an even count, so 15 becomes 14; the bytes below also send the
				// upside-down flag for a 180-degree receipt rotation.
				recNlineFeed -= recNlineFeed % 2; // station 2 takes only even line feed values
				serial4610Device.write(new byte[] {
					// Select station 2
					0x1b,
					'c',
					'0',
					0x02,
					0x1b,
					'c',
					'1',
					0x02,
					0x1b,
					0x21,
					0x00,
					// Left justify
					0x1b,
					0x61,
					0x00,
					// Line feed
					0x1b,
					0x33,
					recNlineFeed,
					// Upside-down printing on or off
					0x1b,
					0x7b,
					(getPrintingMode(PTR_S_RECEIPT).getRotation() == PTR_RP_ROTATE180 ? (byte) 0x01 : (byte) 0x00)
				});
				selectedStations = PTR_S_RECEIPT;
				break;

			// Either pair code is recorded as PTR_TWO_RECEIPT_JOURNAL and nothing is written.
			case PTR_S_JOURNAL_RECEIPT:
			case PTR_TWO_RECEIPT_JOURNAL:
				selectedStations = PTR_TWO_RECEIPT_JOURNAL;
				break;

			case PTR_S_SLIP:
				// The slip uses station byte 0x04, or 0x08 when its printing mode is sideways; in
				// dots mode a sideways feed is doubled, so 15 steps becomes 30.
				int station = 0x04;
				byte slpNlineFeed = (byte) (getPrintingMode(PTR_S_SLIP).getPosNlineFeed() / getMicronsPerStep(PTR_S_SLIP));
				if (getPrintingMode(PTR_S_SLIP).isSideways()) {
					station = 0x08;
					if (serviceState.getMapMode() == PTR_MM_DOTS)
						slpNlineFeed *= 2;
				}
				serial4610Device.write(new byte[] {
					// Select the slip station
					0x1b,
					'c',
					'0',
					(byte) station,
					0x1b,
					'c',
					'1',
					(byte) station,
					0x1b,
					0x21,
					0x00,
					// Left justify
					0x1b,
					0x61,
					0x00,
					// Line feed
					0x1b,
					0x33,
					slpNlineFeed
				});
				selectedStations = PTR_S_SLIP;
				break;

			// Codes not handled above, including slip pairs, are internal failures.
			default:
				throw new JposException(
					JPOS_E_FAILURE,
					"Internal Error: " + className + ".selectStations()" + ": bad station: " + stations);
			} // end switch
		} catch (Exception e) {
			throw createJposException(e);
		}
		Tracer.trace(4, className, "selectStations()", "Exit");
	}

	/**
	 * Returns the printing mode of the given station.
	 */
	protected PrintingMode getPrintingMode(int station) {
		// Indexes the array built in claim directly; before claim the array is null, and for codes
		// other than the three stations the entry is null or outside the array.
		return printingModes[station];
	}

	/**
	 * Retrieves the printer error cause.
	 */
	protected void checkPrinterErrorCause() throws JposException {
		// The error level is recorded on a new PrintNormalData, not on any queued element.
		checkPrinterErrorCause(new PrintNormalData(0, null, false, false));
	}

	/**
		 * Retrieves the printer error cause and throws the matching exception.
		 *
		 */
	protected void checkPrinterErrorCause(PrintQueueElement data) throws JposException {
		Tracer.trace(4, className, "checkPrinterErrorCause()", "Entry");

		PrintDataCompiler printDataCompiler = getPrintDataCompiler();

		// Status is refreshed first so the empty and cover flags and the error cause match the
		// printer before they are tested.
		queryPrinterStatus();

		try {
			//On error, check to see if the error was for the station
			//that was actually selected.
			if (isOnline() == false) {
				// An offline printer fails with JPOS_E_OFFLINE without setting an error level.
				throw new JposException(JPOS_E_OFFLINE);
			} else {
				// Only the station family last checked or selected is tested for empty paper;
				// journal-plus-receipt codes are not listed, so neither paper flag is tested for
				// them here.
				switch (selectedStations) {
				case PTR_S_JOURNAL:
				case PTR_S_JOURNAL_SLIP:
				case PTR_TWO_SLIP_JOURNAL:
					if (serviceState.getJrnEmpty()) {
                        data.setErrorLevel(PTR_EL_RECOVERABLE);
                        throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_JRN_EMPTY);
                    }
					break;
				case PTR_S_RECEIPT:
				case PTR_S_RECEIPT_SLIP:
				case PTR_TWO_SLIP_RECEIPT:
					if (serviceState.getRecEmpty()) {
                        data.setErrorLevel(PTR_EL_RECOVERABLE);
                        throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_REC_EMPTY);
                    }
					break;
				}
			}

			//Check cover open before checking the cause
			if (serviceState.getCoverOpen()) {
                // An open cover is reported before the error code is looked at, whether or not the
                // code also says cover open.
                data.setErrorLevel(PTR_EL_RECOVERABLE);
                throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_COVER_OPEN);
            }

			//Then check to see if there was an error
			if (printerErrorCause != 0) {
				// Each known code sets a recoverable or fatal error level and throws; cause 16,
				// for example, gives PTR_EPTR_SLP_EMPTY as recoverable. Codes not listed fall
				// through and the method returns normally, leaving the caller to throw its own
				// exception.
				if (printerErrorCause == 1) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_COVER_OPEN");
					data.setErrorLevel(PTR_EL_RECOVERABLE);
					throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_COVER_OPEN);
				} else if (printerErrorCause == 2) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_TRANSPORT_ERROR");
					data.setErrorLevel(PTR_EL_FATAL);
					throw new JposException(JPOS_E_FAILURE);
				} else if (printerErrorCause == 4) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_SJ_PAPER_ERROR");
					data.setErrorLevel(PTR_EL_RECOVERABLE);
					throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_JRN_EMPTY);
				} else if (printerErrorCause == 8) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_DOCUMENT_INSERTED");
					data.setErrorLevel(PTR_EL_RECOVERABLE);
					throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_SLP_FORM);
				} else if (printerErrorCause == 16) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_DOCUMENT_NOT_INSERTED");
					data.setErrorLevel(PTR_EL_RECOVERABLE);
					throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_SLP_EMPTY);
				} else if (printerErrorCause == 32) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_DOCUMENT_NOT_READY");
					data.setErrorLevel(PTR_EL_RECOVERABLE);
					throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_SLP_EMPTY);
				} else if (printerErrorCause == 64) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_DOCUMENT_NOT_EJECTED");
					data.setErrorLevel(PTR_EL_RECOVERABLE);
					throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_SLP_EMPTY);
				} else if (printerErrorCause == 128) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_MICR_ERROR");
					data.setErrorLevel(PTR_EL_RECOVERABLE);
					throw new JposException(JPOS_E_FAILURE);
				} else if (printerErrorCause == 512) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_EEPROM_LOAD_ERROR");
					data.setErrorLevel(PTR_EL_FATAL);
					throw new JposException(JPOS_E_FAILURE);
				} else if (printerErrorCause == 1024) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_EEPROM_FULL");
					data.setErrorLevel(PTR_EL_FATAL);
					throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_TOOBIG);
				} else if (printerErrorCause == 4096) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_COMMUNICATION_ERROR");
					data.setErrorLevel(PTR_EL_FATAL);
					throw new JposException(JPOS_E_OFFLINE);
				} else if (printerErrorCause == 8192) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_DI_FEED_ERROR");
					data.setErrorLevel(PTR_EL_RECOVERABLE);
					throw new JposException(JPOS_E_FAILURE);
				} else if (printerErrorCause == 16384) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_STARTUP_ERROR");
					data.setErrorLevel(PTR_EL_FATAL);
					throw new JposException(JPOS_E_FAILURE);
				} else if (printerErrorCause == 16385) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_UNRECOVERABLE_ERROR");
					data.setErrorLevel(PTR_EL_FATAL);
					throw new JposException(JPOS_E_FAILURE);
				} else if (printerErrorCause == -32768) {
					Tracer.trace(4, className, "checkPrinterErrorCause()", "PosERROR_COMMAND_REJECTED");
					data.setErrorLevel(PTR_EL_FATAL);
					throw new JposException(JPOS_E_FAILURE);
				}
			}
		} catch (JposException e) {
			// Every error found here first resets the compiler's buffered cells and sends the
			// recovery command, waiting up to 3000 ms for an empty buffer; failures of that
			// recovery are ignored so the error found is what gets thrown.
			printDataCompiler.resetCellsBuffered();

			synchronized (serial4610Device.getIOSemaphore()) {
				try {
					bufferEmpty.set(false); //make sure we know when the next command finishes
					serial4610Device.write(new byte[] { 16, 5, 50 });
					bufferEmpty.waitFor(true, 3000);
				} catch (Exception f) {
				}
			}

			throw e;
		}

		Tracer.trace(4, className, "checkPrinterErrorCause()", "Exit");
	}

	/**
	 * Chase the printer, waiting for the completion of the print job.
	 */
	public void chase(int timeout) throws JposException {
		Tracer.trace(4, className, "chase(" + timeout + ")", "Entry");
		// Skipped when chasing is turned off by directIO command 6, or when the selected station
		// is in a transaction. A two-station code (3, 5, 6, 3277x) has no printing mode; two-station
		// output is never part of a transaction.
		if (useChase == true && (selectedStations == PTR_S_JOURNAL_RECEIPT || selectedStations > PTR_S_SLIP
				|| getPrintingMode(selectedStations).isTransaction() == false)) {
			try {
				// The monitor is cleared before the device is asked to chase, so a completion
				// arriving before the wait starts sets it true and is not wiped out.
				chaseCompleted.set(false);
				serial4610Device.chase();
				chaseCompleted.waitForTrue(timeout);
			} catch (Exception e) {
				checkPrinterErrorCause(new PrintNormalData(0, null, false, false));
				throw createJposException(e);
			}
		}
		Tracer.trace(4, className, "chase()", "Exit");
	}

	/**
	 * Chases the printer with a 30-second timeout.
	 */
	public void chase() throws JposException {
		chase(30000);
	}

	/**
	 * Returns the index of the font for the station whose lineChars equals
	 * charsPerLine or, failing that, the font with the smallest lineChars
	 * larger than charsPerLine.
	 */
	int computeLineChars(int charsPerLine, int station) throws JposException {
		Tracer.trace(
			4,
			className,
			"computeLineChars(" + charsPerLine + ", " + station + ")",
			"Entry");
		// The font index, not a character count, is returned; lineChars is only traced.
		int lineChars = -1;
		int minDiff = 1000;
		int fontIndex = -1;
		int closestIndex = -1;
		int maxChars = -1;

		//Get the printer fonts array (each element has a station and a width.
		PrinterFont[] fonts = getPrinterFonts();

		if (charsPerLine < 1)
			throw new JposException(JPOS_E_ILLEGAL);

		// An exact match for the station wins; if none exists the loop ends with fontIndex equal
		// to the array length.
		for (fontIndex = 0; fontIndex < fonts.length; fontIndex++) {
			if (fonts[fontIndex].station == station && fonts[fontIndex].lineChars == charsPerLine) {
				break;
			}
		}

		// Without an exact match the font with the smallest lineChars above the request is chosen;
		// with fonts of 42 and 56, a request for 44 gives the 56 font, 60 is illegal because it
		// exceeds the largest, and a station with no fonts is illegal.
		if (fontIndex >= fonts.length) {
			//There is no match, so determine if there is a larger font
			for (int i = 0; i < fonts.length; i++) {
				if (fonts[i].station == station) {
					//Check to see if it's the max lineChars for the station
					if (fonts[i].lineChars > maxChars) {
                        maxChars = fonts[i].lineChars;
                    }
					if (fonts[i].lineChars > charsPerLine) {
						int diff = Math.abs(fonts[i].lineChars - charsPerLine);
						if (diff < minDiff) {
							minDiff = diff;
							closestIndex = i;
						}
					}
				}
			}
			// A larger font must also lie less than 1000 characters above the request, since
			// minDiff starts at 1000.
			if (charsPerLine > maxChars) {
                throw new JposException(JPOS_E_ILLEGAL);
            } else if (closestIndex == -1) {
                throw new JposException(JPOS_E_ILLEGAL);
            } else {
                lineChars = fonts[closestIndex].lineChars;
                fontIndex = closestIndex;
            }
		} else {
			lineChars = charsPerLine;
		}
		Tracer.trace(4, className, "computeLineChars() =  " + lineChars, "Entry");
		return fontIndex;
	}

	/**
		 * Sets the line width and line chars state for the station from the
		 *   font chosen by computeLineChars; for the receipt station it also
		 *   sets the line spacing.
		 *
		 */
	public void setStateLineChars(int charsPerLine, int station) throws JposException {
		Tracer
			.trace(
				4,
				className,
				"setStateLineChars(" + charsPerLine + ", " + station + ")",
				"Entry");

		int xMicrons;

		// The stored LineChars is the requested value, while width and spacing come from the font
		// computeLineChars picks, which may be wider.
		PrinterFont[] printerFonts = getPrinterFonts();
		int fontIndex = computeLineChars(charsPerLine, station);

		int lineChars = printerFonts[fontIndex].lineChars;

		//convert lineWidth to map mode units
		xMicrons =
			mapModeCalc.convertFromMapModeToMicrons(
				PTR_MM_DOTS,
				printerFonts[fontIndex].lineDots,
				getDotsPerInchWide(station),
				getMicronsPerStep(station));
		// The font's width in dots is turned into the current map mode through microns with the
		// horizontal dots per inch; spacing below uses the vertical dots per inch.
		int lineWidth =
			mapModeCalc.convertFromMicronsToMapMode(
				serviceState.getMapMode(),
				xMicrons,
				getDotsPerInchWide(station),
				getMicronsPerStep(station));

		//convert lineSpacing to map mode units
		xMicrons =
			mapModeCalc.convertFromMapModeToMicrons(
				PTR_MM_DOTS,
				printerFonts[fontIndex].lineSpacing,
				getDotsPerInchHigh(station),
				getMicronsPerStep(station));
		int lineSpacing =
			mapModeCalc.convertFromMicronsToMapMode(
				serviceState.getMapMode(),
				xMicrons,
				getDotsPerInchHigh(station),
				getMicronsPerStep(station));

		switch (station) {
		case PTR_S_JOURNAL :
			serviceState.setJrnLineWidth(lineWidth);
			serviceState.setJrnLineChars(charsPerLine);
			break;
		case PTR_S_RECEIPT :
			serviceState.setRecLineWidth(lineWidth);
			serviceState.setRecLineChars(charsPerLine);
			// Only the receipt takes the font's spacing; setRecLineSpacing writes the new feed and
			// rescales the lines to the cut position.
			setRecLineSpacing(lineSpacing);
			break;
		case PTR_S_SLIP :
			serviceState.setSlpLineWidth(lineWidth);
			serviceState.setSlpLineChars(charsPerLine);
			break;
		}
		Tracer.trace(4, className, "setStateLineChars()", "Exit");
	}

	//////////////////////////////////////
	// State Maintenance
	//////////////////////////////////////

	/**
	 * Queries the printer status, setting all the values in the
	 *  POSPrinterServiceState object.
	 */
	protected void queryPrinterStatus() {
		// The receipt paper sensor is then checked only while the receipt is the selected station.
		queryPrinterStatus(false);
	}

	/**
	 * Queries the printer status, setting all the values in the
	 *  POSPrinterServiceState object.  The receipt status is checked when the
	 *  receipt is selected or when the flag is true.
	 */
	protected void queryPrinterStatus(boolean receiptEmptyEventMustBePosted) {
		Tracer.trace(4, className, "queryPrinterStatus("+receiptEmptyEventMustBePosted+")", "Entry");

		try {
			// Three status bytes are read, and each block below updates one condition; any
			// exception, such as an I/O failure, is only traced, leaving earlier values in place.
			byte[] status = serial4610Device.getStatus();
			if ((status[1] & 0x40) != 0)
				bufferEmpty.set(true);
			else
				bufferEmpty.set(false);

			// Only sets commandComplete; clearing it is left to clearBitmaps.
			if ((status[2] & 0x80) != 0)
				commandComplete.set(true);

			// Check the current document status.
			if (serviceState.getCapSlpPresent()) {
				Tracer.trace(4, className, "queryPrinterStatus()", "Checking slip station");
				// Check document registered status
				if ((status[1] & 0x01) == 0) {
					// A clear bit 0x01 in status byte 1 means registered and clears cause 32; an
					// unregistered slip sets cause 32 only while the slip is selected.
					Tracer.trace(4, className, "queryPrinterStatus()", "Document is registered");
					if (printerErrorCause == 32)
						printerErrorCause = 0;
					documentRegistered.set(true);
				} else {
					Tracer.trace(4, className, "queryPrinterStatus()", "Document is not registered");
					if (selectedStations == PTR_S_SLIP)
						printerErrorCause = 32;
					documentRegistered.set(false);
				}

				// Update slp inserted/empty status
				if ((status[1] & 0x06) == 0x06) {
					// Both bits 0x06 set means empty; PTR_SUE_SLP_EMPTY is posted only on the
					// change and only when enabled, and cause 16 is set only while the slip is
					// selected.
					Tracer.trace(4, className, "queryPrinterStatus()", "Slip station is empty");
					if (serviceState.getSlpEmpty() == false) {
						serviceState.setSlpEmpty(true);
						serviceState.setSlpPrintSide(PTR_PS_UNKNOWN);

						if (serviceState.getDeviceEnabled() == true) {
							eventQueueManager.postEvent(
								new StatusUpdateEvent(eventSource, PTR_SUE_SLP_EMPTY));
						}
					}
					if (selectedStations == PTR_S_SLIP)
						printerErrorCause = 16;
					documentInserted.set(false);
				} else {
					Tracer.trace(4, className, "queryPrinterStatus()", "Slip is inserted");
					if (serviceState.getSlpEmpty() == true) {
						serviceState.setSlpEmpty(false);
						serviceState.setSlpPrintSide(PTR_PS_SIDE1);

						if (serviceState.getDeviceEnabled() == true)
							eventQueueManager.postEvent(
								new StatusUpdateEvent(eventSource, PTR_SUE_SLP_PAPEROK));
					}
					if (printerErrorCause == 16)
						printerErrorCause = 0;
					documentInserted.set(true);
				}
			}

			// The receipt paper sensor is checked only when the receipt is selected or the caller
			// asks for it.
			if ((selectedStations == PTR_S_RECEIPT || receiptEmptyEventMustBePosted)
					&& serviceState.getCapRecPresent()) {
				Tracer.trace(4, className, "queryPrinterStatus()", "Receipt station is present");
				boolean fireRecPaperOkEvent = false;
				if (serviceState.getCapRecEmptySensor()) {
					Tracer.trace(4, className, "queryPrinterStatus()", "Receipt has empty sensor");
					// Bit 0x40 of status byte 0 means empty; PTR_SUE_REC_EMPTY is posted once on
					// the change, and a change back to paper posts PTR_SUE_REC_PAPEROK below.
					if ((status[0] & 0x40) == 0x40) {
						Tracer.trace(4, className, "queryPrinterStatus()", "Receipt is empty");
						if (serviceState.getRecEmpty() == false) {
							serviceState.setRecEmpty(true);

							if (serviceState.getDeviceEnabled() == true) {
								StatusUpdateEvent event =
									new StatusUpdateEvent(eventSource, PTR_SUE_REC_EMPTY);
								eventQueueManager.postEvent(event);
							}
						}
					} else {
						if (serviceState.getRecEmpty() == true) {
							serviceState.setRecEmpty(false);
							fireRecPaperOkEvent = true;
						}
					}
				}
				if (serviceState.getCapRecNearEndSensor()) { // only traced
					Tracer.trace(4, className, "queryPrinterStatus()", "Receipt has low sensor");
				}

				if (fireRecPaperOkEvent == true && serviceState.getDeviceEnabled() == true) {
					StatusUpdateEvent event = new StatusUpdateEvent(eventSource, PTR_SUE_REC_PAPEROK);
					eventQueueManager.postEvent(event);
				}
			}

			// An open cover sets cause 1 on every query, replacing any other cause, and posts
			// PTR_SUE_COVER_OPEN only on the change.
			if ((status[0] & 0x20) != 0) {
				Tracer.trace(4, className, "queryPrinterStatus()", "Cover is open");
				printerErrorCause = 1;
				if (serviceState.getCoverOpen() == false) {
					serviceState.setCoverOpen(true);

					if (serviceState.getDeviceEnabled() == true) {
						StatusUpdateEvent event =
							new StatusUpdateEvent(eventSource, PTR_SUE_COVER_OPEN);
						eventQueueManager.postEvent(event);
					}
				}
			} else {
				// A closed cover clears only cause 1, so other causes stay until cleared
				// elsewhere.
				if (printerErrorCause == 1)
					printerErrorCause = 0;
				if (serviceState.getCoverOpen() == true) {
					serviceState.setCoverOpen(false);

					if (serviceState.getDeviceEnabled() == true) {
						StatusUpdateEvent event =
							new StatusUpdateEvent(eventSource, PTR_SUE_COVER_OK);
						eventQueueManager.postEvent(event);
					}
				}
			}
		} catch (Exception e) {
			Tracer.trace(
				4,
				className,
				"queryPrinterStatus()",
				"caught exception: " + e.getMessage());
			if (Tracer.getTraceLevel() >= 4)
				e.printStackTrace();
		}

		Tracer.trace(4, className, "queryPrinterStatus()", "Exit");
	}

	/**
	 * Converts the JavaPOS POSPrinterService nStation parameter to the printer's station numbering.
	 */
	int getPosNprintStation(int nStation) throws JposException {
		// The same mapping doPrinting and PrintingMode use: journal 2, receipt 1, slip 4.
		switch (nStation) {
		case PTR_S_JOURNAL :
			return 2;
		case PTR_S_RECEIPT :
			return 1;
		case PTR_S_SLIP :
			return 4;
		default :
			throw new JposException(JPOS_E_ILLEGAL, "Illegal station");
		}
	}

	/**
	 * Returns the DI width of the font used for the slip line chars.
	 */
	private int getDiWidth() throws JposException {
		Tracer.trace(4, className, "getDiWidth()", "Entry");

		PrinterFont[] fonts = getPrinterFonts();
		int diWidth = 0;

		// Uses the font computeLineChars picks for the current SlpLineChars, so it throws
		// JPOS_E_ILLEGAL when no slip font fits.
		int fontIndex = computeLineChars(serviceState.getSlpLineChars(), PTR_S_SLIP);
		diWidth = fonts[fontIndex].diWidth;

		Tracer.trace(4, className, "getDiWidth() = " + diWidth, "Exit");
		return diWidth;
	}

	/**
	 * Converts the receipt spacing from the current map mode into microns; getPosNlineFeed calls
	 * this each time, so the feed follows the stored spacing.
	 */
	protected int calculatePosNlineFeedCR() throws JposException {
		Tracer.trace(4, className, "calculatePosNlineFeedCR()", "Entry");

		//Convert RecLineSpacing to microns
		int microns =
			mapModeCalc.convertFromMapModeToMicrons(
				serviceState.getMapMode(),
				serviceState.getRecLineSpacing(),
				getDotsPerInchHigh(PTR_S_RECEIPT),
				getMicronsPerStep(PTR_S_RECEIPT));

		Tracer.trace(
			4,
			className,
			"calculatePosNlineFeedCR()",
			"Exit (" + microns + ")");
		return microns;
	}

	/**
	 * Same conversion for the slip spacing, with no sideways doubling; that is applied when the
	 * feed is written.
	 */
	protected int calculatePosNlineFeedDI() throws JposException {
		Tracer.trace(4, className, "getDiLineFeed()", "Entry");

		int microns = 0;
		int slpLineSpacing = serviceState.getSlpLineSpacing();
		
		//Now, we need to calculate the microns spacing
		microns =
			mapModeCalc.convertFromMapModeToMicrons(
				serviceState.getMapMode(),
				slpLineSpacing,
				getDotsPerInchHigh(PTR_S_SLIP),
				getMicronsPerStep(PTR_S_SLIP));
		Tracer.trace(4, className, "getDiLineFeed() = " + microns, "Exit");
		return microns;
	}

	/**
	 * Same conversion for the journal spacing.
	 */
	protected int calculatePosNlineFeedSJ() throws JposException {
		Tracer.trace(4, className, "getSjLineFeed()", "Entry");

		int microns = 0;
		int jrnLineSpacing = serviceState.getJrnLineSpacing();

		//Now, we need to calculate the microns spacing
		microns =
			mapModeCalc.convertFromMapModeToMicrons(
				serviceState.getMapMode(),
				jrnLineSpacing,
				getDotsPerInchHigh(PTR_S_JOURNAL),
				getMicronsPerStep(PTR_S_JOURNAL));

		Tracer.trace(4, className, "getSjLineFeed() = " + microns, "Exit");
		return microns;
	}

	public abstract int getDotsPerInchHigh(int station) throws JposException;

	public abstract int getDotsPerInchWide(int station) throws JposException;

	public abstract int getMicronsPerStep(int station) throws JposException;

	public abstract int getMaxBytesPerWrite(int station) throws JposException;

	public abstract int getWriteBufferSize();

	/**
	 * No width limit in this class; the same holds for the height below.
	 */
	public int getMaxBitmapWidth(int station) throws JposException {
		return Integer.MAX_VALUE;
	}

	public int getMaxBitmapHeight(int station) throws JposException {
		return Integer.MAX_VALUE;
	}

	/**
	 * -1 for both forced sizes here.
	 */
	public int getForcedBitmapHeight() {
		return -1;
	}

	public int getForcedBitmapWidth() {
		return -1;
	}

	/**
	 * Returns the header that precedes each band of bitmap data.
	 */
	public abstract byte[] getBitmapHeader(int widthByteCount, int bitmapMode) throws JposException;

	/**
	 * Method requiresLinefeed.
	 * @return boolean
	 */
	public abstract boolean requiresLinefeed(int station);

	/**
	 * Writes a single line feed byte for bitmap bands that need it.
	 */
	private void sendLinefeed() throws JposException {
		Tracer.trace(4, className, "sendLineFeed()", "Entry");
		serial4610Device.write(new byte[] { 0x0A });
		Tracer.trace(4, className, "sendLineFeed()", "Exit");
	}

	public void handleDeviceOnlineMessage() {
	}

	/**
	 * Receives the device's callbacks and turns them into monitor changes and status queries on
	 * the enclosing service.
	 */
	private class POSPrinterListener
		implements
			Serial4610PrnChaseCompleteListener,
			Serial4610PrnPrinterErrorListener,
			Serial4610PrnStatusChangeListener {
		/*
		 Serial4610PrnChaseCompleteListener interface
		 */
		public void serial4610PrnChaseCompleteOccurred() {
			Tracer
				.trace(
					3,
					className,
					"serial4610PrnChaseCompleteOccurred()",
					"Entry");

			// Releases the thread waiting in chase(int).
			chaseCompleted.set(true);

			Tracer
				.trace(
					3,
					className,
					"serial4610PrnChaseCompleteOccurred()",
					"Exit");
		}

		/*
		 * Serial4610PrnPrinterErrorListener interface
		 */
		public void serial4610PrnPrinterErrorOccurred(byte[] status, int cause) {
			Tracer
				.trace(
					4,
					className,
					"serial4610PrnPrinterErrorOccurred(status, cause)",
					"Entry");

			// Only traces a name for some causes, and only above trace level 3.
			if (Tracer.getTraceLevel() > 3) {
				switch (cause) {
				case 1 :
					Tracer
						.trace(
							4,
							className,
							"serial4610PrnPrinterErrorOccurred()",
							"cause == PosERROR_COVER_OPEN");
					break;
				case 2 :
					Tracer
						.trace(
							4,
							className,
							"serial4610PrnPrinterErrorOccurred()",
							"cause == PosERROR_TRANSPORT_ERROR");
					break;
				case 16 :
					Tracer
						.trace(
							4,
							className,
							"serial4610PrnPrinterErrorOccurred()",
							"cause == PosERROR_DOCUMENT_NOT_INSERTED");
					break;
				case 512 :
					Tracer
						.trace(
							4,
							className,
							"serial4610PrnPrinterErrorOccurred()",
							"cause == PosERROR_EEPROM_LOAD_ERROR");
					break;
				case 1024 :
					Tracer
						.trace(
							4,
							className,
							"serial4610PrnPrinterErrorOccurred()",
							"cause == PosERROR_EEPROM_FULL");
					break;
				case 8192 :
					Tracer
						.trace(
							4,
							className,
							"serial4610PrnPrinterErrorOccurred()",
							"cause == PosERROR_DI_FEED_ERROR");
					break;
				case 16384 :
					Tracer
						.trace(
							4,
							className,
							"serial4610PrnPrinterErrorOccurred()",
							"cause == PosERROR_STARTUP_ERROR");
					break;
				case -32768 :
					Tracer
						.trace(
							4,
							className,
							"serial4610PrnPrinterErrorOccurred()",
							"cause == PosERROR_COMMAND_REJECTED");
					break;
				}
			}

			// The status query runs first, so the cause reported by the callback replaces any
			// cause the query set.
			queryPrinterStatus();

			printerErrorCause = cause;

			//Release any chase that is waiting, since the action it waits for
			// is halted by this error.
			Tracer
				.trace(
					4,
					className,
					"serial4610PrnPrinterErrorOccurred()",
					"Forcing chase timeout");
			// The chase is released with a timeout, so chase(int) runs checkPrinterErrorCause,
			// which reports the stored cause.
			chaseCompleted.forceTimeout();

			Tracer
				.trace(
					4,
					className,
					"serial4610PrnPrinterErrorOccurred()",
					"Exit");
		}

		public void serial4610PrnStatusChangeOccurred(byte[] status) {
			Tracer
				.trace(
					4,
					className,
					"serial4610PrnStatusChangeOccurred()",
					"Entry");

			// Passes true so the receipt sensor is checked whatever station is selected.
			queryPrinterStatus(true);

			//Unblock a pending chase while the cover is open.
			if (printerErrorCause == 1
				&& chaseCompleted.isFalse()) {
				// Only an open cover releases a pending chase here; other status changes leave it
				// waiting.
				Tracer
					.trace(
						4,
						className,
						"serial4610PrnStatusChangeOccurred()",
						"Forcing chase timeout");
				chaseCompleted.forceTimeout();
			}

			Tracer
				.trace(
					4,
					className,
					"serial4610PrnStatusChangeOccurred()",
					"Exit");
		}
	}

	/**
	 * If the Exception received is a JposException, it is cast and
	 *  returned.  If it is not JposException, a new JposException is
	 *  created, wrapping the Exception.
	 */
	public JposException createJposException(Exception e) throws JposException {
		// Returns the exception instead of throwing it, so callers write throw
		// createJposException(e) and JposExceptions keep their codes.
		if (e instanceof JposException)
			return((JposException) e);
		return (new JposException (JPOS_E_FAILURE, e.getMessage(), e));
	}

	/**
	 * Checks the stations specified to see whether one of the following is true:
	 *  1.  The printer is offline.
	 *  2.  The cover is open.
	 *  3.  The journal station is empty.
	 *  4.  The receipt station is empty.
	 * @param stations
	 * @throws JposException
	 */
	public void checkStations(int stations) throws JposException {
		// The selection is recorded before any check, so even a failed check leaves
		// checkPrinterErrorCause testing the right station.
		selectedStations = stations;

		// Checks run in order: offline, then cover open, then paper empty for the stations in the
		// code.
		if (!isOnline())
			throw new JposException(JPOS_E_OFFLINE);

		if (serviceState.getCoverOpen())
			throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_COVER_OPEN);

		// A slip alone gets no paper check here; slip presence is checked by each slip process
		// method.
		switch (stations) {
		case PTR_S_JOURNAL :
		case PTR_S_JOURNAL_SLIP :
		case PTR_TWO_SLIP_JOURNAL :
			if (serviceState.getJrnEmpty())
				throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_JRN_EMPTY);
			break;
		case PTR_S_RECEIPT :
		case PTR_S_RECEIPT_SLIP :
		case PTR_TWO_SLIP_RECEIPT :
			if (serviceState.getRecEmpty())
				throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_REC_EMPTY);
			break;

		// PTR_S_RECEIPT + PTR_S_JOURNAL is the JavaPOS journal-receipt code; both paper flags are
		// tested, journal first.
		case PTR_S_RECEIPT + PTR_S_JOURNAL :
		case PTR_TWO_RECEIPT_JOURNAL :
			if (serviceState.getJrnEmpty())
                throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_JRN_EMPTY);
			if (serviceState.getRecEmpty())
                throw new JposException(JPOS_E_EXTENDED, PTR_EPTR_REC_EMPTY);
			break;
		}
	}

	/**
	 * Sets the keepInRawMode flag.
	 *
	 * @param keepInRawMode
	 */
	private void setKeepInRawMode(boolean keepInRawMode) {
		this.keepInRawMode = keepInRawMode;
	}
	public abstract int getMaxPrintBitmapSize() throws JposException;
	public abstract int getMaxSetBitmapSize(int station) throws JposException;
	public abstract void doPrinting(int station, String tempFileName, String PosNlineFeed, byte[] bitmap, int align, int distortion, boolean keepInRawMode, boolean transactionMode, int maxHeight) throws JposException;
	public abstract void clearMessages() throws JposException;
	public abstract void processPrintBarCode(PrintBarCodeData data) throws JposException;

	///////////////
	protected class PrintingMode {
		/**
		 * The JavaPOS station constant this mode belongs to; it selects the branch in every switch
		 * below.
		 */
		int station;
		/**
		 * The printer's station number, set in the constructor with the same mapping as
		 * getPosNprintStation.
		 */
		int posNprintStation;
		String PosNlineFeed;
		/**
		 * -1 until setPosNlineFeed stores a value or getPosNlineFeed recomputes it.
		 */
		int posNlineFeed = -1;
		/**
		 * Starts normal; changed only through setRotation, whose transitions enforce the allowed
		 * order.
		 */
		int rotation = PTR_RP_NORMAL;
		/**
		 * True between beginTransaction and endTransaction or clearTransaction; while true,
		 * process methods skip selection and chasing for this station.
		 */
		boolean transaction = false;
		/**
		 * Only ever written false; isSideways derives its answer from rotation, not from this
		 * field.
		 */
		boolean sideways = false;

		/**
		 * Only the three single stations are accepted; anything else is JPOS_E_FAILURE.
		 */
		public PrintingMode(int station) throws JposException {
			this.station = station;
			switch (station) {
			case PTR_S_JOURNAL :
				posNprintStation = 2;
				PosNlineFeed = "lineFeedSJ";
				break;
			case PTR_S_RECEIPT :
				posNprintStation = 1;
				PosNlineFeed = "lineFeedCR";
				break;
			case PTR_S_SLIP :
				posNprintStation = 4;
				PosNlineFeed = "lineFeedDI";
				break;
			default :
				throw new JposException(JPOS_E_FAILURE);
			}
		}
		/**
		 * @return the line feed in microns, recalculated from the station's line spacing
		 */
		public int getPosNlineFeed() throws JposException {
			// Recomputed from the service state on every call, so a value stored by
			// setPosNlineFeed is replaced by the spacing-derived one on the next read.
			switch (station) {
			case PTR_S_JOURNAL :
				posNlineFeed = calculatePosNlineFeedSJ();
				break;
			case PTR_S_RECEIPT :
				posNlineFeed = calculatePosNlineFeedCR();
				break;
			case PTR_S_SLIP :
				posNlineFeed = calculatePosNlineFeedDI();
				break;
			default :
				throw new JposException(JPOS_E_FAILURE);
			}
			return posNlineFeed;
		}

		/**
		 * Sends the new line feed value to the printer, then stores it.
		 * @param newLineFeed
		 */
		public void setPosNlineFeed(int newLineFeed) throws JposException {
			// Receipt and slip write a station select and feed command at once; the journal
			// returns without writing or storing the value.
			switch (station) {
			case PTR_S_RECEIPT :
				// The receipt feed is microns divided by microns per step, cast to a byte without
				// the even rounding selectStations applies; 3000 microns at 100 per step sends 30.
				serial4610Device.write(
					new byte[] { 0x1b, 'c', '1', 0x02, 0x1b, '3', (byte) (newLineFeed / getMicronsPerStep(PTR_S_RECEIPT))});
				break;

			case PTR_S_SLIP :
				// A sideways slip in dots mode doubles the step count, matching selectStations.
				byte nLines = (byte) (newLineFeed / getMicronsPerStep(PTR_S_SLIP));
				if (isSideways() && serviceState.getMapMode() == PTR_MM_DOTS)
					nLines *= 2;
				serial4610Device.write(
					new byte[] { 0x1b, 'c', '1', 0x04, 0x1b, '3', nLines });
				break;

			default :
				return;
			}
			posNlineFeed = newLineFeed;
		}

		/**
		 * @return the current rotation
		 */
		public int getRotation() {
			return rotation;
		}

		/**
		 * @param rotation
		 */
		public void setRotation(int rotation) throws JposException {
			Tracer.trace(4, "PrintingMode", "setRotation(" + rotation + ")", "Entry");
			// Normal can follow any rotation; a 90-degree rotation can only start from normal, and
			// 180 can only start from normal; moving between different non-normal rotations is
			// JPOS_E_ILLEGAL, and a repeat of the current non-normal rotation does nothing.
			switch (rotation) {
			case PTR_RP_NORMAL :
				try {
					switch (this.rotation) {
					case PTR_RP_RIGHT90 :
					case PTR_RP_LEFT90 :
						try {
							// Leaving sideways waits up to 200000 ms for the rotated output; a
							// failed chase runs checkStations, which may throw a more specific
							// error, else JPOS_E_FAILURE.
							chase(200000);
						} catch (Exception e) {
							checkStations(station);
							throw new JposException(JPOS_E_FAILURE);
						}
						break;
					}
				} finally {
					// The rotation becomes normal even when the chase fails.
					this.rotation = PTR_RP_NORMAL;
				}
				break;
			// The station is selected and chased before the rotation is stored, so a slip is still
			// selected with its normal station code here; processRotatePrint selects again after
			// this call.
			case PTR_RP_RIGHT90 :
				switch (this.rotation) {
				case PTR_RP_NORMAL :
					selectStations(station);
					chase(10000);
					this.rotation = rotation;
					break;
				case PTR_RP_LEFT90 :
				case PTR_RP_ROTATE180 :
					throw new JposException(JPOS_E_ILLEGAL);
				}
				break;
			case PTR_RP_LEFT90 :
				switch (this.rotation) {
				case PTR_RP_NORMAL :
					selectStations(station);
					chase(10000);
					this.rotation = rotation;
					break;
				case PTR_RP_RIGHT90 :
				case PTR_RP_ROTATE180 :
					throw new JposException(JPOS_E_ILLEGAL);
				}
				break;
			// Upside-down printing needs no selection or chase here; selectStations sends the flag
			// the next time the receipt is selected.
			case PTR_RP_ROTATE180 :
				switch (this.rotation) {
				case PTR_RP_NORMAL :
					this.rotation = PTR_RP_ROTATE180;
					break;
				case PTR_RP_LEFT90 :
				case PTR_RP_RIGHT90 :
					throw new JposException(JPOS_E_ILLEGAL);
				}
				break;
			// Unknown rotation values are refused.
			default :
				throw new JposException(JPOS_E_ILLEGAL);
			}

			Tracer
				.trace(
					4,
					"PrintingMode",
					"setRotation() = " + this.rotation,
					"Entry");
		}

		/**
		 * @return true if the station prints rotated by 90 degrees
		 */
		public boolean isSideways() {
			return rotation == PTR_RP_LEFT90 || rotation == PTR_RP_RIGHT90;
		}

		public void clearSideways() {
			sideways = false;
		}

		/**
		 * The station is selected before the flag is set, since selection is skipped while a
		 * transaction is active.
		 */
		public void beginTransaction() throws JposException {
			selectStations(station);
			transaction = true;
		}

		/**
		 * @throws JposException
		 */
		public void endTransaction() throws JposException {
			// The chase runs while transaction is still true, so chase(int) skips it when this
			// station is the one selected; the flag is cleared in finally whether or not the chase
			// fails.
			try {
				chase();
			} catch (Exception e) {
				checkStations(station);
				throw new JposException(JPOS_E_FAILURE);
			} finally {
				transaction = false;
			}
		}

		/**
		 * Ends the transaction without chasing; used after failures and by clearOutput.
		 */
		public void clearTransaction() {
			transaction = false;
		}

		/**
		 * @return true if the station is in transaction mode
		 */
		public boolean isTransaction() {
			return transaction;
		}

	}
}
