/*
 * Keeps the POSPrinter property values for the service behind synchronized getters and setters, so
 * the Imp, the print queue and property calls on other threads share one object under its lock.
 * Capabilities the 4610 never changes are constants in their getters; those that can change, and
 * every other property, live in private fields. initProperties resets the fields when the device
 * opens, after super resets the DeviceServiceState part. Setters store what they are given, except
 * setErrorLevel, which rejects values outside PTR_EL_NONE..PTR_EL_FATAL.
 */
package com.ibm.jpos.services;

import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * POS printer state. All the POS printer "states" of JavaPOS POSPrinter 1.5 can
 * be found in this class, with the service-side values the Imps keep here (the
 * line chars lists, the sideways limits, the sensors). The Imp updates the
 * state from the printer's status; the print queue sets OutputID, State and the
 * Error properties. The capabilities no Imp changes are those of the 4610: a
 * receipt and a slip station, no journal.
 *
 * @see OutputDeviceServiceState
 */
public class POSPrinterServiceState extends DeviceServiceState implements OutputDeviceServiceState, POSPrinterConst {

	/** Written to DeviceServiceVersion each time initProperties runs. */
	private static final int POSPRINTER_SERVICE_VERSION = 1005134;

	// Capabilities an Imp sets when it opens or changes the character set
	private int capCharacterSet = PTR_CCS_ASCII;

	/**
	 * These capability fields start at the 4610 defaults and are reset to the same values by
	 * initProperties; an Imp may change them after open through the public setters.
	 */
	private int capRecColor = PTR_COLOR_PRIMARY;

	private boolean capRec2Color = false;

	private boolean capSlpBothSidesPrint = false;

	/**
	 * Only the slip's left-90 sideways support is variable; getCapSlpRight90 always answers false,
	 * so slip sideways printing depends on this flag alone.
	 */
	private boolean capSlpLeft90 = false;

	// Properties
	private boolean asyncMode = false;

	/**
	 * Field defaults repeat those of initProperties, except characterSetList and the receipt and
	 * slip line values, which stay 0 or empty until it runs.
	 */
	private int cartridgeNotify = PTR_CN_DISABLED;

	private int characterSet = PTR_CS_ASCII;

	/** The character sets the application may choose, comma-separated. */
	private String characterSetList = "";

	/**
	 * Set by the Imp from the printer's status; getCapCoverSensor always reports the sensor as
	 * present.
	 */
	private boolean coverOpen = false;

	/**
	 * Kept inside PTR_EL_NONE..PTR_EL_FATAL by setErrorLevel.
	 */
	private int errorLevel = PTR_EL_NONE;

	/**
	 * 0 until an error names a station.
	 */
	private int errorStation = 0;

	private String errorString = "";

	private boolean flagWhenIdle = false;

	private int mapMode = PTR_MM_DOTS;

	/**
	 * Numbered by the print queue for asynchronous requests; 0 after open.
	 */
	private int outputID = 0;

	private int rotateSpecial = PTR_RP_NORMAL;

	private boolean jrnLetterQuality = false;

	/**
	 * initProperties sets every journal value to 0 or empty, since no journal station is present.
	 */
	private int jrnLineChars = 0;

	private String jrnLineCharsList = "";

	private int jrnLineHeight = 0;

	private int jrnLineSpacing = 0;

	private int jrnLineWidth = 0;

	private int jrnCurrentCartridge = PTR_COLOR_PRIMARY;

	/**
	 * false: the receipt paper counts as present until the Imp reports otherwise.
	 */
	private boolean recEmpty = false;

	private boolean recLetterQuality = false;

	private int recLineChars = 0;

	private String recLineCharsList = "";

	private int recLineHeight = 0;

	private int recLineSpacing = 0;

	private int recLineWidth = 0;

	private int recLinesToPaperCut = 0;

	private int recCurrentCartridge = PTR_COLOR_PRIMARY;

	/**
	 * true: no slip is inserted at open, so the slip reads as empty until the Imp sees a document.
	 */
	private boolean slpEmpty = true;

