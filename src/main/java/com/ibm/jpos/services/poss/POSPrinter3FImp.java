/*
 * Fiscal printer service on a POSS device, built on POSPrinter4Imp. The ordinary print, bitmap and
 * insertion methods are rejected. Fiscal data goes through DirectIO command 19 instead, whose
 * sub-command writes raw bytes, reads bytes, fetches fiscal information or sets the fiscal notify
 * option. Raw transfers switch the printMode option to 4 for their duration and back to 1
 * afterwards. An inner listener registered in the constructor turns the device's data-available,
 * fiscal-status and fiscal-error callbacks into DirectIO events 23, 22 and 21. open must run
 * before a print data compiler exists, and claim and setDeviceEnabled send the device ioctls that
 * set options and station line spacing.
 */
package com.ibm.jpos.services.poss;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.POSPrinterServiceImp;
import com.ibm.jpos.services.POSPrinterServiceState;
import com.ibm.jpos.services.ibmprinter.DirectIOBitmapInfo;
import com.ibm.jpos.services.ibmprinter.DirectIOData;
import com.ibm.jpos.services.ibmprinter.FiscalPrinterImp;
import com.ibm.jpos.services.ibmprinter.FiscalPrinterInformation;
import com.ibm.jpos.services.ibmprinter.PrintBarCodeData;
import com.ibm.jpos.services.ibmprinter.PrintBitmapImageInfo;
import com.ibm.jpos.services.ibmprinter.PrintDataCompiler;
import com.ibm.jpos.services.ibmprinter.PrinterFont;
import com.ibm.jpos.util.Tracer;
import com.ibm.poss.PosArg;
import com.ibm.poss.PosDef;
import com.ibm.poss.PosException;
import com.ibm.poss.PosmPrnDataAvailListener;
import com.ibm.poss.PosmPrnFiscalErrorListener;
import com.ibm.poss.PosmPrnFiscalStatusListener;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DirectIOEvent;
import jpos.services.EventCallbacks;

/**
 * POSPrinter class Special class for OPOS fiscal printer POSS mnemonic.
 * 
 */
