package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.POSPrinterServiceImp;
import com.ibm.jpos.services.POSPrinterServiceState;
import com.ibm.jpos.services.ibmprinter.CacheVector;
import com.ibm.jpos.services.ibmprinter.CacheVectorEntry;
import com.ibm.jpos.services.ibmprinter.DirectIOBitmapInfo;
import com.ibm.jpos.services.ibmprinter.PrintBarCodeData;
import com.ibm.jpos.services.ibmprinter.PrintBitmapImageInfo;
import com.ibm.jpos.services.ibmprinter.PrintDataCompiler;
import com.ibm.jpos.services.ibmprinter.PrinterFont;
import com.ibm.jpos.services.ibmprinter.RotatePrintData;
import com.ibm.jpos.services.ibmprinter.SetCharacterSetData;
import com.ibm.jpos.util.ByteBuffer;
import com.ibm.jpos.util.ByteEncoder;
import com.ibm.jpos.util.JposEntryInfo;
import com.ibm.jpos.util.Tracer;
import com.ibm.poss.PosDef;

import java.io.UnsupportedEncodingException;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.EventCallbacks;

/**
 * The <code>IBM4610POSPrinterImp</code> class is the IBM 4610 specific
 * implementation of the serial POSPrinter JavaPOS service.
 */
public class IBM4610POSPrinterImp  extends Serial4610POSPrinterServiceImp implements PosDef,POSPrinterServiceImp, POSPrinterConst {
	private static final String className = "IBM4610POSPrinterImp";

	protected Serial4610PrintDataCompiler   printDataCompiler = null;
	protected boolean                       serviceStateReset = false;
	protected int[]                         index           = new int[1];

	// PDF417 settings, may be overridden by the JposEntry properties
	private String      aspectRatioH        = "1";
	private String      aspectRatioW        = "2";
	private String      eccLevelH           = "0";
	private String      eccLevelL           = "15";
	private String      truncation          = "0";

	protected IBM4610POSPrinterImp(DeviceServiceAbstraction deviceServiceAbstraction) throws JposException {
		super(deviceServiceAbstraction);

		Tracer.trace(
			4,
			className,
			"Constructor()",
			"Entry");

		Tracer.trace(
			4,
			className,
			"Constructor()",
			"Exit");
	}

	public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {
		JposEntryInfo jposEntryInfo;

		Tracer.trace(
			4,
			className,
			"open(" + logicalName + ")",
			"Entry");

		super.open(logicalName, eventCallbacks);

		synchronized (super.serial4610Device.getIOSemaphore()) {

			printDataCompiler = new Serial4610PrintDataCompiler((POSPrinterServiceState) super.getDeviceServiceState());
			
			// The overrides are read after super.open. Each one must be a String holding an
			// integer, and that is checked only when a PDF417 is printed.
			jposEntryInfo = super.serviceState.getJposEntryInfo();
			if ( jposEntryInfo != null ) {
				if (jposEntryInfo.getPropertyValue("aspectRatioH") != null) {
					aspectRatioH = (String)jposEntryInfo.getPropertyValue("aspectRatioH");
				}
				if (jposEntryInfo.getPropertyValue("aspectRatioW") != null) {
					aspectRatioW = (String)jposEntryInfo.getPropertyValue("aspectRatioW");
				}
				if (jposEntryInfo.getPropertyValue("eccLevelH") != null) {
					eccLevelH = (String)jposEntryInfo.getPropertyValue("eccLevelH");
				}
				if (jposEntryInfo.getPropertyValue("eccLevelL") != null) {
					eccLevelL = (String)jposEntryInfo.getPropertyValue("eccLevelL");
				}
				if (jposEntryInfo.getPropertyValue("truncation") != null) {
					truncation = (String)jposEntryInfo.getPropertyValue("truncation");
				}
			}
			Tracer.trace(
				4,
				className,
				"open()",
				"Exit");
		}
	}

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		Tracer.trace(
			4,
			className,
			"setDeviceEnabled(" + deviceEnabled + ")",
			"Entry");
		
		super.setDeviceEnabled(deviceEnabled);
		
