package com.ibm.jpos.services;

import jpos.JposException;

/**
 * MICR state. The MICR implementation fills the check properties from the MICR line just
 * before its data event is delivered.
 */
public class MICRServiceState extends DeviceServiceState {

	/** The device is disabled after each data event. */
	private boolean autoDisable = false;

	/*
	 * The properties of the last check read (MICR line, its fields, check type and country
	 * code).
	 */
	private String accountNumber = "";
	private String amount = "";
	private String bankNumber = "";
	private String epc = "";
	private String rawData = "";
	private String serialNumber = "";
	private String transitNumber = "";
	private int checkType = 0;
	private int countryCode = 0;

	/** The cover of the device is open (service internal, not a JavaPOS property). */
	private boolean coverOpen = false;

	/** Written to DeviceServiceVersion each time initProperties runs. */
	private static final int MICR_SERVICE_VERSION = 1005134;

	/** Default constructor. */
	MICRServiceState() {
	}

	// ---------------------------------------------------------------

	/** The device cannot print validation data. */
	public synchronized boolean getCapValidationDevice() {
		return false;
	}

	public synchronized boolean getAutoDisable() {
		return autoDisable;
	}

	public synchronized String getAccountNumber() {
		return accountNumber;
	}

	public synchronized String getAmount() {
		return amount;
	}

	public synchronized String getBankNumber() {
		return bankNumber;
	}

	public synchronized int getCheckType() {
		return checkType;
	}

	public synchronized int getCountryCode() {
		return countryCode;
	}

	public synchronized String getEPC() {
		return epc;
	}

	public synchronized String getRawData() {
		return rawData;
	}

	public synchronized String getSerialNumber() {
		return serialNumber;
	}

	public synchronized String getTransitNumber() {
		return transitNumber;
	}

	public synchronized boolean getCoverOpen() {
		return coverOpen;
	}

	// ---------------------------------------------------------------

	// Package access only
	synchronized void setAutoDisable(boolean flag) {
		autoDisable = flag;
	}

	public synchronized void setAccountNumber(String number) {
		accountNumber = number;
	}

	public synchronized void setAmount(String value) {
		amount = value;
	}

	public synchronized void setBankNumber(String number) {
		bankNumber = number;
	}

	public synchronized void setCheckType(int type) throws JposException {
		checkType = type;
	}

	public synchronized void setCountryCode(int code) throws JposException {
		countryCode = code;
	}

	public synchronized void setEPC(String value) {
		epc = value;
	}

	public synchronized void setRawData(String data) {
		rawData = data;
	}

	public synchronized void setSerialNumber(String number) {
		serialNumber = number;
	}

	public synchronized void setTransitNumber(String number) {
		transitNumber = number;
	}

	public synchronized void setCoverOpen(boolean open) {
		coverOpen = open;
	}

	synchronized void initProperties() throws JposException {
		super.initProperties();

		setDeviceServiceVersion(MICR_SERVICE_VERSION);

		setAutoDisable(false);
		setAccountNumber("");
		setAmount("");
		setBankNumber("");
		setCheckType(0);
		setCountryCode(0);
		setEPC("");
		setRawData("");
		setSerialNumber("");
		setTransitNumber("");
		setCoverOpen(false);
	}
}