public class POSPrinter3FImp 
extends POSPrinter4Imp
implements PosDef, POSPrinterServiceImp, POSPrinterConst, FiscalPrinterImp {

  private final static String className= "POSPrinter3FImp";

  /**
   * Stays null until open() succeeds, so getPrintDataCompiler returns null before then.
   */
  private POSPrinter3FPOSSPrintDataCompiler printDataCompiler = null;

  /**
   * One listener instance serves all three POSS callback kinds; it is created before the
   * constructor body registers it.
   */
  POSFiscalPrinterListener fiscalPrinterListener= new POSFiscalPrinterListener();

  protected POSPrinter3FImp( DeviceServiceAbstraction serviceAbstraction ) throws JposException
   {
    super( serviceAbstraction );

    Tracer.trace( 4, className, "Constructor()", "Entry" );
	
	// In addition , set up all the (device specific) POSS listeners.
	posDevice.setPosmPrnDataAvailListener(fiscalPrinterListener);
	// Registration happens after super(), since posDevice is used here and must already be set by
	// the superclass constructor.
	posDevice.setPosmPrnFiscalErrorListener(fiscalPrinterListener);
	posDevice.setPosmPrnFiscalStatusListener(fiscalPrinterListener);

    Tracer.trace( 4, className, "Constructor()", "Exit" );
  }

    /* Interface methods. */
	public void open(String logicalDeviceName, EventCallbacks callbacks) throws JposException {
	  final String methodLabel= "open(" + logicalDeviceName + ")";

	  Tracer.trace(4, className, methodLabel, "Entry");

	  super.open(logicalDeviceName, callbacks);
	  // Built only after super.open returns, from the service state; if super.open throws, no
	  // compiler is created.
	  printDataCompiler = new POSPrinter3FPOSSPrintDataCompiler( ((POSPrinterServiceState)getDeviceServiceState() ) );

	  Tracer.trace(4, className, "open()", "Exit");
	}

  /**
	 * @param timeoutMillis			timeout in milliseconds
	 * @throws JposException
	 */
	public void claim(int timeoutMillis) throws JposException {
		final String methodLabel="claim(" + timeoutMillis + ")";
		
		Tracer.trace(4, className, methodLabel, "Entry");
		
        // Let the superclass do the usual claim processing.
        super.claim(timeoutMillis);

		// Set the fiscal notify and print mode options
		PosArg[] args = new PosArg[]{
			new PosArg("fiscalNotify", 1),
			new PosArg("printMode", 1)
		};

        // Options are sent only after the superclass claim succeeds. A PosException from either
        // ioctl is swallowed, so claim still succeeds, and 4907 is skipped when 305 fails. Each
        // claim sets fiscalNotify back to 1.
        try {
            posDevice.ioctl(305, args);
            posDevice.ioctl(4907);
        } catch (PosException posException) {
            // Failures here are ignored.
        }

        Tracer.trace(4, className, "claim()", "Exit");
	}

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		final String methodLabel= "setDeviceEnabled()";
		
		Tracer.trace(4, className, methodLabel, "Entry");
		
		try {
			// Enabling always runs the full setup, even if already enabled. Disabling acts only
			// when the state says enabled, so disabling twice does nothing the second time.
			if (deviceEnabled) {
				
				// The extra ioctl 301 is sent only when isAcquired reports false.
				if (!isAcquired()){
					posDevice.ioctl(301);
				}

				posDevice.ioctl(306);

				// Cached status is reset before the status query: no status bits, receipt as the
				// selected station, no error cause, and slip treated as empty until
				// queryPrinterStatus reports otherwise.
				posNprintStatus = 0;				
				selectedStations = PTR_S_RECEIPT;
				printerErrorCause = 0;
				serviceState.setSlpEmpty(true);
				queryPrinterStatus(true);
				
				// Set up the stations
				setCharacterSet(serviceState.getCharacterSet());
				// For journal, receipt and slip in turn, the saved line spacing is reapplied
				// first, then a freshly computed line feed value is stored in that station's
				// printing mode.
				setJrnLineSpacing(serviceState.getJrnLineSpacing());
				getPrintingMode(PTR_S_JOURNAL).setPosNlineFeed(calculatePosNlineFeedSJ());

				setRecLineSpacing(serviceState.getRecLineSpacing());
				getPrintingMode(PTR_S_RECEIPT).setPosNlineFeed(calculatePosNlineFeedCR());
			    
				setSlpLineSpacing(serviceState.getSlpLineSpacing());
				getPrintingMode(PTR_S_SLIP).setPosNlineFeed(calculatePosNlineFeedDI());
			} else if (serviceState.getDeviceEnabled()) {
				posDevice.ioctl(303);
				// Ioctl 303 is sent on every disable; 304 follows only for an unclaimed device.
				if (!serviceState.getClaimed()) {
					// Only do a real disconnect if the client does not have an exclusive
					// claim on the printer device; otherwise, allow the client to
					// maintain control of the device.
					posDevice.ioctl(304);
				}				
			}
		} catch (PosException posException) {
			// Codes 307, 317, 326 and 328 become JPOS_E_OFFLINE; any other code becomes
			// JPOS_E_FAILURE. For example, a PosException with code 317 reaches the caller as
			// JPOS_E_OFFLINE.
			switch(posException.getErrorCode()) {
				case 307:
				case 317:
				case 326:
				case 328:
					throw new JposException(JposConst.JPOS_E_OFFLINE, posException.getMessage(), posException);
				default:
					throw new JposException(JposConst.JPOS_E_FAILURE, posException.getMessage(), posException);
			}
		} catch (Exception exception) {
			// Any other exception from the block, including a JposException from the station
			// setters, is rewrapped as JPOS_E_FAILURE.
			throw new JposException(JposConst.JPOS_E_FAILURE, "JPOS_E_FAILURE", exception);
		}
		
		Tracer.trace(4, className, "setDeviceEnabled()", "Exit");
	}
	
	protected PrintDataCompiler getPrintDataCompiler() {
		return printDataCompiler;
	}

	void doDirectIOPrintDownloadedBitmap(int bitmapNumber, DirectIOBitmapInfo bitmapInfo) throws JposException {
		// Downloaded bitmaps are not supported, so this is rejected as illegal.
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void processPrintBarCode(PrintBarCodeData printInfo) throws JposException {
		// Bar codes fail with JPOS_E_FAILURE, not JPOS_E_ILLEGAL.
		throw new JposException(JposConst.JPOS_E_FAILURE);
	}

	// Returns the list of all possible combinations of text font attributes supported by the printer.
	protected PrinterFont[] getPrinterFonts() throws JposException {
		Tracer.trace(4, className, "getPrinterFonts()", "Entry");

		// Eight fixed entries, grouped in pairs. A new array is built on each call, so a caller
		// that changes it does not affect later calls.
		final PrinterFont[] SIH46_fonts = new PrinterFont[] {
			new PrinterFont(0x2,38,380, 1, 0, 12),
			new PrinterFont(0x2,30,300, 2, 0, 12),
	
			new PrinterFont(0x1,38,380, 1, 0, 12),
			new PrinterFont(0x1,30,300, 2, 0, 12),
			
			new PrinterFont(0x4,86,860, 1, 0, 12),
			new PrinterFont(0x4,68,680, 2, 0, 12),

			new PrinterFont(0x4,38,380, 1, 1, 12),
			new PrinterFont(0x4,30,300, 2, 1, 12)
		};
		
		Tracer.trace(4, className, "getPrinterFonts()", "Exit");

		return SIH46_fonts;
	}

@Override
public int getMicronsPerStep(int station) {
	// The station parameter is ignored; every station reports the same value.
	return 0x0161;
}

@Override
public int getDotsPerInchHigh(int station) {
	// Every station reports 72 dots per inch vertically and 150 horizontally.
	return 72;
}

@Override
public int getDotsPerInchWide(int station) throws JposException {
	return 150;
}

@Override
public int getMaxBytesPerWrite(int station) throws JposException {
	// The slip station accepts 880 bytes per write; journal, receipt and any other value accept
	// 380.
	switch(station) {
		case PTR_S_SLIP:
			return 880;
		default:
			return 380;
	}
}

@Override
public int getWriteBufferSize() {
   return 1000;
}


@Override
public int getMaxSetBitmapSize(int station) throws JposException {
	// Zero reports that no stored bitmaps can be set on any station.
	return 0;
}

@Override
public int getMaxPrintBitmapSize() throws JposException {
	// Tied to the write buffer, so it is 1000 bytes.
	return getWriteBufferSize();

}

@Override
public boolean requiresLinefeed(int station) {
	return false;
}
   
public void checkMode(int station, int mode) throws JposException {
	// Only mode 1 is accepted; for example, mode 4 is rejected as JPOS_E_ILLEGAL.
	if (mode != 1) {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

}

@Override
public int getStationMaxBitmapHeight(int station) {
	// These bitmap helpers return 0 or null for every input, matching the zero bitmap sizes above.
	return 0;
}

@Override
public short getNextByteForStation(int station, PrintBitmapImageInfo bitmapInfo) {
	return 0;
}

@Override
public byte[] getBitmapHeader(int widthByteCount, int bitmapMode) {
	return null;
}

//****************************************************************************
// Fiscal printer methods
	
public void processDirectIO(DirectIOData directIOInput) throws JposException
{
	Tracer.trace(4, className, "processDirectIO()", "Entry");
	
	int command = directIOInput.getCommand();
	// Only command 19 is handled here; every other command goes to the superclass unchanged, and
	// this method's exit trace is then skipped.
	if (command != 19) {	// POSS fiscal command.
		super.processDirectIO(directIOInput);
		return;
	}
	
    int[] intDirectIO = directIOInput.getData(); // Our work fields.
    // The data array must hold exactly one sub-command and an object must be attached. The object
    // must be a byte array for 1 and 2, a FiscalPrinterInformation for 3 and an Integer for 4, or
    // the cast throws ClassCastException. For example, data {2} with a 16-byte array reads up to
    // 16 bytes into that array.
    if (intDirectIO.length != 1
        || directIOInput.getObject() == null)
    {
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

	switch(intDirectIO[0]) {
		case 1:
			fiscalWrite((byte[])directIOInput.getObject());
	        try {
	        	// Sent only after a successful write, since fiscalWrite throws before reaching
	        	// here; a failure of this ioctl is ignored.
	        	posDevice.ioctl(4903);
	        } catch (PosException e) {
	        	// ignore
	        }
			break;
		case 2:
			fiscalRead((byte[])directIOInput.getObject());
			break;
			
		case 3:
			getFiscalPrinterInformation((FiscalPrinterInformation)directIOInput.getObject());
			break;
			
		case 4:
			setFiscalNotify((Integer)directIOInput.getObject());
			break;
			
		default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	Tracer.trace(4, className, "processDirectIO()", "Exit");
}
	
public void fiscalWrite(byte[] data) throws JposException {

	Tracer.trace(4, className, "fiscalWrite()", "Entry");
	// Print mode 4 is set for the transfer, and mode 1 is restored after it, also when the write fails.
	if (data == null )
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	setFiscalMode(true);  
	
	try
	{
		posDevice.write(data);
	}
	catch (PosException posException)
	{
		// If restoring mode 1 fails here, its JposException replaces the write error.
		setFiscalMode(false);
		throw new JposException(JposConst.JPOS_E_FAILURE, "", posException);
	}
	
	setFiscalMode(false);  
	Tracer.trace(4, className, "fiscalWrite()", "Exit");
}

public void fiscalRead(byte[] data) throws JposException {

	Tracer.trace(4, className, "fiscalRead()", "Entry");
	// Print mode 4 is set for the transfer, and mode 1 is restored after it, also when the read fails.
	if (data == null )
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
	setFiscalMode(true);  
	
	try
	{
		// The device fills the caller's buffer directly; nothing is copied or returned.
		posDevice.read(data);
	}
	catch (PosException posException)
	{
		setFiscalMode(false);
		throw new JposException(JposConst.JPOS_E_FAILURE,"",posException);
	}
	
	setFiscalMode(false);  
	Tracer.trace(4, className, "fiscalRead()", "Exit");
}
	
	private void setFiscalMode(boolean fiscalState) throws JposException {
	PosArg posArg[] = new PosArg[1];

	// useChase is false only while the ioctl for mode 4 runs, and is restored after a successful
	// call.
	boolean savedUseChase=useChase;

		// Switch the print mode between fiscal and receipt
	if (fiscalState) {
		posArg[0] = new PosArg("printMode", 4);
			useChase=false;
	} else {
		posArg[0] = new PosArg("printMode", 1);
	} 				    
	 
	try
	{
		posDevice.ioctl(305, posArg);
	}
	catch (PosException posException)
	{
		throw new JposException(JposConst.JPOS_E_FAILURE, "", posException);
	}

	useChase=savedUseChase;
	
	} 
	
	public void getFiscalPrinterInformation(FiscalPrinterInformation info) throws JposException {
		Tracer.trace(4, className, "getFiscalPrinterInformation()", "Entry");
				
		// All three values are requested in one ioctl, and each PosArg starts at 0. An ioctl
		// failure is thrown, so no value is copied.
		PosArg posArg[] = new PosArg[3];
		posArg[0]= new PosArg("fiscalCountry", 0);
		posArg[1]= new PosArg("fiscalPLDStatus", 0);
		posArg[2]= new PosArg("fiscalVersion", 0);
		
		try	{
			posDevice.ioctl(302, posArg);
		} catch (PosException posException) { 
			throw createJposException(posException);
		}
		
		// Power interrupted is true only when fiscalPLDStatus is exactly 1; for example, 0 or 2
		// yield false. The three values are read as Integer.
		info.setFiscalCountry((Integer)posArg[0].getValue());
		info.setFiscalPowerInterrupted(((Integer)posArg[1].getValue()).intValue()==0x1);
		info.setFiscalVersion((Integer)posArg[2].getValue());
		
		Tracer.trace(4, className, "getFiscalPrinterInformation()", "Exit");
	}

	/**
	 * A failure to set the option is thrown to the caller.
	 */
	public void setFiscalNotify(Integer fiscalNotify) throws JposException {
		Tracer.trace(4, className, "setFiscalNotify()", "Entry");

		PosArg posArg[] = new PosArg[1];
		posArg[0]= new PosArg("fiscalNotify", fiscalNotify);

		try	{
			posDevice.ioctl(305, posArg);
		} catch (PosException posException) {
			throw createJposException(posException);
		}

		Tracer.trace(4, className, "setFiscalNotify()", "Exit");
	}
	
	/**
	 * Each callback wraps its value in an Integer and posts a DirectIOEvent from the outer
	 * service's event source. Posting failures are ignored, so a callback never throws back into
	 * the device layer.
	 */
	private class POSFiscalPrinterListener implements PosmPrnDataAvailListener, PosmPrnFiscalErrorListener, PosmPrnFiscalStatusListener {
	
		 public void posmPrnDataAvail(short nprintStatus, short dataSrcIdentifier) {
		   final String posMethodLabel = "posmPrnDataAvail(" + Integer.toHexString(dataSrcIdentifier) + ")";
	
		   Tracer.trace(4, className, posMethodLabel, "Entry");
	
	// Fire off a directIO DataEvent with :
		Integer polledData = new Integer(dataSrcIdentifier);
		// Event number 23 with data 0 carries the data source identifier; nprintStatus is not part
		// of the event.
		DirectIOEvent directIOEvent= new DirectIOEvent(POSPrinter3FImp.this.eventSource, 23, 0, polledData);
		
		try {
				getEventQueueManager().postEvent(directIOEvent);
		} catch (Exception e) {
			// ignore
		}	
		   
		   Tracer.trace(4, className, "posmPrnDataAvail()", "Exit");
		}
	
		 public void posmPrnFiscalStatus(int fiscalStatus) {
		   final String posMethodLabel = "posmPrnFiscalStatus(" + Integer.toHexString(fiscalStatus) + ")";
	
		   Tracer.trace(4, className, posMethodLabel, "Entry");
	
		   // Fire off a directIO DataEvent with :
			Integer polledData = new Integer(fiscalStatus);
			// Event number 22 with data 0 carries the fiscal status word.
			DirectIOEvent directIOEvent= new DirectIOEvent(POSPrinter3FImp.this.eventSource, 22, 0, polledData);
			
			try {
					getEventQueueManager().postEvent(directIOEvent);
			} catch (Exception e) {
				// ignore
			}
		   Tracer.trace(4, className, "posmPrnFiscalStatus()", "Exit");
		}
	
		public void posmPrnFiscalError(
			          short printerErrorCause,
			          int fiscalErrorCode)
		{
			final String posMethodLabel = "posmPrnFiscalError(" + Integer.toHexString(printerErrorCause) + ", " + Integer.toHexString(fiscalErrorCode) + ")";
	
			Tracer.trace(4, className, posMethodLabel, "Entry");
	
			// Stored in the same field that setDeviceEnabled resets to 0 on enable. It is then
			// sent as the event's data, with the fiscal error code as its object under event
			// number 21.
			POSPrinter3FImp.this.printerErrorCause = printerErrorCause;
	
			// Fire off a directIO DataEvent with :
			Integer polledData = new Integer(fiscalErrorCode);
			DirectIOEvent directIOEvent= new DirectIOEvent(POSPrinter3FImp.this.eventSource, 21, printerErrorCause, polledData);
			
			try {
					getEventQueueManager().postEvent(directIOEvent);
			} catch (Exception e) {
				// ignore
			}
	
			Tracer.trace(4, className, "posmPrnFiscalError()", "Exit");
		}		 	 
	}
	
	
// ****************************************************************************
// Unsupported methods
	public void beginInsertion(int timeoutMillis) throws JposException {
		// Each of these printing, paper and insertion methods throws JPOS_E_ILLEGAL before
		// touching the device.
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void beginRemoval(int timeoutMillis) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void clearOutput() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void cutPaper(int percent) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void endInsertion() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void endRemoval() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void printBitmap(int stationIdentifier, String fileName, int width, int alignment) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void printImmediate(int station, String data) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void printNormal(int outputStationID, String data) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void printTwoNormal(int stations, String data1, String data2) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void rotatePrint(int station, int rotation) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void setBitmap(int bitmapNumber, int stationIdentifier, String fileName, int width, int alignment) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void setLogo(int location, String data) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	public void transactionPrint(int station, int control) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}

	// Data validation is not supported here.
	public void validateData(int station, String data) throws JposException {
		// Validation reports JPOS_E_FAILURE rather than JPOS_E_ILLEGAL, for any station and data.
		throw new JposException(JposConst.JPOS_E_FAILURE);
	}

} // end of POSPrinter3FImp
