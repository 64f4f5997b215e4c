package com.ibm.jpos.services;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService15;

/**
 * POS printer service implementation using polymorphism. The polymorphic
 * methods (IMP) for this service are defined in the
 * <code>POSPrinterServiceImp</code> object. The printer is an exclusive-use
 * device: its methods need the device open, claimed and enabled.
 * <p>
 * Each setter checks the state, calls the Imp, then stores the property in the
 * state. CharacterSet, FlagWhenIdle and the LineChars and LineSpacing
 * properties are the exception: the Imp stores them itself, because the value it
 * sets may differ from the one asked for (a spacing below 1 becomes 1, an idle
 * printer reports idle at once and keeps FlagWhenIdle false).
 *
 * @see POSPrinterServiceImp
 */
public class POSPrinterService extends DeviceService implements OutputDeviceService, POSPrinterService15,
		POSPrinterConst {
	/**
	 * Device Category. The general category of device this is.
	 *
	 * @see DeviceService#getDeviceCategory
	 */
	public static final String POSPRINTER_DEVCAT = "com.ibm.jpos.services.POSPrinterService";

	/**
	 * POS printer service constructor. The implementation is created when the
	 * service is opened.
	 */
	public POSPrinterService() {
		super(null);
		// Every getter and setter casts the state to POSPrinterServiceState.
		setDeviceServiceState(new POSPrinterServiceState());
	}

	// ---------------------------------------------------------------
	// Capabilities and read-only properties. Each getter throws
	// JPOS_E_CLOSED if the device is not open.

	public int getCapCharacterSet() throws JposException {
		return getOpenState().getCapCharacterSet();
	}

	public boolean getCapConcurrentJrnRec() throws JposException {
		return getOpenState().getCapConcurrentJrnRec();
	}

	public boolean getCapConcurrentJrnSlp() throws JposException {
		return getOpenState().getCapConcurrentJrnSlp();
	}

	public boolean getCapConcurrentRecSlp() throws JposException {
		return getOpenState().getCapConcurrentRecSlp();
	}

	public boolean getCapCoverSensor() throws JposException {
		return getOpenState().getCapCoverSensor();
	}

	public boolean getCapTransaction() throws JposException {
		return getOpenState().getCapTransaction();
	}

	public boolean getCapJrnPresent() throws JposException {
		return getOpenState().getCapJrnPresent();
	}

	public boolean getCapJrn2Color() throws JposException {
		return getOpenState().getCapJrn2Color();
	}

	public boolean getCapJrnBold() throws JposException {
		return getOpenState().getCapJrnBold();
	}

	public boolean getCapJrnDhigh() throws JposException {
		return getOpenState().getCapJrnDhigh();
	}

	public boolean getCapJrnDwide() throws JposException {
		return getOpenState().getCapJrnDwide();
	}

	public boolean getCapJrnDwideDhigh() throws JposException {
		return getOpenState().getCapJrnDwideDhigh();
	}

	public boolean getCapJrnEmptySensor() throws JposException {
		return getOpenState().getCapJrnEmptySensor();
	}

	public boolean getCapJrnItalic() throws JposException {
		return getOpenState().getCapJrnItalic();
	}

	public boolean getCapJrnNearEndSensor() throws JposException {
		return getOpenState().getCapJrnNearEndSensor();
	}

	public boolean getCapJrnUnderline() throws JposException {
		return getOpenState().getCapJrnUnderline();
	}

	public int getCapJrnCartridgeSensor() throws JposException {
		return getOpenState().getCapJrnCartridgeSensor();
	}

	public int getCapJrnColor() throws JposException {
		return getOpenState().getCapJrnColor();
	}

	public boolean getCapRecPresent() throws JposException {
		return getOpenState().getCapRecPresent();
	}

	public boolean getCapRec2Color() throws JposException {
		return getOpenState().getCapRec2Color();
	}

	public boolean getCapRecBarCode() throws JposException {
		return getOpenState().getCapRecBarCode();
	}

	public boolean getCapRecBitmap() throws JposException {
		return getOpenState().getCapRecBitmap();
	}

	public boolean getCapRecBold() throws JposException {
		return getOpenState().getCapRecBold();
	}

	public boolean getCapRecDhigh() throws JposException {
		return getOpenState().getCapRecDhigh();
	}

	public boolean getCapRecDwide() throws JposException {
		return getOpenState().getCapRecDwide();
	}

	public boolean getCapRecDwideDhigh() throws JposException {
		return getOpenState().getCapRecDwideDhigh();
	}

	public boolean getCapRecEmptySensor() throws JposException {
		return getOpenState().getCapRecEmptySensor();
	}

	public boolean getCapRecItalic() throws JposException {
		return getOpenState().getCapRecItalic();
	}

	public boolean getCapRecLeft90() throws JposException {
		return getOpenState().getCapRecLeft90();
	}

	public boolean getCapRecNearEndSensor() throws JposException {
		return getOpenState().getCapRecNearEndSensor();
	}

	public boolean getCapRecPapercut() throws JposException {
		return getOpenState().getCapRecPapercut();
	}

	public boolean getCapRecRight90() throws JposException {
		return getOpenState().getCapRecRight90();
	}

	public boolean getCapRecRotate180() throws JposException {
		return getOpenState().getCapRecRotate180();
	}

	public boolean getCapRecStamp() throws JposException {
		return getOpenState().getCapRecStamp();
	}

	public boolean getCapRecUnderline() throws JposException {
		return getOpenState().getCapRecUnderline();
	}

	public int getCapRecCartridgeSensor() throws JposException {
		return getOpenState().getCapRecCartridgeSensor();
	}

	public int getCapRecColor() throws JposException {
		return getOpenState().getCapRecColor();
	}

	public int getCapRecMarkFeed() throws JposException {
		return getOpenState().getCapRecMarkFeed();
	}

	public boolean getCapSlpPresent() throws JposException {
		return getOpenState().getCapSlpPresent();
	}

	public boolean getCapSlp2Color() throws JposException {
		return getOpenState().getCapSlp2Color();
	}

	public boolean getCapSlpBarCode() throws JposException {
		return getOpenState().getCapSlpBarCode();
	}

	public boolean getCapSlpBitmap() throws JposException {
		return getOpenState().getCapSlpBitmap();
	}

	public boolean getCapSlpBold() throws JposException {
		return getOpenState().getCapSlpBold();
	}

	public boolean getCapSlpDhigh() throws JposException {
		return getOpenState().getCapSlpDhigh();
	}

	public boolean getCapSlpDwide() throws JposException {
		return getOpenState().getCapSlpDwide();
	}

	public boolean getCapSlpDwideDhigh() throws JposException {
		return getOpenState().getCapSlpDwideDhigh();
	}

	public boolean getCapSlpEmptySensor() throws JposException {
		return getOpenState().getCapSlpEmptySensor();
	}

	public boolean getCapSlpFullslip() throws JposException {
		return getOpenState().getCapSlpFullslip();
	}

	public boolean getCapSlpItalic() throws JposException {
		return getOpenState().getCapSlpItalic();
	}

	public boolean getCapSlpLeft90() throws JposException {
		return getOpenState().getCapSlpLeft90();
	}

	public boolean getCapSlpNearEndSensor() throws JposException {
		return getOpenState().getCapSlpNearEndSensor();
	}

	public boolean getCapSlpRight90() throws JposException {
		return getOpenState().getCapSlpRight90();
	}

	public boolean getCapSlpRotate180() throws JposException {
		return getOpenState().getCapSlpRotate180();
	}

	public boolean getCapSlpUnderline() throws JposException {
		return getOpenState().getCapSlpUnderline();
	}

	public boolean getCapSlpBothSidesPrint() throws JposException {
		return getOpenState().getCapSlpBothSidesPrint();
	}

	public int getCapSlpCartridgeSensor() throws JposException {
		return getOpenState().getCapSlpCartridgeSensor();
	}

	public int getCapSlpColor() throws JposException {
		return getOpenState().getCapSlpColor();
	}

	public String getCharacterSetList() throws JposException {
		return getOpenState().getCharacterSetList();
	}

	public boolean getCoverOpen() throws JposException {
		return getOpenState().getCoverOpen();
	}

	public int getErrorLevel() throws JposException {
		return getOpenState().getErrorLevel();
	}

	public int getErrorStation() throws JposException {
		return getOpenState().getErrorStation();
	}

	public String getErrorString() throws JposException {
		return getOpenState().getErrorString();
	}

	public String getFontTypefaceList() throws JposException {
		return getOpenState().getFontTypefaceList();
	}

	/**
	 * Returns the identifier of the last asynchronous output request.
	 *
	 * @return OutputID
	 */
	public int getOutputID() throws JposException {
		return getOpenState().getOutputID();
	}

	public boolean getJrnEmpty() throws JposException {
		return getOpenState().getJrnEmpty();
	}

	public String getJrnLineCharsList() throws JposException {
		return getOpenState().getJrnLineCharsList();
	}

	public int getJrnLineWidth() throws JposException {
		return getOpenState().getJrnLineWidth();
	}

	public boolean getJrnNearEnd() throws JposException {
		return getOpenState().getJrnNearEnd();
	}

	public int getJrnCartridgeState() throws JposException {
		return getOpenState().getJrnCartridgeState();
	}

	public String getRecBarCodeRotationList() throws JposException {
		return getOpenState().getRecBarCodeRotationList();
	}

	public boolean getRecEmpty() throws JposException {
		return getOpenState().getRecEmpty();
	}

	public String getRecLineCharsList() throws JposException {
		return getOpenState().getRecLineCharsList();
	}

	public int getRecLinesToPaperCut() throws JposException {
		return getOpenState().getRecLinesToPaperCut();
	}

	public int getRecLineWidth() throws JposException {
		return getOpenState().getRecLineWidth();
	}

	public boolean getRecNearEnd() throws JposException {
		return getOpenState().getRecNearEnd();
	}

	public int getRecSidewaysMaxChars() throws JposException {
		return getOpenState().getRecSidewaysMaxChars();
	}

	public int getRecSidewaysMaxLines() throws JposException {
		return getOpenState().getRecSidewaysMaxLines();
	}

	public int getRecCartridgeState() throws JposException {
		return getOpenState().getRecCartridgeState();
	}

	public String getSlpBarCodeRotationList() throws JposException {
		return getOpenState().getSlpBarCodeRotationList();
	}

	public boolean getSlpEmpty() throws JposException {
		return getOpenState().getSlpEmpty();
	}

	public String getSlpLineCharsList() throws JposException {
		return getOpenState().getSlpLineCharsList();
	}

	public int getSlpLinesNearEndToEnd() throws JposException {
		return getOpenState().getSlpLinesNearEndToEnd();
	}

	public int getSlpLineWidth() throws JposException {
		return getOpenState().getSlpLineWidth();
	}

	public int getSlpMaxLines() throws JposException {
		return getOpenState().getSlpMaxLines();
	}

	public boolean getSlpNearEnd() throws JposException {
		return getOpenState().getSlpNearEnd();
	}

	public int getSlpSidewaysMaxChars() throws JposException {
		return getOpenState().getSlpSidewaysMaxChars();
	}

	public int getSlpSidewaysMaxLines() throws JposException {
		return getOpenState().getSlpSidewaysMaxLines();
	}

	public int getSlpCartridgeState() throws JposException {
		return getOpenState().getSlpCartridgeState();
	}

	public int getSlpPrintSide() throws JposException {
		return getOpenState().getSlpPrintSide();
	}

	// ---------------------------------------------------------------
	// Writable properties

	public boolean getAsyncMode() throws JposException {
		return getOpenState().getAsyncMode();
	}

	/**
	 * Sets the service mode. With AsyncMode set, the print methods return once
	 * the request is queued, and an OutputCompleteEvent or an ErrorEvent
	 * reports its end.
	 */
	public synchronized void setAsyncMode(boolean flag) throws JposException {
		POSPrinterServiceState lstate = getOpenState();

		// Set hardware
		getPOSPrinterServiceImp().setAsyncMode(flag);

		// Set state
		lstate.setAsyncMode(flag);
	}

	public int getCharacterSet() throws JposException {
		return getOpenState().getCharacterSet();
	}

	/**
	 * Sets the character set, one of CharacterSetList. The printer changes its
	 * code page, so the device must be claimed and enabled; the Imp stores the
	 * character set and the line chars lists of its fonts.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the character set is not in CharacterSetList.
	 */
	public synchronized void setCharacterSet(int characterSet) throws JposException {
		POSPrinterServiceState lstate = getPOSPrinterServiceState();
		lstate.isOpenClaimEnable();
		checkArg(("," + lstate.getCharacterSetList() + ",").indexOf("," + characterSet + ",") >= 0,
				"Character set not in CharacterSetList: " + characterSet);

		getPOSPrinterServiceImp().setCharacterSet(characterSet);
	}

	public boolean getFlagWhenIdle() throws JposException {
		return getOpenState().getFlagWhenIdle();
	}

	/**
	 * Asks for a StatusUpdateEvent PTR_SUE_IDLE when the printer next becomes
	 * idle. The Imp stores the flag; if the printer is idle already it reports it
	 * at once and leaves the flag false.
	 */
	public synchronized void setFlagWhenIdle(boolean flag) throws JposException {
		getOpenState();
		getPOSPrinterServiceImp().setFlagWhenIdle(flag);
	}

	public int getMapMode() throws JposException {
		return getOpenState().getMapMode();
	}

	/**
	 * Sets the unit of the line, bar code and bitmap values. The Imp converts
	 * the stored line values to the new unit.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the value is not one of PTR_MM_*.
	 */
	public synchronized void setMapMode(int mapMode) throws JposException {
		POSPrinterServiceState lstate = getOpenState();
		checkArg(mapMode >= PTR_MM_DOTS && mapMode <= PTR_MM_METRIC, "Illegal map mode: " + mapMode);

		getPOSPrinterServiceImp().setMapMode(mapMode);
		lstate.setMapMode(mapMode);
	}

	public int getRotateSpecial() throws JposException {
		return getOpenState().getRotateSpecial();
	}

	/**
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the value is not one of PTR_RP_*.
	 */
	public synchronized void setRotateSpecial(int rotation) throws JposException {
		POSPrinterServiceState lstate = getOpenState();
		checkArg(rotation == PTR_RP_NORMAL || (rotation >= PTR_RP_RIGHT90 && rotation <= PTR_RP_ROTATE180),
				"Illegal rotation: " + rotation);

		getPOSPrinterServiceImp().setRotateSpecial(rotation);
		lstate.setRotateSpecial(rotation);
	}

	public int getCartridgeNotify() throws JposException {
		return getOpenState().getCartridgeNotify();
	}

	public synchronized void setCartridgeNotify(int notify) throws JposException {
		POSPrinterServiceState lstate = getOpenState();
		getPOSPrinterServiceImp().setCartridgeNotify(notify);
		lstate.setCartridgeNotify(notify);
	}

	public boolean getJrnLetterQuality() throws JposException {
		return getOpenState().getJrnLetterQuality();
	}

	public synchronized void setJrnLetterQuality(boolean flag) throws JposException {
		POSPrinterServiceState lstate = getOpenState();
		getPOSPrinterServiceImp().setJrnLetterQuality(flag);
		lstate.setJrnLetterQuality(flag);
	}

	public int getJrnLineChars() throws JposException {
		return getOpenState().getJrnLineChars();
	}

	public synchronized void setJrnLineChars(int lineChars) throws JposException {
		getOpenState();
		getPOSPrinterServiceImp().setJrnLineChars(lineChars);
	}

	public int getJrnLineHeight() throws JposException {
		return getOpenState().getJrnLineHeight();
	}

	public synchronized void setJrnLineHeight(int lineHeight) throws JposException {
		POSPrinterServiceState lstate = getOpenState();
		getPOSPrinterServiceImp().setJrnLineHeight(lineHeight);
		lstate.setJrnLineHeight(lineHeight);
	}

	public int getJrnLineSpacing() throws JposException {
		return getOpenState().getJrnLineSpacing();
	}

	public synchronized void setJrnLineSpacing(int lineSpacing) throws JposException {
		getOpenState();
		getPOSPrinterServiceImp().setJrnLineSpacing(lineSpacing);
	}

	public int getJrnCurrentCartridge() throws JposException {
		return getOpenState().getJrnCurrentCartridge();
	}

	public synchronized void setJrnCurrentCartridge(int cartridge) throws JposException {
		POSPrinterServiceState lstate = getOpenState();
		getPOSPrinterServiceImp().setJrnCurrentCartridge(cartridge);
		lstate.setJrnCurrentCartridge(cartridge);
	}

	public boolean getRecLetterQuality() throws JposException {
		return getOpenState().getRecLetterQuality();
	}

	public synchronized void setRecLetterQuality(boolean flag) throws JposException {
		POSPrinterServiceState lstate = getOpenState();
		getPOSPrinterServiceImp().setRecLetterQuality(flag);
		lstate.setRecLetterQuality(flag);
	}

	public int getRecLineChars() throws JposException {
		return getOpenState().getRecLineChars();
	}

	/**
	 * Sets the characters per receipt line, one of RecLineCharsList or a count a
	 * wider font holds. The Imp stores it with the line width and spacing of the
	 * font it chooses.
	 */
	public synchronized void setRecLineChars(int lineChars) throws JposException {
		getOpenState();
		getPOSPrinterServiceImp().setRecLineChars(lineChars);
	}

	public int getRecLineHeight() throws JposException {
		return getOpenState().getRecLineHeight();
	}

	public synchronized void setRecLineHeight(int lineHeight) throws JposException {
		POSPrinterServiceState lstate = getOpenState();
		getPOSPrinterServiceImp().setRecLineHeight(lineHeight);
		lstate.setRecLineHeight(lineHeight);
	}

	public int getRecLineSpacing() throws JposException {
		return getOpenState().getRecLineSpacing();
	}

	/**
	 * Sets the receipt line spacing in MapMode units. The Imp sends the feed to
	 * the printer and stores the spacing it set.
	 */
	public synchronized void setRecLineSpacing(int lineSpacing) throws JposException {
		getOpenState();
		getPOSPrinterServiceImp().setRecLineSpacing(lineSpacing);
	}

	public int getRecCurrentCartridge() throws JposException {
		return getOpenState().getRecCurrentCartridge();
	}

	public synchronized void setRecCurrentCartridge(int cartridge) throws JposException {
		POSPrinterServiceState lstate = getOpenState();
		getPOSPrinterServiceImp().setRecCurrentCartridge(cartridge);
		lstate.setRecCurrentCartridge(cartridge);
	}

	public boolean getSlpLetterQuality() throws JposException {
		return getOpenState().getSlpLetterQuality();
	}

	public synchronized void setSlpLetterQuality(boolean flag) throws JposException {
		POSPrinterServiceState lstate = getOpenState();
		getPOSPrinterServiceImp().setSlpLetterQuality(flag);
		lstate.setSlpLetterQuality(flag);
	}

	public int getSlpLineChars() throws JposException {
		return getOpenState().getSlpLineChars();
	}

	public synchronized void setSlpLineChars(int lineChars) throws JposException {
		getOpenState();
		getPOSPrinterServiceImp().setSlpLineChars(lineChars);
	}

	public int getSlpLineHeight() throws JposException {
		return getOpenState().getSlpLineHeight();
	}

	public synchronized void setSlpLineHeight(int lineHeight) throws JposException {
		POSPrinterServiceState lstate = getOpenState();
		getPOSPrinterServiceImp().setSlpLineHeight(lineHeight);
		lstate.setSlpLineHeight(lineHeight);
	}

	public int getSlpLineSpacing() throws JposException {
		return getOpenState().getSlpLineSpacing();
	}

	public synchronized void setSlpLineSpacing(int lineSpacing) throws JposException {
		getOpenState();
		getPOSPrinterServiceImp().setSlpLineSpacing(lineSpacing);
	}

	public int getSlpCurrentCartridge() throws JposException {
		return getOpenState().getSlpCurrentCartridge();
	}

	public synchronized void setSlpCurrentCartridge(int cartridge) throws JposException {
		POSPrinterServiceState lstate = getOpenState();
		getPOSPrinterServiceImp().setSlpCurrentCartridge(cartridge);
		lstate.setSlpCurrentCartridge(cartridge);
	}

	// ---------------------------------------------------------------
	// Methods. Each needs the device open, claimed and enabled, checked
	// before the arguments.

	/**
	 * Removes all queued output and the queued error events, without an
	 * OutputCompleteEvent. The device must be open and claimed.
	 */
	public synchronized void clearOutput() throws JposException {
		DeviceServiceState lstate = getDeviceServiceState();
		lstate.isOpen();
		lstate.isClaim();

		getPOSPrinterServiceImp().clearOutput();
	}

	/**
	 * Prints the data, with its ESC| sequences, on the station.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the station is not present.
	 */
	public synchronized void printNormal(int station, String data) throws JposException {
		getDeviceServiceState().isOpenClaimEnable();
		checkStationArg(station);

		getPOSPrinterServiceImp().printNormal(station, data);
	}

	/**
	 * Prints the data at once, synchronously.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the station is not present.
	 */
	public synchronized void printImmediate(int station, String data) throws JposException {
		getDeviceServiceState().isOpenClaimEnable();
		checkStationArg(station);

		getPOSPrinterServiceImp().printImmediate(station, data);
	}

	/**
	 * Prints on two stations at once; the Imp checks the stations against the
	 * CapConcurrent capabilities.
	 */
	public synchronized void printTwoNormal(int stations, String data1, String data2) throws JposException {
		getDeviceServiceState().isOpenClaimEnable();

		getPOSPrinterServiceImp().printTwoNormal(stations, data1, data2);
	}

	/**
	 * Prints a bar code; the Imp checks the symbology, alignment and text position.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the station cannot print bar codes.
	 */
	public synchronized void printBarCode(int station, String data, int symbology, int height, int width,
			int alignment, int textPosition) throws JposException {
		POSPrinterServiceState lstate = getPOSPrinterServiceState();
		lstate.isOpenClaimEnable();
		checkArg(station == PTR_S_RECEIPT && lstate.getCapRecBarCode() || station == PTR_S_SLIP
				&& lstate.getCapSlpBarCode(), "Station cannot print bar codes: " + station);

		getPOSPrinterServiceImp().printBarCode(station, data, symbology, height, width, alignment, textPosition);
	}

	/**
	 * Prints a bitmap file.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the station cannot print bitmaps.
	 */
	public synchronized void printBitmap(int station, String fileName, int width, int alignment)
			throws JposException {
		getDeviceServiceState().isOpenClaimEnable();
		checkBitmapStationArg(station);

		getPOSPrinterServiceImp().printBitmap(station, fileName, width, alignment);
	}

	/**
	 * Stores a bitmap that ESC|#B prints later.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the number is not 1 to 20 or the station cannot print bitmaps.
	 */
	public synchronized void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment)
			throws JposException {
		getDeviceServiceState().isOpenClaimEnable();
		checkArg(bitmapNumber >= 1 && bitmapNumber <= 20, "Illegal bitmap number: " + bitmapNumber);
		checkBitmapStationArg(station);

		getPOSPrinterServiceImp().setBitmap(bitmapNumber, station, fileName, width, alignment);
	}

	/**
	 * Stores the text that ESC|tL (top) or ESC|bL (bottom) prints.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the location is not PTR_L_TOP or PTR_L_BOTTOM.
	 */
	public synchronized void setLogo(int location, String data) throws JposException {
		getDeviceServiceState().isOpenClaimEnable();
		checkArg(location == PTR_L_TOP || location == PTR_L_BOTTOM, "Illegal logo location: " + location);

		getPOSPrinterServiceImp().setLogo(location, data);
	}

	/**
	 * Cuts the receipt paper.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the receipt has no cutter or the percentage is not 0 to 100.
	 */
	public synchronized void cutPaper(int percentage) throws JposException {
		POSPrinterServiceState lstate = getPOSPrinterServiceState();
		lstate.isOpenClaimEnable();
		checkArg(lstate.getCapRecPapercut(), "No paper cutter");
		checkArg(percentage >= 0 && percentage <= 100, "Illegal percentage: " + percentage);

		getPOSPrinterServiceImp().cutPaper(percentage);
	}

	/**
	 * Turns the following print data of the station sideways, upside down or
	 * back to normal.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the station cannot print in that rotation.
	 */
	public synchronized void rotatePrint(int station, int rotation) throws JposException {
		POSPrinterServiceState lstate = getPOSPrinterServiceState();
		lstate.isOpenClaimEnable();
		boolean rec = station == PTR_S_RECEIPT;
		checkArg(rec || station == PTR_S_SLIP, "Illegal station: " + station);

		boolean supported;
		switch (rotation) {
		case PTR_RP_NORMAL:
			supported = true;
			break;
		case PTR_RP_RIGHT90:
			supported = rec ? lstate.getCapRecRight90() : lstate.getCapSlpRight90();
			break;
		case PTR_RP_LEFT90:
			supported = rec ? lstate.getCapRecLeft90() : lstate.getCapSlpLeft90();
			break;
		case PTR_RP_ROTATE180:
			supported = rec ? lstate.getCapRecRotate180() : lstate.getCapSlpRotate180();
			break;
		default:
			supported = false;
		}
		checkArg(supported, "Rotation not supported: " + rotation);

		getPOSPrinterServiceImp().rotatePrint(station, rotation);
	}

	/**
	 * Begins (PTR_TP_TRANSACTION) or ends (PTR_TP_NORMAL) a transaction: the
	 * print data in between is buffered and printed at its end.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if transactions are not supported, the station is
	 *             not present or the control is unknown.
	 */
	public synchronized void transactionPrint(int station, int control) throws JposException {
		POSPrinterServiceState lstate = getPOSPrinterServiceState();
		lstate.isOpenClaimEnable();
		checkArg(lstate.getCapTransaction(), "Transactions not supported");
		checkStationArg(station);
		checkArg(control == PTR_TP_TRANSACTION || control == PTR_TP_NORMAL, "Illegal control: " + control);

		getPOSPrinterServiceImp().transactionPrint(station, control);
	}

	/**
	 * Tells whether the data can be printed on the station; the Imp throws if a
	 * sequence or a character is not supported there.
	 */
	public synchronized void validateData(int station, String data) throws JposException {
		getDeviceServiceState().isOpenClaimEnable();

		getPOSPrinterServiceImp().validateData(station, data);
	}

	/**
	 * Lets a document be inserted into the slip.
	 *
	 * @param timeout
	 *            How long to wait for the document (ms), or JPOS_FOREVER.
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if there is no slip or the timeout is below JPOS_FOREVER.
	 */
	public synchronized void beginInsertion(int timeout) throws JposException {
		checkSlipStation();
		checkArg(timeout >= JposConst.JPOS_FOREVER, "Illegal timeout: " + timeout);

		getPOSPrinterServiceImp().beginInsertion(timeout);
	}

	/**
	 * Ends the insertion mode and clamps the document.
	 *
	 * @throws JposException
	 *             JPOS_E_EXTENDED PTR_EPTR_SLP_EMPTY if no document is inserted.
	 */
	public synchronized void endInsertion() throws JposException {
		checkSlipStation();

		getPOSPrinterServiceImp().endInsertion();
	}

	/**
	 * Releases the document and waits for its removal.
	 *
	 * @param timeout
	 *            How long to wait for the removal (ms), or JPOS_FOREVER.
	 */
	public synchronized void beginRemoval(int timeout) throws JposException {
		checkSlipStation();
		checkArg(timeout >= JposConst.JPOS_FOREVER, "Illegal timeout: " + timeout);

		getPOSPrinterServiceImp().beginRemoval(timeout);
	}

	/**
	 * Ends the removal mode.
	 *
	 * @throws JposException
	 *             JPOS_E_EXTENDED PTR_EPTR_SLP_FORM if the document is still there.
	 */
	public synchronized void endRemoval() throws JposException {
		checkSlipStation();

		getPOSPrinterServiceImp().endRemoval();
	}

	/**
	 * Turns the document over; the Imp refuses it without a flipper.
	 */
	public synchronized void changePrintSide(int side) throws JposException {
		getDeviceServiceState().isOpenClaimEnable();

		getPOSPrinterServiceImp().changePrintSide(side);
	}

	public synchronized void markFeed(int type) throws JposException {
		getDeviceServiceState().isOpenClaimEnable();

		getPOSPrinterServiceImp().markFeed(type);
	}

	// ---------------------------------------------------------------

	/*
	 * Throws JPOS_E_ILLEGAL with the text unless the argument is good.
	 */
	protected void checkArg(boolean good, String text) throws JposException {
		if (!good)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, text);
	}

	/*
	 * Throws JPOS_E_ILLEGAL unless the station is one station the printer has.
	 */
	protected void checkStationArg(int station) throws JposException {
		POSPrinterServiceState lstate = getPOSPrinterServiceState();
		checkArg(station == PTR_S_JOURNAL && lstate.getCapJrnPresent() || station == PTR_S_RECEIPT
				&& lstate.getCapRecPresent() || station == PTR_S_SLIP && lstate.getCapSlpPresent(),
				"Illegal station: " + station);
	}

	/*
	 * Throws JPOS_E_ILLEGAL unless the station can print bitmaps.
	 */
	protected void checkBitmapStationArg(int station) throws JposException {
		POSPrinterServiceState lstate = getPOSPrinterServiceState();
		checkArg(station == PTR_S_RECEIPT && lstate.getCapRecBitmap() || station == PTR_S_SLIP
				&& lstate.getCapSlpBitmap(), "Station cannot print bitmaps: " + station);
	}

	/*
	 * Checks open, claim and enable, then that the printer has a slip.
	 */
	protected void checkSlipStation() throws JposException {
		POSPrinterServiceState lstate = getPOSPrinterServiceState();
		lstate.isOpenClaimEnable();
		checkArg(lstate.getCapSlpPresent(), "No slip station");
	}

	/*
	 * @return the state, after checking that the device is open.
	 */
	protected POSPrinterServiceState getOpenState() throws JposException {
		POSPrinterServiceState lstate = getPOSPrinterServiceState();
		lstate.isOpen();
		return lstate;
	}

	/*
	 * @return the POSPrinterServiceState of this object.
	 */
	protected POSPrinterServiceState getPOSPrinterServiceState() {
		return (POSPrinterServiceState) getDeviceServiceState();
	}

	/*
	 * @return the POSPrinterServiceImp of this object.
	 */
	protected POSPrinterServiceImp getPOSPrinterServiceImp() {
		return (POSPrinterServiceImp) getDeviceServiceImp();
	}

	/**
	 * Return the device category of this service.
	 *
	 * @return Device category as Read-only string.
	 */
	public final String getDeviceCategory() {
		return POSPRINTER_DEVCAT;
	}
}