	private boolean slpLetterQuality = false;

	private int slpLineChars = 0;

	private String slpLineCharsList = "";

	private int slpLineHeight = 0;

	private int slpLineSpacing = 0;

	private int slpLineWidth = 0;

	/**
	 * The slip's sideways limits; they stay 0 unless an Imp sets them.
	 */
	private int slpSidewaysMaxChars = 0;

	private int slpSidewaysMaxLines = 0;

	/**
	 * PTR_PS_UNKNOWN until an Imp sets a side.
	 */
	private int slpPrintSide = PTR_PS_UNKNOWN;

	private int slpCurrentCartridge = PTR_COLOR_PRIMARY;

	/**
	 * Default constructor.
	 */
	POSPrinterServiceState() {
	}

	// ---------------------------------------------------------------
	// Capabilities of the 4610 that no Imp changes

	public synchronized boolean getCapConcurrentJrnRec() {
		// The getters in this group return constants, so no Imp or setter can change what they
		// report.
		return false;
	}

	public synchronized boolean getCapConcurrentJrnSlp() {
		return false;
	}

	public synchronized boolean getCapConcurrentRecSlp() {
		// Receipt and slip may print at the same time; no pairing with the absent journal can.
		return true;
	}

	public synchronized boolean getCapCoverSensor() {
		return true;
	}

	public synchronized boolean getCapTransaction() {
		// true: transactionPrint buffering is offered.
		return true;
	}

	/** There is no journal station, so every journal capability is false or 0. */
	public synchronized boolean getCapJrnPresent() {
		return false;
	}

	public synchronized boolean getCapJrn2Color() {
		return false;
	}

	public synchronized boolean getCapJrnBold() {
		return false;
	}

	public synchronized boolean getCapJrnDhigh() {
		return false;
	}

	public synchronized boolean getCapJrnDwide() {
		return false;
	}

	public synchronized boolean getCapJrnDwideDhigh() {
		return false;
	}

	public synchronized boolean getCapJrnEmptySensor() {
		return false;
	}

	public synchronized boolean getCapJrnItalic() {
		return false;
	}

	public synchronized boolean getCapJrnNearEndSensor() {
		return false;
	}

	public synchronized boolean getCapJrnUnderline() {
		return false;
	}

	public synchronized int getCapJrnCartridgeSensor() {
		// 0: no cartridge sensing, which is why the cartridge state getters below return
		// PTR_CART_UNKNOWN.
		return 0;
	}

	public synchronized int getCapJrnColor() {
		return 0;
	}

	public synchronized boolean getCapRecPresent() {
		return true;
	}

	public synchronized boolean getCapRecBarCode() {
		return true;
	}

	public synchronized boolean getCapRecBitmap() {
		return true;
	}

	public synchronized boolean getCapRecBold() {
		return true;
	}

	public synchronized boolean getCapRecDhigh() {
		return true;
	}

	public synchronized boolean getCapRecDwide() {
		return true;
	}

	public synchronized boolean getCapRecDwideDhigh() {
		return true;
	}

	public synchronized boolean getCapRecEmptySensor() {
		return true;
	}

	public synchronized boolean getCapRecItalic() {
		return false;
	}

	/** The receipt prints right 90 and upside down, not left 90. */
	public synchronized boolean getCapRecLeft90() {
		return false;
	}

	/** The Imp only traces the near-end sensor and reports no event for it. */
	public synchronized boolean getCapRecNearEndSensor() {
		return false;
	}

	public synchronized boolean getCapRecPapercut() {
		return true;
	}

	public synchronized boolean getCapRecRight90() {
		return true;
	}

	public synchronized boolean getCapRecRotate180() {
		return true;
	}

	public synchronized boolean getCapRecStamp() {
		return true;
	}

	public synchronized boolean getCapRecUnderline() {
		return true;
	}

	public synchronized int getCapRecCartridgeSensor() {
		return 0;
	}

	public synchronized int getCapRecMarkFeed() {
		// 0: no mark-feed types are offered.
		return 0;
	}

