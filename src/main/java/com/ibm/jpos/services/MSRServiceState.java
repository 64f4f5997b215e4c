package com.ibm.jpos.services;

import jpos.JposException;
import jpos.MSRConst;

/**
 * MSR state. All the MSR "states" can be found in this class: the settings
 * of the application and the data of the last card, which the implementation
 * stores here just before it delivers the card's event.
 *
 * @see MSRService
 */
public class MSRServiceState extends DeviceServiceState implements MSRConst {

	/** The device is disabled after one card was read. */
	private boolean autoDisable = false;

	/** The tracks are decoded to ASCII. */
	private boolean decodeData = false;

	/** The decoded tracks are parsed into the fields below. */
	private boolean parseDecodeData = false;

	/** MSR_ERT_CARD or MSR_ERT_TRACK. */
	private int errorReportingType = MSR_ERT_TRACK;

	/** The MSR_TR_* tracks to read. */
	private int tracksToRead = MSR_TR_1_2_3;

	private boolean transmitSentinels = false;

	/*
	 * The data of the last card.
	 */
	private String accountNumber = "";
	private String expirationDate = "";
	private String firstName = "";
	private String middleInitial = "";
	private String serviceCode = "";
	private String suffix = "";
	private String surname = "";
	private String title = "";
	private byte[] track1Data = new byte[0];
	private byte[] track1DiscretionaryData = new byte[0];
	private byte[] track2Data = new byte[0];
	private byte[] track2DiscretionaryData = new byte[0];
	private byte[] track3Data = new byte[0];
	private byte[] track4Data = new byte[0];

	/**
	 * Written to DeviceServiceVersion each time initProperties runs.
	 */
	private static final int MSR_SERVICE_VERSION = 1005134;

	/**
	 * Default constructor.
	 */
	MSRServiceState() {
	}

	// ---------------------------------------------------------------

	/** The reader reads ISO cards. */
	public synchronized boolean getCapISO() {
		return true;
	}

	public synchronized boolean getCapJISOne() {
		return false;
	}

	public synchronized boolean getCapJISTwo() {
		return false;
	}

	/** The reader sends no sentinels. */
	public synchronized boolean getCapTransmitSentinels() {
		return false;
	}

	public synchronized boolean getAutoDisable() {
		return autoDisable;
	}

	public synchronized boolean getDecodeData() {
		return decodeData;
	}

	public synchronized boolean getParseDecodeData() {
		return parseDecodeData;
	}

	public synchronized int getErrorReportingType() {
		return errorReportingType;
	}

	public synchronized int getTracksToRead() {
		return tracksToRead;
	}

	public synchronized boolean getTransmitSentinels() {
		return transmitSentinels;
	}

	public synchronized String getAccountNumber() {
		return accountNumber;
	}

	public synchronized String getExpirationDate() {
		return expirationDate;
	}

	public synchronized String getFirstName() {
		return firstName;
	}

	public synchronized String getMiddleInitial() {
		return middleInitial;
	}

	public synchronized String getServiceCode() {
		return serviceCode;
	}

	public synchronized String getSuffix() {
		return suffix;
	}

	public synchronized String getSurname() {
		return surname;
	}

	public synchronized String getTitle() {
		return title;
	}

	public synchronized byte[] getTrack1Data() {
		return track1Data;
	}

	public synchronized byte[] getTrack1DiscretionaryData() {
		return track1DiscretionaryData;
	}

	public synchronized byte[] getTrack2Data() {
		return track2Data;
	}

	public synchronized byte[] getTrack2DiscretionaryData() {
		return track2DiscretionaryData;
	}

	public synchronized byte[] getTrack3Data() {
		return track3Data;
	}

	public synchronized byte[] getTrack4Data() {
		return track4Data;
	}

	// ---------------------------------------------------------------

	// Package access only: the application's settings, set through MSRService
	synchronized void setAutoDisable(boolean flag) {
		autoDisable = flag;
	}

	synchronized void setDecodeData(boolean flag) {
		decodeData = flag;
	}

	synchronized void setParseDecodeData(boolean flag) {
		parseDecodeData = flag;
	}

	synchronized void setErrorReportingType(int type) {
		errorReportingType = type;
	}

	synchronized void setTracksToRead(int tracks) {
		tracksToRead = tracks;
	}

	/**
	 * Public, like the card data setters below, so the implementation can store them.
	 */
	public synchronized void setTransmitSentinels(boolean flag) {
		transmitSentinels = flag;
	}

	public synchronized void setAccountNumber(String value) {
		accountNumber = value;
	}

	public synchronized void setExpirationDate(String value) {
		expirationDate = value;
	}

	public synchronized void setFirstName(String value) {
		firstName = value;
	}

	public synchronized void setMiddleInitial(String value) {
		middleInitial = value;
	}

	public synchronized void setServiceCode(String value) {
		serviceCode = value;
	}

	public synchronized void setSuffix(String value) {
		suffix = value;
	}

	public synchronized void setSurname(String value) {
		surname = value;
	}

	public synchronized void setTitle(String value) {
		title = value;
	}

	public synchronized void setTrack1Data(byte[] data) {
		track1Data = data;
	}

	public synchronized void setTrack1DiscretionaryData(byte[] data) {
		track1DiscretionaryData = data;
	}

	public synchronized void setTrack2Data(byte[] data) {
		track2Data = data;
	}

	public synchronized void setTrack2DiscretionaryData(byte[] data) {
		track2DiscretionaryData = data;
	}

	public synchronized void setTrack3Data(byte[] data) {
		track3Data = data;
	}

	public synchronized void setTrack4Data(byte[] data) {
		track4Data = data;
	}

	synchronized void initProperties() throws JposException {
		// Base properties are reset first, then the version, the settings and the card data.
		super.initProperties();

		setDeviceServiceVersion(MSR_SERVICE_VERSION);

		setAutoDisable(false);
		setDecodeData(false);
		setParseDecodeData(false);
		setErrorReportingType(MSR_ERT_TRACK);
		setTracksToRead(MSR_TR_1_2_3);
		setTransmitSentinels(false);
		setAccountNumber("");
		setExpirationDate("");
		setFirstName("");
		setMiddleInitial("");
		setServiceCode("");
		setSuffix("");
		setSurname("");
		setTitle("");
		setTrack1Data(new byte[0]);
		setTrack1DiscretionaryData(new byte[0]);
		setTrack2Data(new byte[0]);
		setTrack2DiscretionaryData(new byte[0]);
		setTrack3Data(new byte[0]);
		setTrack4Data(new byte[0]);
	}
}