		Tracer.trace(
			4,
			className,
			"setDeviceEnabled()",
			"Exit");
	}

	protected PrintDataCompiler getPrintDataCompiler() {
		return printDataCompiler;
	}

	/**
	 * Processes dynamic posprinter service capabilities.  This method sets those properties
	 * whose values are only determined after the hardware or service
	 * has been opened.<p>
	 * <p/>
	 * This method checks if code page is DBCS, if so the sideways slip
	 * capabilities are false.
	 *
	 * @see #open
	 */
	protected void processDynamicCapabilities() throws JposException {
		Tracer.trace(
			4,
			className,
			"processDynamicCapabilities()",
			"Entry");

		super.processDynamicCapabilities();

		synchronized (super.serial4610Device.getIOSemaphore()) {
			try {
				// DBCS code pages get no sideways slip printing. SBCS pages allow 147 characters
				// by 17 lines when the slip is rotated left 90.
				if (ByteEncoder.isDBCSCodePage(ByteEncoder.getCodePage(super.serviceState.getCharacterSet()))) {
					Tracer.trace(
						4,
						className,
						"processDynamicCapabilities()",
						"Code page is DBCS");
		
					super.serviceState.setCapSlpLeft90(false);
					super.serviceState.setSlpSidewaysMaxChars(0);
					super.serviceState.setSlpSidewaysMaxLines(0);
				} else {
					Tracer.trace(
						4,
						className,
						"processDynamicCapabilities()",
						"Code page is SBCS");
					
					super.serviceState.setCapSlpLeft90(true);
					super.serviceState.setSlpSidewaysMaxChars(147);
					super.serviceState.setSlpSidewaysMaxLines(17);
				}
			} catch (Exception e) {
				checkPrinterErrorCause();
				throw createJposException(e);
			}

			/* printer ID reports whether both sides of a slip can be printed */
			if ((super.serial4610Device.getPrinterID()[2] & 2) != 0) {
				super.serviceState.setCapSlpBothSidesPrint(true);
			}
			Tracer.trace(
				4,
				className,
				"processDynamicCapabilities()",
				"Exit");
		}
	}

	/**
	 * This method checks if peripheral has both sides print
	 * capability. If not, exception is thrown. It checks the
	 * cover and document status and throws an exception if the
	 * cover is open or no document is inserted. Otherwise the
	 * document is flipped.
	 *
	 * @exception JposException if the document cannot be flipped
	 */
	void doDirectIOFlipCheck() throws JposException {
		Tracer.trace(
			4,
			className,
			"doDirectIOFlipCheck()",
			"Entry");

		synchronized (super.serial4610Device.getIOSemaphore()) {
			// The checks run in this order and throw before anything is written, so a refused flip
			// sends no bytes.
			if (! super.serviceState.getCapSlpBothSidesPrint()) {
				throw new JposException(
					JposConst.JPOS_E_FAILURE,
					"Flipper not present.");
			}
			
			if (super.serviceState.getCoverOpen()) {
				throw new JposException(
					JposConst.JPOS_E_EXTENDED,
					POSPrinterConst.JPOS_EPTR_COVER_OPEN);
			}
	
			if (super.documentInserted.isFalse()) {
				throw new JposException(
					JposConst.JPOS_E_EXTENDED,
					POSPrinterConst.JPOS_EPTR_SLP_EMPTY);
			}
	
			// The slip is selected before ESC 5 is sent.
			selectStations(POSPrinterConst.PTR_S_SLIP);
			super.serial4610Device.write(new byte[] { 0x1b, 0x35 });   // ESC 5: flip the paper
			chase(30000);
	
			Tracer.trace(
				4,
				className,
				"doDirectIOFlipCheck()",
				"Exit");
		}
	}

	/**
	 * Sends a print downloaded bitmap command to the peripheral.  If index is 0,
	 * then this will clear the downloaded bitmaps list; otherwise, it will print
	 * the downloaded bitmap with that index (at most 40).
	 *
	 * @param index index of the downloaded bitmap, or 0 to clear all
	 * @param info DirectIOBitmapInfo containing station
	 * @exception JposException thrown when the bitmap cannot be printed
	 */
	void doDirectIOPrintDownloadedBitmap(int index, DirectIOBitmapInfo info) throws JposException {
		CacheVectorEntry entry = null;

		Tracer.trace(
			4,
			className,
			"doDirectIOPrintDownloadedBitmap(" + index + ")",
			"Entry");
	
		synchronized (super.serial4610Device.getIOSemaphore()) {
			if (index == 0) {
				// The printer and the cache are cleared together. Only BITMAP entries are removed;
				// MESSAGE entries stay.
				clearBitmaps();
				/* cacheVector entries may contain Download Data entries as well as Print DL bitmap entries */
				if (super.printBitmapUtil != null) {
					super.printBitmapUtil.cacheVector.removeAllElements(CacheVector.BITMAP);
				}
			} else {
			
				// Valid indexes are 1 to 40; 0 is handled above as clear-all.
				if (index > 40) {
					//cannot print bitmap above index 40
					throw new JposException(
						JposConst.JPOS_E_ILLEGAL);
				}

				if(super.printBitmapUtil == null) {
					//No Bitmaps downloaded (error)
					throw new JposException(
						JposConst.JPOS_E_FAILURE);
				}

				// The cache maps the caller's index to a printer slot. entry.index is what gets
				// sent, not index.
				entry = super.printBitmapUtil.cacheVector.get(CacheVector.BITMAP, info.station, index);
				if ( entry == null ) {
					throw new JposException(
						JposConst.JPOS_E_FAILURE);
				}

				debugPrintBitmap.println("printing "+index+" from "+entry.index);
	
				checkStations(info.station);
				selectStations(info.station);

				byte[] bytes = new byte[4];
				bytes[0] = (byte) 0x1d;
				bytes[1] = (byte) 0x2f;
				bytes[2] = (byte) 0x00;
				bytes[3] = (byte)entry.index;
				// The flag is reset before writing so that a completion left from an earlier
				// command is not carried into this one.
				super.chaseCompleted.set(false);
				try {
					super.serial4610Device.write(bytes);
					chase(30000);
				}
				catch (Exception e) {
					throw createJposException(e);
				}
			}
			
			Tracer.trace(
				4,
				className,
				"doDirectIOPrintDownloadedBitmap()",
				"Exit");
		}
	}

	/**
	 * Prints a downloaded message.  If index is 0, the downloaded messages
	 * are cleared; otherwise the message with that index (at most 25) is printed.
	 *
	 * @param index downloaded message to be printed, or 0 to clear all
	 * @exception JposException thrown if the message cannot be printed
	 */
	void doDirectIOPrintDownloadedMessage(int index) throws JposException {
		CacheVectorEntry entry = null;

		Tracer.trace(
			4,
			className,
			"doDirectIOPrintDownloadedMessage(" + index + ")",
			"Entry");
	
		synchronized (super.serial4610Device.getIOSemaphore()) {
			// Both logos are emptied on every call. That includes clear-all and calls that then
			// fail the index check.
			printDataCompiler.setLogo(PTR_L_TOP, "");
			printDataCompiler.setLogo(PTR_L_BOTTOM, "");
	
			if (index == 0) {
				clearMessages();
				/* cacheVector entries may contain Download Data entries as well as Print DL bitmap entries */
				if (super.printBitmapUtil != null) {
					super.printBitmapUtil.cacheVector.removeAllElements(CacheVector.MESSAGE);
				}
			} else {
				// Valid indexes are 1 to 25; 0 is handled above as clear-all.
				if (index > 25) {
					//cannot print message above index 25
					throw new JposException(
						JposConst.JPOS_E_ILLEGAL);
				}
	
				if(super.printBitmapUtil == null) {
					//No Messages downloaded (error)
					throw new JposException(
						JposConst.JPOS_E_FAILURE);
				}

				// Messages are looked up with station -1, not with a real station.
				entry = super.printBitmapUtil.cacheVector.get(CacheVector.MESSAGE, -1, index);
				if ( entry == null ) {
					throw new JposException(
						JposConst.JPOS_E_FAILURE);
				}
	
				try {
					byte[] bytes = new byte[5];
					bytes[0] = (byte) 0x1d;
					bytes[1] = (byte) 0x5e;
					// The cached slot follows GS ^, and ESC G is sent after it in the same write.
					bytes[2] = (byte)entry.index;
					bytes[3] = (byte) 0x1b;
					bytes[4] = (byte) 0x47;
					super.serial4610Device.write(bytes);
					chase();
				}
				catch (Exception e) {
					throw createJposException(e);
				}
			}
			
			Tracer.trace(
			4,
			className,
			"doDirectIOPrintDownloadedMessage()",
			"Exit");
		}
	}

	/**
	 * Processes a rotate print request.  After the common handling,
	 * the receipt line spacing is restored for normal printing or set
	 * to 15 for right 90 degree rotation.
	 *
	 * @param data the RotatePrintData
	 * @exception JposException if an error occurs
	 */
	public void processRotatePrint(RotatePrintData data)
		throws JposException {

		Tracer.trace(
			4,
			className,
			"processRotatePrint()",
			"Entry");

		super.processRotatePrint(data);
		
		synchronized (super.serial4610Device.getIOSemaphore()) {
			switch (data.getStation()) {
				case POSPrinterConst.PTR_S_RECEIPT:
					switch (data.getRotation()) {
						case POSPrinterConst.PTR_RP_NORMAL:
							// Normal rotation reapplies the spacing held in the service state, and
							// right 90 forces 15. The slip, and any other rotation, keep whatever
							// super set.
							this.setRecLineSpacing(super.serviceState.getRecLineSpacing());
							break;
	
						case POSPrinterConst.PTR_RP_RIGHT90:
							this.setRecLineSpacing(15);
							break;
	
						default:
							break;
					}
					break;
	
				default:
					break;
			}
	
			Tracer.trace(
				4,
				className,
				"processRotatePrint()",
				"Exit");
		}
	}

	/**
	 * Prints a barcode on the given station.
	 * <p/>
	 * Validates the rotation and width, maps the UPOS values of
	 * <code>symbology</code>, <code>textPosition</code> and
	 * <code>alignment</code> to the printer command values and sends
	 * the barcode command (or the PDF417 command) to the printer.
	 *
	 * @param data the barcode request
	 * @exception JposException if the arguments are invalid or printing fails
	 */
	public void processPrintBarCode(PrintBarCodeData data)
		throws JposException {
		int    station         = data.getStation(); // actual station
		String barCodeData     = data.getData();    // UPOS data
		int    symbology       = data.getSymbology();
		int    height          = data.getHeight();  // in UPOS units
		int    width           = data.getWidth();   // in UPOS units
		int    alignment       = data.getAlignment();
		int    textPosition    = data.getTextPosition();
		int    lineWidth       = super.serviceState.getRecLineWidth();

		Tracer.trace(
			4,
			className,
			"processPrintBarCode(" + station + ", " +
			barCodeData + ", " +
			symbology + ", " +
			height + ", " +
			width + ", " +
			alignment + ", " +
			textPosition + ")",
			"Entry");

		synchronized (super.serial4610Device.getIOSemaphore()) {
			try {
				//barcodes are only printed in normal rotation
				int rotation = getPrintingMode(station).getRotation();
				if (rotation != POSPrinterConst.PTR_RP_NORMAL) {
					throw new JposException( JposConst.JPOS_E_ILLEGAL);
				}
				
				// The width in UPOS units is compared with the receipt line width for every
				// station, slip included.
				if (width > lineWidth) {
					throw new JposException(
						JposConst.JPOS_E_ILLEGAL);
				}
	
				checkStations(station);
				selectStations(station);


				// this value will be later sent with the command GS k
				int symbologyCode = 0;
				int textPositionCode = 0;
				ByteBuffer bb 	= new ByteBuffer();

				// This maps the UPOS symbology to the selector value sent after GS k. PDF417 has
				// no selector and uses the separate sequence below. Any other symbology should
				// already have been rejected, which is why it raises an internal error.
				switch(symbology) {
					case POSPrinterConst.PTR_BCS_UPCA:
						symbologyCode = 0;
							break;
					case POSPrinterConst.PTR_BCS_UPCE:
						symbologyCode = 1;
						break;
					case POSPrinterConst.PTR_BCS_JAN8:
						symbologyCode = 3;
						break;
					case POSPrinterConst.PTR_BCS_JAN13:
						symbologyCode = 2;
						break;
					case POSPrinterConst.PTR_BCS_ITF:
						symbologyCode = 5;
						break;
					case POSPrinterConst.PTR_BCS_Codabar:
						symbologyCode = 6;
						break;
					case POSPrinterConst.PTR_BCS_Code39:
						symbologyCode = 4;
						break;
					case POSPrinterConst.PTR_BCS_Code93:
						symbologyCode = 8;
						break;
					case POSPrinterConst.PTR_BCS_Code128:
						symbologyCode = 7;
						break;
					case POSPrinterConst.PTR_BCS_PDF417:
						break;
					default:
						throw new JposException(
							JposConst.JPOS_E_FAILURE,"Internal Error: don't recognize validated symbology: " + symbology);
				}

				// This maps the UPOS text position to the GS H value: 0 for none, 1 for above, 2
				// for below.
				switch (textPosition) {
					case POSPrinterConst.PTR_BC_TEXT_NONE:
						textPositionCode=0;
						break;
					case POSPrinterConst.PTR_BC_TEXT_ABOVE:
						textPositionCode=1;
						break;
					case POSPrinterConst.PTR_BC_TEXT_BELOW:
						textPositionCode=2;
						break;
					default:
						throw new JposException(JposConst.JPOS_E_FAILURE,"Internal Error: don't recognize validated textPosition: " + textPosition);
				}

				//See GS w
				int sixthOfLineWidth;
				// The dot width plus one sixth of the line width is scaled to a module width. With
				// lineWidth 576 and a width of 288 dots: 288 + 96 = 384, then 384 * 3 / 576 = 2,
				// plus 1 = 3. A full 576-dot width gives 4.
				sixthOfLineWidth = (lineWidth / 6);
				int pixelWidth = super.mapModeCalc.convertToPrinterDots(
					super.serviceState.getMapMode(),
					width,
					getDotsPerInchWide(
						station));
				pixelWidth = pixelWidth + sixthOfLineWidth;
				pixelWidth = (pixelWidth * 3) / lineWidth + 1;

				//Range limit it just in case.
		
				if (pixelWidth < 2){
					pixelWidth = 2;
				}
				else if(pixelWidth > 4) {
					pixelWidth = 4;
				}

				int pixelHeight = super.mapModeCalc.convertToPrinterDots(
					super.serviceState.getMapMode(),
					height,
					getDotsPerInchHigh(station)); 
				// This check runs before any bytes are queued, so nothing is written for a refused
				// height.
				if (pixelHeight > 0xFF) { //max height allowable on 4610
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}


				// Start the sequence : ESC a m
				bb.append(0x1b).append(0x61);
				switch(alignment){
					case POSPrinterConst.PTR_BC_LEFT:
						bb.append(0);
						break;
					case POSPrinterConst.PTR_BC_CENTER:
						bb.append(1);
						break;
					case POSPrinterConst.PTR_BC_RIGHT:
						bb.append(2);
						break;
					default:
						throw new JposException(JposConst.JPOS_E_ILLEGAL,"Illegal alignment: " + alignment);
				}
			
				// Both forms share the ESC a alignment prefix. The non-PDF417 form then sets
				// width, height and text position, and only after them the symbology and the data.
				if( symbology!=POSPrinterConst.PTR_BCS_PDF417 ) {
					bb.append(0x1d).append(0x77);
					bb.append(pixelWidth);

					bb.append(0x1d).append(0x68);
					bb.append(pixelHeight);

					bb.append(0x1d).append(0x48);
					bb.append(textPositionCode);

					bb.append(0x1d).append(0x6b);
					bb.append(symbologyCode);
				}
				else {
					// set PDF417 specific paramenters.
					bb.append(0x1d).append(0x52);
					// The JposEntry strings are parsed only here. A non-numeric PDF417 setting
					// therefore fails this print with E_FAILURE through the catch below, never
					// open().
					Integer eccHigh = new Integer(new String(eccLevelH.getBytes()));
					int aux = eccHigh.intValue();
					bb.append(aux);

					Integer eccLow = new Integer(new String(eccLevelL.getBytes()));
					bb.append(eccLow.intValue());

					// Aspect ratio
					bb.append(0x1d).append(0x53);
					Integer rowRatio =	new Integer(new String(aspectRatioH.getBytes()));
					aux = rowRatio.intValue();                 //row ratio
					bb.append(aux);

					Integer columnRatio = new Integer(new String(aspectRatioW.getBytes()));
					aux = columnRatio.intValue();                 //col ratio
					bb.append(aux);

					//Truncate option
					bb.append(0x1d).append(0x54);
					Integer trunc = new Integer(new String(truncation.getBytes()));
					aux = trunc.intValue(); 
					bb.append(aux);
						
					// print bar code
					bb.append(0x1d).append(0x50);
				}
			
				try {
					// ISO8859_1 maps each char up to 0xFF to the same byte value. The fallback
					// casts chars directly, which gives the same bytes in that range and keeps
					// only the low 8 bits above it.
					bb.append(barCodeData.getBytes("ISO8859_1"));
				} catch (UnsupportedEncodingException ex) {
					for( int i=0  ; i < barCodeData.length()  ;  i++ ) {
						char ch = barCodeData.charAt(i);
						byte b = (byte)ch;
						bb.append(b);
					}
				}

				bb.append(0);

				// Reset feature Centering to default value
				bb.append(0x1b).append(0x61);
				bb.append(0);

				//send the barcode command to the printer
				super.serial4610Device.write(bb.getBytes());
				chase();

			} catch (Exception e) {
				// Clears the transaction buffers
				if (getPrintingMode(station).isTransaction()) {
					getPrintingMode(station).clearTransaction();
				}
	
				checkPrinterErrorCause(data);
				// A JposException passes through unchanged. Any other exception becomes a plain
				// E_FAILURE, and its message is dropped.
				if (e instanceof JposException) {
					throw (JposException)e;
				} else {
					throw new JposException(JposConst.JPOS_E_FAILURE);
				}
			}

			Tracer.trace(
				4,
				className,
				"processPrintBarCode()",
				"Exit");
		}
	}

	/**
	 * Only the modes 2 and 16 are accepted.
	 * @param station
	 * @param mode
	 * @exception jpos.JposException -     ErrorCode: E_ILLEGAL
	 */
	public void checkMode(int station, int mode) throws JposException {
		Tracer.trace(
			4,
			className,
			"checkMode(" + station + ", " + mode + ")",
			"Entry");

		if (mode != 2 && mode != 16) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
		}
		
		Tracer.trace(
			4,
			className,
			"checkMode()",
			"Exit");
	}	

	/**
	 * clear messages.
	 */
	public void clearMessages() throws JposException {
	
		Tracer.trace(
			4,
			className,
			"clearMessages()",
			"Entry");

		synchronized (super.serial4610Device.getIOSemaphore()) {
			byte bytes[] = new byte[3];
			bytes[0] = 0x1b; //esc
			bytes[1] = 0x23; // #
			bytes[2] = 2;
			super.serial4610Device.write(bytes);
			
			/* Resets the printbitmap util state */
			if (super.printBitmapUtil != null) {
				// Message downloads restart at index 1 once the printer's messages are cleared
				// with ESC # 2.
				super.printBitmapUtil.messageIndex = 1;
			}
			
			Tracer.trace(
				4,
				className,
				"clearMessages()",
				"Exit");
		}
	}

	/**
	 * Does nothing for this printer.
	 */
	public void doPrinting(int station, String printerData, String key, byte[] bytes, int size, int presentation, boolean noCut,  boolean clearOutput, int timeOut) throws JposException {
	}

	/**
	 * Downloads string data to the printer with the command GS : index data GS :.
	 *
	 * @param station       Station data are downloaded on
	 * @param data          data for printer
     * @param size          size of data
	 * @param index         index to download to printer
	 * @exception JposException thrown when the data cannot be written
	 */
	public void downloadData (int station, String data, int size, int index) throws JposException {
		byte[] dataBytes;
	
		Tracer.trace(
			4,
			className,
			"downloadData(" + station + ", " + data + ", " + size + ", " + index + ")",
			"Entry");

		synchronized (super.serial4610Device.getIOSemaphore()) {
			dataBytes = null;
			
			/* Strip off everything from the first ESC + "F" */
			int escFIndex;
			int end;
			try {
				// Only an ESC F found after the first character truncates the data. At index 0 the
				// string is kept whole, and when ESC F is absent indexOf returns -1 and nothing
				// changes.
				escFIndex = data.indexOf("\u001bF", 0);
				if( escFIndex > 0 ) {
					end=escFIndex;
					data = new String(data.substring(0,end));
				}
			}
			catch (Exception e) {}

			// Each char is cast to a byte, keeping only its low 8 bits.
			dataBytes = new byte [data.length()];
			for (int k=0; k<dataBytes.length; k++) {
				dataBytes[k] = (byte)data.charAt(k);
			}
	
			ByteBuffer bb = new ByteBuffer();
			bb.append(0x1d);            //GS
			bb.append(0x3a);            //:
			// The index follows GS : directly, and the same GS : pair closes the message.
			bb.append(index);
			bb.append(dataBytes);
			bb.append(0x1d);            //GS (end of message)
			bb.append(0x3a);            //:
			super.serial4610Device.write(bb.getBytes());
	
			/* cacheVector entries may contain Download Data entries as well as Print DL bitmap entries */
			if (super.printBitmapUtil != null) {
				// String downloads are recorded under CacheVector.BITMAP with the same station and
				// index that bitmap downloads use.
				super.printBitmapUtil.cacheVector.setDownloaded(CacheVector.BITMAP, station, index, true);
			}
			
			Tracer.trace(
				4,
				className,
				"downloadData()",
				"Exit");
		}
	}

	/**
	 * Downloads a bitmap to the printer after checking its size against the
	 * limits of the station.
	 *
	 * @param station       station the bitmap is downloaded for
	 * @param bitmapArray   byte array of bitmap data; bytes 1 and 2 hold width and height
	 * @param size          value passed on to the printing of the bitmap data
	 * @param index	        index to download to printer
	 * @exception JposException thrown when values are out of range
	 */
	public void downloadData(int station, byte[] bitmapArray, int size, int index) throws JposException {
	
		Tracer.trace(
			4,
			className,
			"downloadData(" + station + ", " + size + ", " + index + ")",
			"Entry");

		synchronized (super.serial4610Device.getIOSemaphore()) {
		
			int width, height, bitmapSize, maxWidth, maxHeight;
	
			// bitmapArray must hold at least 3 bytes. Bytes 1 and 2 are read unsigned, so each is
			// 0 to 255. Width is counted in units of 8 dots, as the comparison with line width / 8
			// shows.
			width = bitmapArray[1] & 0xff;				/* width  */
			height = bitmapArray[2] & 0xff;				/* height */

			// This is the data size plus 3 header bytes. Width 36 and height 200 give 36 * 8 * 200
			// + 3 = 57603, under the 65000 limit from getMaxSetBitmapSize.
			bitmapSize = (width * 8 * height) + 3;

			// Receipt bitmaps may be up to 255 high and slip bitmaps up to 5, the same limits as
			// getStationMaxBitmapHeight.
			if( station == POSPrinterConst.PTR_S_RECEIPT ) {
				maxWidth = super.serviceState.getRecLineWidth()/8;
				maxHeight = 255;
			}
			else {
				maxWidth = super.serviceState.getSlpLineWidth()/8;
				maxHeight = 5;
			}

			Tracer.trace(
				4,
				className,
				"downloadData",
				"maxWidth: " + maxWidth);
			Tracer.trace(
				4,
				className,
				"downloadData",
				"maxHeight: " + maxHeight);
			Tracer.trace(
				4,
				className,
				"downloadData",
				"bitmap[1]: " + width);
			Tracer.trace(
				4,
				className,
				"downloadData",
				"bitmap[2]: " + height);
			Tracer.trace(
				4,
				className,
				"downloadData",
				"bitmapSize: " + bitmapSize);

			if (((bitmapSize > getMaxSetBitmapSize(station)) || (width > maxWidth) || (height > maxHeight))) {
				throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_TOOBIG);
			}
				
			// Mode 16 is one of the two values checkMode accepts.
			doPrinting(station, bitmapArray, size, 16);
	
			// The entry is marked downloaded only after the write returns; an exception leaves it
			// unmarked.
			if (super.printBitmapUtil != null) {
				super.printBitmapUtil.cacheVector.setDownloaded(CacheVector.BITMAP, station, index, true);
			}
			
			Tracer.trace(
				4,
				className,
				"downloadData()",
				"Exit");
		}
	}

	/**
	 * Get the device max bitmap height for the station.
	 * @param station the station
	 */
	public int getStationMaxBitmapHeight(int station) {
		int height;
		
		Tracer.trace(
			4,
			className,
			"getStationMaxBitmapHeight(" + station + ")",
			"Entry");

		height = 5;

		if( station == POSPrinterConst.PTR_S_RECEIPT ) {
			height = 255;
		}			
		
		Tracer.trace(
			4,
			className,
			"getStationMaxBitmapHeight() = " + height,
			"Exit");

		return height;
	}

	/**
	 * Returns the next bitmap byte to download for the station:
	 * thermal for the receipt, impact otherwise.
	 * @param station PTR_S_RECEIPT, PTR_S_SLIP
	 * @param data
	 * @return the next image byte
	 */
	public short getNextByteForStation(int station, PrintBitmapImageInfo data) {
		short result=0;  //image byte contains 8 packed pixels
		// The receipt uses the thermal packing in this class; every other station uses the impact
		// packing of the image info.
		if ( station==PTR_S_RECEIPT )
			result = getNextByteForThermal( data );
		else
			result = data.getNextByteForImpact( data );

		return result;
	}
	
	/**
	 * Returns a PrinterFont[] containing the fonts available on this
	 * printer for the current code page.
	 */
	protected PrinterFont[] getPrinterFonts() throws JposException {
		PrinterFont[] printerFonts = null;

		Tracer.trace(
			4,
			className,
			"getPrinterFonts()",
			"Entry");

		try {
		    switch ( ByteEncoder.getCodePage(super.serviceState.getCharacterSet())) {
	     		case 932 :
	          case 950 :
	          case 1381 :
		        	printerFonts = new PrinterFont[] {
		        		new PrinterFont(PTR_S_RECEIPT, 0x26, 576, 10, 0, 0x22),
		        		new PrinterFont(PTR_S_RECEIPT, 0x2c, 576, 11, 0, 0x22),
		        		new PrinterFont(PTR_S_RECEIPT, 0x30, 576, 12, 0, 0x22),
		        		new PrinterFont(PTR_S_SLIP, 0x17, 474, 13, 0, 8),
		        		new PrinterFont(PTR_S_SLIP, 0x18, 474, 14, 0, 8),
		        		new PrinterFont(PTR_S_SLIP, 0x1a, 474, 15, 0, 8),
		        		new PrinterFont(PTR_S_SLIP, 0x1b, 474, 16, 0, 8),
		        		new PrinterFont(PTR_S_SLIP, 0x1d, 474, 17, 0, 8),
		        	};

			        // Line characters are set only once per code page, so values changed
			        // afterwards are not overwritten on every call. processSetCharacterSet clears
			        // the flag again.
			        if (!serviceStateReset) {
				        super.serviceState.setRecLineChars(38);
				        super.serviceState.setSlpLineChars(24);
						serviceStateReset = true;
					}
					break;
				case 949 :
				case 951 : 
		     	case 1088 :
		        	printerFonts = new PrinterFont[] {
		        		new PrinterFont(PTR_S_RECEIPT, 0x26, 576,  1, 0, 0x22),
		        		new PrinterFont(PTR_S_SLIP, 0x2b, 474,  1, 1, 8),
		        	};
		        	
			        if (!serviceStateReset) {
				        super.serviceState.setRecLineChars(38);
				        super.serviceState.setSlpLineChars(43);
						serviceStateReset = true;
					}
					break;
		     	
				// The SBCS list leaves both the line characters and the flag untouched.
				default :
		        	printerFonts = new PrinterFont[] {
						new PrinterFont(PTR_S_RECEIPT, 0x2c, 576,    1,     0, 0x22),
						new PrinterFont(PTR_S_RECEIPT, 0x22, 576,    2,     0, 0x22),
						new PrinterFont(PTR_S_RECEIPT, 0x30, 576,    3,     0, 0x22),
		        		new PrinterFont(PTR_S_SLIP, 0x2f, 474,  1,      0,    8),
		        		new PrinterFont(PTR_S_SLIP, 0x25, 474,  2,      0,    8),
		        		new PrinterFont(PTR_S_SLIP, 0x34, 474,  3,      0,    8),
		        		
		        		// condensed fonts
		        		new PrinterFont(PTR_S_SLIP, 0x26, 384,  1,      1,    8),
		        		new PrinterFont(PTR_S_SLIP, 0x1e, 384,  2,      1,    8),
		        		new PrinterFont(PTR_S_SLIP, 0x2a, 384,  3,      1,    8),
		        	};
		        	break;
			}
			

		} catch (Exception e) {
			checkPrinterErrorCause();
			throw createJposException(e);
		}

		Tracer.trace(
			4,
			className,
			"getPrinterFonts()",
			"Exit");

		return printerFonts;
	}

	/**
	 * Sets the character set.  If codepage is DBCS the slip sideways
	 * capabilities are turned off, otherwise they are turned on.
	 * @param data
	 * @exception JposException
	 */
	public void processSetCharacterSet(SetCharacterSetData data) throws JposException {

		Tracer.trace(
			4,
			className,
			"processSetCharacterSet()",
			"Entry");

		synchronized (super.serial4610Device.getIOSemaphore()) {
			
			// Clearing the flag lets the next getPrinterFonts call set the line characters for the
			// new code page, once.
			serviceStateReset = false;	

			// The set is read before super.processSetCharacterSet runs, so the requested set
			// decides the capabilities.
			int characterSet = data.getCharacterSet();

			super.processSetCharacterSet(data);
	
			try {
		    	int codePage = ByteEncoder.getCodePage(characterSet);
			    // This DBCS list is 932, 949, 950 and 1381. getPrinterFonts groups 949 with 951
			    // and 1088 instead, so 951 and 1088 count as SBCS here.
			    switch (codePage) {
				    case 932 :
					case 949 :
		     		case 950 :
		     		case 1381 :
				        Tracer.trace(4, className, "setCharacterSet()", "Code page is DBCS");
			            super.serviceState.setCapSlpLeft90(false);
			            super.serviceState.setSlpSidewaysMaxChars(0);
			            super.serviceState.setSlpSidewaysMaxLines(0);
				        break;
				        
				    default :
				    	Tracer.trace(4,className,"setCharacterSet()","Code page is SBCS");
				    	super.serviceState.setCapSlpLeft90(true); 
				    	super.serviceState.setSlpSidewaysMaxChars(147);
				        super.serviceState.setSlpSidewaysMaxLines(17);
				        break;
			    }
			    
			} catch (Exception e) {
				checkPrinterErrorCause();
				throw createJposException(e);
			}
	
			Tracer.trace(
				4,
				className,
				"processSetCharacterSet()",
				"Exit");
		}
	}

	/* Get the next bitmap byte for thermal */
	short getNextByteForThermal(PrintBitmapImageInfo data) {
		short result = 0;
		
		/*  data.width     is pixels per row
		    data.height    is total rows used
			data.row       is the current row
			data.col       is the current column */
		
		if (data.row < data.height)  
		{
			for (int i=0; i<8; i++) 
			{
				// A pixel counts as black only when its value is ~0, with every bit set; any other
				// value prints white. Eight pixels are packed into one byte, most significant bit
				// first.
				int b = (data.pixels[data.row * data.width + data.col] == ~0 ? 1 : 0);
				result = (short) ((result << 1) | b);
				//pixels are packed MSB first
				data.col++;
				if (data.col==data.width) 
				{
					// At the end of a row the partial byte is shifted left so its pixels stay in
					// the high bits. With width 10, the second byte of a row holds 2 pixels at i =
					// 1 and is shifted by 6.
					result = (short) (result << (7-i));
					i = 8;  //force an exit
					// The image ends here only when its last row also closes an 8-row band, which
					// means the height is a multiple of 8. Otherwise row moves past height and the
					// padding branch below takes over.
					if (data.row == data.height-1 && (data.row)%8 == 7) {
						data.done = true;
					}
					else {
						data.col = 0;
						data.row++;
					}
				}				
			}
		} else {		
			// past the image: pad with empty bytes up to the end of the 8 row band
			result = 0;
			// Padding emits zero bytes 8 columns at a time until the 8-row band is complete. With
			// height 10, rows 10 to 15 are sent blank so the data fills two full bands.
			data.col+=8;
			if (data.col>=data.width) 
			{
				if (data.row%8 == 7) 
				{
					data.done = true;
				}
				else 
				{
					data.col = 0;
					data.row++;
				}
			}
		}
		return result;
	}

	/**
	 * Builds the ESC * header for a bitmap band.
	 */
	public byte[] getBitmapHeader(int widthByteCount, int bitmapMode) {
			
		Tracer.trace(
			4,
			className,
			"getBitmapHeader(" + widthByteCount + ", " + bitmapMode + ")",
			"Entry");

		byte[] data = new byte[5];
		
		data[0] = 0x1B;    //ESC
		data[1] = 0x2A;    //*
		// bitmapMode and widthByteCount are cast to one byte each, so values above 255 wrap.
		data[2] = (byte)bitmapMode;
		data[3] = (byte)widthByteCount;
		data[4] = 0x01;

		return data;
	}
		
	/**
	 * Max printable bitmap width for the station.
	 * 
	 * @param station PTR_S_RECEIPT
	 */
	public int getMaxBitmapWidth(int station) throws JposException {
		
		if (station == POSPrinterConst.PTR_S_RECEIPT)
			return 576;

		// Every station other than the receipt gets 472.
		return 472;
	}

	/**
	 * Max printable bitmap height for the station.
	 * 
	 * @param station the station
	 */
	public int getMaxBitmapHeight(int station) throws JposException {
		// 2040 = 8 × 255 and 40 = 8 × 5, eight times the per-station heights in
		// getStationMaxBitmapHeight.
		int height = 40;

		if( station == POSPrinterConst.PTR_S_RECEIPT ) {
			height = 2040;
		}			

		return height;
	}

	/**
	 * Retrieves number of microns (UPOS units) per step for the given station.
	 * For the slip the value depends on whether it is rotated left 90 degrees.
	 *
	 * @return microns per step for the given station
	 * @param station                    The station on which the step-size is requested.
	 */
	public int getMicronsPerStep(int station) {

		Tracer.trace(
			4,
			className,
			"getMicronsPerStep(" + station + ")",
			"Entry");

		// The values match 25400 microns per inch divided by the densities in getDotsPerInchHigh:
		// 25400 / 204 ≈ 125, 25400 / 48 ≈ 529 and 25400 / 127 = 200.
		int microns = 529;

		if (station == POSPrinterConst.PTR_S_RECEIPT)
			microns = 125;
		else {
			// Slip steps depend on the slip's current rotation, so the result changes after a
			// rotated print mode is set.
			if( getPrintingMode(PTR_S_SLIP).getRotation() != PTR_RP_LEFT90)
				microns = 529;
			else
				microns = 200;
		}

		Tracer.trace(
			4,
			className,
			"getMicronsPerStep() = " + microns,
			"Exit");

		return microns;
	}

	/**
	 * get DotsPerInchHigh
	 * @param station PTR_S_RECEIPT or PTR_S_SLIP
	 */
	public int getDotsPerInchHigh(int station) {

		Tracer.trace(
			4,
			className,
			"getDotsPerInchHigh(" + station + ")",
			"Entry");

		// Stations other than receipt and slip get 1.
		int dotsPerInchHigh = 1;

		switch (station) {
			case POSPrinterConst.PTR_S_RECEIPT :
				dotsPerInchHigh = 204;
				break;
			case POSPrinterConst.PTR_S_SLIP :
				if( getPrintingMode(PTR_S_SLIP).getRotation() != PTR_RP_LEFT90)
					dotsPerInchHigh = 48;
				else
					dotsPerInchHigh = 127;
				break;
			default :
				break;
		}

		Tracer.trace(
			4,
			className,
			"getDotsPerInchHigh() = " + dotsPerInchHigh,
			"Exit");

		return dotsPerInchHigh;
	}

	/**
	 * Returns the number of dots per inch in the horizontal direction for the given station.
	 *
	 * @param station the station for which to retrieve the layout info.
	 * @return dpi of the <code>station</code>
	 * @exception JposException
	 */
	public int getDotsPerInchWide(int station) throws JposException {

		Tracer.trace(
			4,
			className,
			"getDotsPerInchWide(" + station + ")",
			"Entry");

		int dotsPerInchWide;
      
		switch(station) {
			case POSPrinterConst.PTR_S_RECEIPT :
				dotsPerInchWide = 203;
				break;
				
			default:
				dotsPerInchWide = 152;
				break;
		}
		
		Tracer.trace(
			4,
			className,
			"getDotsPerInchWide() = " + dotsPerInchWide,
			"Exit");

		return dotsPerInchWide;
	}

	/**
	 * Maximum bytes per write to the printer.
	 * 
	 * @param station PTR_S_RECEIPT
	 */
	public int getMaxBytesPerWrite(int station) throws JposException {

		Tracer.trace(
			4,
			className,
			"getMaxBytesPerWrite(" + station + ")",
			"Entry");

		int retval = 2000;
		
		Tracer.trace(
			4,
			className,
			"getMaxBytesPerWrite() = " + retval,
			"Exit");

		return retval;
	}

	/**
	 * Retrieves the size of this device's internal Write buffers.
	 *
	 * @return The size of the device's output buffers
	 */ 
	public int getWriteBufferSize() {

		Tracer.trace(
			4,
			className,
			"getWriteBufferSize()",
			"Entry");

		int retval = 2000;
		
		Tracer.trace(
			4,
			className,
			"getWriteBufferSize() = " + retval,
			"Exit");

		return retval;
	}

	/**
	 * Max size of a bitmap that can be set.
	 * @param station PTR_S_RECEIPT
	 */
	public int getMaxSetBitmapSize(int station) throws JposException {
		int retval = 65000;
		Tracer.trace(
			4,
			className,
			"getMaxSetBitmapSize() = " + retval,
			"Exit");

		return retval;
	}
	
	/**
	 * Print bitmap is even less than getMaxSetBitmapSize
	 */
	public int getMaxPrintBitmapSize() throws JposException {
		// The station argument has no effect, because getMaxBytesPerWrite returns 2000 for every
		// station.
		int retval = getMaxBytesPerWrite(PTR_S_RECEIPT);
		Tracer.trace(
			4,
			className,
			"getMaxPrintBitmapSize() = " + retval,
			"Exit");

		return retval;
	}

	/**
	 * Receipt doesn't require line feeds, other stations do.
	 * @param station
	 * @return whether the station requires line feeds
	 */
	public boolean requiresLinefeed(int station) {

		Tracer.trace(
			4,
			className,
			"requiresLineFeed(" + station + ")",
			"Entry");

		boolean result = true;
		if (station == POSPrinterConst.PTR_S_RECEIPT)
			result = false;

		Tracer.trace(
			4,
			className,
			"requiresLineFeed() = " + result,
			"Exit");

		return result;

	}
	
	/**
	 * Changes the print side by flipping the document.
	 */
	public void changePrintSide(int printSide) throws JposException {

		// do a flipper check
		doDirectIOFlipCheck();
	}

}