	public synchronized boolean getCapSlpPresent() {
		return true;
	}

	public synchronized boolean getCapSlp2Color() {
		return false;
	}

	/** Bar codes are printed on the receipt only. */
	public synchronized boolean getCapSlpBarCode() {
		return false;
	}

	public synchronized boolean getCapSlpBitmap() {
		return true;
	}

	public synchronized boolean getCapSlpBold() {
		return true;
	}

	public synchronized boolean getCapSlpDhigh() {
		return true;
	}

	public synchronized boolean getCapSlpDwide() {
		return true;
	}

	public synchronized boolean getCapSlpDwideDhigh() {
		return true;
	}

	public synchronized boolean getCapSlpEmptySensor() {
		return true;
	}

	public synchronized boolean getCapSlpFullslip() {
		// false: the slip station is not reported as full-slip.
		return false;
	}

	public synchronized boolean getCapSlpItalic() {
		return false;
	}

	public synchronized boolean getCapSlpNearEndSensor() {
		return false;
	}

	/** The slip prints sideways only left 90 (CapSlpLeft90). */
	public synchronized boolean getCapSlpRight90() {
		return false;
	}

	public synchronized boolean getCapSlpRotate180() {
		return false;
	}

	public synchronized boolean getCapSlpUnderline() {
		return true;
	}

	public synchronized int getCapSlpCartridgeSensor() {
		return 0;
	}

	public synchronized int getCapSlpColor() {
		// The slip's color set is fixed at primary, while the receipt's comes from the capRecColor
		// field.
		return PTR_COLOR_PRIMARY;
	}

	// ---------------------------------------------------------------
	// Values of properties without sensors or support on the 4610

	/** Fonts are chosen by the line chars, not by typeface. */
	public synchronized String getFontTypefaceList() {
		return "";
	}

	/** Bar codes print only in normal rotation. */
	public synchronized String getRecBarCodeRotationList() {
		return "0";
	}

	public synchronized String getSlpBarCodeRotationList() {
		return "0";
	}

	public synchronized boolean getJrnEmpty() {
		// Paper sensing is limited to recEmpty and slpEmpty; these journal and near-end values
		// never change.
		return false;
	}

	public synchronized boolean getJrnNearEnd() {
		return false;
	}

	public synchronized boolean getRecNearEnd() {
		return false;
	}

	public synchronized boolean getSlpNearEnd() {
		return false;
	}

	public synchronized int getRecSidewaysMaxChars() {
		// 0: no receipt sideways limits are reported.
		return 0;
	}

	public synchronized int getRecSidewaysMaxLines() {
		return 0;
	}

	public synchronized int getSlpLinesNearEndToEnd() {
		// 0: no near-end distance on the slip, matching getCapSlpNearEndSensor false.
		return 0;
	}

	/** 0: the slip takes documents of any length. */
	public synchronized int getSlpMaxLines() {
		return 0;
	}

	public synchronized int getJrnCartridgeState() {
		return PTR_CART_UNKNOWN;
	}

	public synchronized int getRecCartridgeState() {
		return PTR_CART_UNKNOWN;
	}

	public synchronized int getSlpCartridgeState() {
		return PTR_CART_UNKNOWN;
	}

	// ---------------------------------------------------------------
	// Getters

	public synchronized int getCapCharacterSet() {
		// The getters below read the fields under the same lock as the setters, so a value written
		// by one thread is visible to a reader on another.
		return capCharacterSet;
	}

	public synchronized int getCapRecColor() {
		return capRecColor;
	}

	public synchronized boolean getCapRec2Color() {
		return capRec2Color;
	}

	public synchronized boolean getCapSlpBothSidesPrint() {
		// Reports the flag an Imp set; it is false after open.
		return capSlpBothSidesPrint;
	}

	public synchronized boolean getCapSlpLeft90() {
		return capSlpLeft90;
	}

	public synchronized boolean getAsyncMode() {
		return asyncMode;
	}

	public synchronized int getCartridgeNotify() {
		return cartridgeNotify;
	}

	public synchronized int getCharacterSet() {
		return characterSet;
	}

	public synchronized String getCharacterSetList() {
		// Comma-separated; empty before open, then the list initProperties sets or one an Imp puts
		// in.
		return characterSetList;
	}

	public synchronized boolean getCoverOpen() {
		// Reflects the last status the Imp wrote; nothing is read from the printer here.
		return coverOpen;
	}

	public synchronized int getErrorLevel() {
		return errorLevel;
	}

	public synchronized int getErrorStation() {
		return errorStation;
	}

	public synchronized String getErrorString() {
		return errorString;
	}

	public synchronized boolean getFlagWhenIdle() {
		return flagWhenIdle;
	}

	public synchronized int getMapMode() {
		return mapMode;
	}

	public synchronized int getOutputID() {
		return outputID;
	}

	public synchronized int getRotateSpecial() {
		return rotateSpecial;
	}

	public synchronized boolean getJrnLetterQuality() {
		return jrnLetterQuality;
	}

	public synchronized int getJrnLineChars() {
		return jrnLineChars;
	}

	public synchronized String getJrnLineCharsList() {
		return jrnLineCharsList;
	}

	public synchronized int getJrnLineHeight() {
		return jrnLineHeight;
	}

	public synchronized int getJrnLineSpacing() {
		return jrnLineSpacing;
	}

	public synchronized int getJrnLineWidth() {
		return jrnLineWidth;
	}

	public synchronized int getJrnCurrentCartridge() {
		return jrnCurrentCartridge;
	}

	public synchronized boolean getRecEmpty() {
		return recEmpty;
	}

	public synchronized boolean getRecLetterQuality() {
		return recLetterQuality;
	}

	public synchronized int getRecLineChars() {
		return recLineChars;
	}

	public synchronized String getRecLineCharsList() {
		return recLineCharsList;
	}

	public synchronized int getRecLineHeight() {
		return recLineHeight;
	}

	public synchronized int getRecLineSpacing() {
		return recLineSpacing;
	}

	public synchronized int getRecLineWidth() {
		return recLineWidth;
	}

	public synchronized int getRecLinesToPaperCut() {
		return recLinesToPaperCut;
	}

	public synchronized int getRecCurrentCartridge() {
		return recCurrentCartridge;
	}

	public synchronized boolean getSlpEmpty() {
		// true after open until an Imp reports a slip present.
		return slpEmpty;
	}

	public synchronized boolean getSlpLetterQuality() {
		return slpLetterQuality;
	}

	public synchronized int getSlpLineChars() {
		return slpLineChars;
	}

	public synchronized String getSlpLineCharsList() {
		return slpLineCharsList;
	}

	public synchronized int getSlpLineHeight() {
		return slpLineHeight;
	}

	public synchronized int getSlpLineSpacing() {
		return slpLineSpacing;
	}

	public synchronized int getSlpLineWidth() {
		return slpLineWidth;
	}

	public synchronized int getSlpSidewaysMaxChars() {
		return slpSidewaysMaxChars;
	}

	public synchronized int getSlpSidewaysMaxLines() {
		return slpSidewaysMaxLines;
	}

	public synchronized int getSlpPrintSide() {
		return slpPrintSide;
	}

	public synchronized int getSlpCurrentCartridge() {
		return slpCurrentCartridge;
	}

	// ---------------------------------------------------------------
	// Setters. Public where an Imp or the print queue calls them; the others
	// are set by the service alone.

	public synchronized void setCapCharacterSet(int value) {
		// Capability setters store the value as given; no range check is made.
		capCharacterSet = value;
	}

	public synchronized void setCapRecColor(int value) {
		capRecColor = value;
	}

	public synchronized void setCapRec2Color(boolean flag) {
		capRec2Color = flag;
	}

	public synchronized void setCapSlpBothSidesPrint(boolean flag) {
		capSlpBothSidesPrint = flag;
	}

	public synchronized void setCapSlpLeft90(boolean flag) {
		capSlpLeft90 = flag;
	}

	public synchronized void setAsyncMode(boolean flag) {
		asyncMode = flag;
	}

	/**
	 * Package-private, like every other setter declared without public: only code in
	 * com.ibm.jpos.services can change these properties.
	 */
	synchronized void setCartridgeNotify(int value) {
		cartridgeNotify = value;
	}

	public synchronized void setCharacterSet(int value) {
		characterSet = value;
	}

	public synchronized void setCharacterSetList(String list) {
		characterSetList = list;
	}

	public synchronized void setCoverOpen(boolean flag) {
		coverOpen = flag;
	}

	/**
	 * Sets the ErrorLevel property.
	 *
	 * @throws JposException
	 *             JPOS_E_ILLEGAL if the value is not one of PTR_EL_*.
	 */
	public synchronized void setErrorLevel(int value) throws JposException {
		// With PTR_EL_NONE 1 and PTR_EL_FATAL 3, a value of 0 or 4 throws JPOS_E_ILLEGAL and
		// leaves errorLevel as it was; 2 is stored.
		if (value < PTR_EL_NONE || value > PTR_EL_FATAL)
			throw new JposException(JPOS_E_ILLEGAL, "Bad error level: " + value);
		errorLevel = value;
	}

	public synchronized void setErrorStation(int station) {
		errorStation = station;
	}

	public synchronized void setErrorString(String text) {
		// Stores the text as given, null included.
		errorString = text;
	}

	public synchronized void setFlagWhenIdle(boolean flag) {
		flagWhenIdle = flag;
	}

	synchronized void setMapMode(int value) {
		mapMode = value;
	}

	/**
	 * Public, so that the print queue can number the asynchronous requests.
	 */
	public synchronized void setOutputID(int id) {
		outputID = id;
	}

	synchronized void setRotateSpecial(int value) {
		rotateSpecial = value;
	}

	synchronized void setJrnLetterQuality(boolean flag) {
		jrnLetterQuality = flag;
	}

	public synchronized void setJrnLineChars(int value) {
		jrnLineChars = value;
	}

	public synchronized void setJrnLineCharsList(String list) {
		jrnLineCharsList = list;
	}

	public synchronized void setJrnLineHeight(int value) {
		jrnLineHeight = value;
	}

	public synchronized void setJrnLineSpacing(int value) {
		jrnLineSpacing = value;
	}

	public synchronized void setJrnLineWidth(int value) {
		jrnLineWidth = value;
	}

	synchronized void setJrnCurrentCartridge(int value) {
		jrnCurrentCartridge = value;
	}

	public synchronized void setRecEmpty(boolean flag) {
		// Only stores the flag; it raises no event itself.
		recEmpty = flag;
	}

	synchronized void setRecLetterQuality(boolean flag) {
		recLetterQuality = flag;
	}

	public synchronized void setRecLineChars(int value) {
		recLineChars = value;
	}

	public synchronized void setRecLineCharsList(String list) {
		recLineCharsList = list;
	}

	public synchronized void setRecLineHeight(int value) {
		recLineHeight = value;
	}

	public synchronized void setRecLineSpacing(int value) {
		recLineSpacing = value;
	}

	public synchronized void setRecLineWidth(int value) {
		recLineWidth = value;
	}

	public synchronized void setRecLinesToPaperCut(int value) {
		recLinesToPaperCut = value;
	}

	synchronized void setRecCurrentCartridge(int value) {
		recCurrentCartridge = value;
	}

	public synchronized void setSlpEmpty(boolean flag) {
		slpEmpty = flag;
	}

	synchronized void setSlpLetterQuality(boolean flag) {
		slpLetterQuality = flag;
	}

	public synchronized void setSlpLineChars(int value) {
		slpLineChars = value;
	}

	public synchronized void setSlpLineCharsList(String list) {
		slpLineCharsList = list;
	}

	public synchronized void setSlpLineHeight(int value) {
		slpLineHeight = value;
	}

	public synchronized void setSlpLineSpacing(int value) {
		slpLineSpacing = value;
	}

	public synchronized void setSlpLineWidth(int value) {
		slpLineWidth = value;
	}

	public synchronized void setSlpSidewaysMaxChars(int value) {
		slpSidewaysMaxChars = value;
	}

	public synchronized void setSlpSidewaysMaxLines(int value) {
		slpSidewaysMaxLines = value;
	}

	public synchronized void setSlpPrintSide(int side) {
		// Any int is stored; there is no check against the PTR_PS_* values.
		slpPrintSide = side;
	}

	synchronized void setSlpCurrentCartridge(int value) {
		slpCurrentCartridge = value;
	}

	/**
	 * Sets the values at open. The line values are those of the 4610's default
	 * fonts in dots (MapMode PTR_MM_DOTS): 44 characters on 576 dots at a
	 * spacing of 34 on the receipt, 47 characters on 474 dots at a spacing of 8
	 * on the slip. The Imp replaces the character set, its list entry and the
	 * line chars lists with the printer's when it opens.
	 */
	synchronized void initProperties() throws JposException {
		// Resets the common device values first; the printer values below then overwrite only this
		// class's fields.
		super.initProperties();

		// JavaPOS encodes versions as major*1000000 + minor*1000 + build, so 1005134 reads as
		// 1.5.134.
		setDeviceServiceVersion(POSPRINTER_SERVICE_VERSION);

		// The capabilities return to the 4610 defaults, undoing any change an Imp made before the
		// device was opened again.
		capCharacterSet = PTR_CCS_ASCII;
		capRecColor = PTR_COLOR_PRIMARY;
		capRec2Color = false;
		capSlpBothSidesPrint = false;
		capSlpLeft90 = false;

		// asyncMode false: print methods start out synchronous after open.
		asyncMode = false;
		cartridgeNotify = PTR_CN_DISABLED;
		characterSet = PTR_CS_ASCII;
		// Seven comma-separated entries; PTR_CS_ASCII, the starting characterSet, is 998 in
		// JavaPOS, so the starting value is one of them.
		characterSetList = "437,858,860,863,865,998,999";
		coverOpen = false;
		// Error values start clear: no level, no station, empty text.
		errorLevel = PTR_EL_NONE;
		errorStation = 0;
		errorString = "";
		flagWhenIdle = false;
		// Dots are the unit the line values below are given in.
		mapMode = PTR_MM_DOTS;
		// Asynchronous request numbering restarts at 0.
		outputID = 0;
		rotateSpecial = PTR_RP_NORMAL;

		// All journal values are 0 or empty, matching getCapJrnPresent false.
		jrnLetterQuality = false;
		jrnLineChars = 0;
		jrnLineCharsList = "";
		jrnLineHeight = 0;
		jrnLineSpacing = 0;
		jrnLineWidth = 0;
		jrnCurrentCartridge = PTR_COLOR_PRIMARY;

		recEmpty = false;
		recLetterQuality = false;
		// 44 characters on 576 dots gives 576 / 44 = 13 dots per character, with 4 dots left over.
		recLineChars = 44;
		recLineCharsList = "";
		// Height 24 inside a spacing of 34 leaves 10 dots between printed lines.
		recLineHeight = 24;
		recLineSpacing = 34;
		recLineWidth = 576;
		// Per JavaPOS, the receipt must advance this many lines before a cut falls below the last
		// printed line.
		recLinesToPaperCut = 5;
		recCurrentCartridge = PTR_COLOR_PRIMARY;

		slpEmpty = true;
		slpLetterQuality = false;
		// 47 characters on 474 dots gives 474 / 47 = 10 dots per character, with 4 dots left over;
		// height 7 in spacing 8 leaves 1 dot between lines.
		slpLineChars = 47;
		slpLineCharsList = "";
		slpLineHeight = 7;
		slpLineSpacing = 8;
		slpLineWidth = 474;
		// The sideways limits are 0 while capSlpLeft90 is false.
		slpSidewaysMaxChars = 0;
		slpSidewaysMaxLines = 0;
		slpPrintSide = PTR_PS_UNKNOWN;
		slpCurrentCartridge = PTR_COLOR_PRIMARY;
	}
}
