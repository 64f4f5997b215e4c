package com.ibm.jpos.services;

import jpos.JposException;
import jpos.MSRConst;
import jpos.services.MSRService15;

/**
 * MSR (magnetic stripe reader) service implementation using polymorphism.
 * The polymorphic methods (IMP) for this service are defined in the
 * <code>MSRServiceImp</code> object, which delivers each card read as a
 * DataEvent (or an ErrorEvent) and stores its data in the
 * <code>MSRServiceState</code>.
 *
 * @see MSRServiceImp
 */
public class MSRService extends DeviceService implements MSRService15, MSRConst {
	/**
	 * Device Category. The general category of device this is.
	 *
	 * @see DeviceService#getDeviceCategory
	 */
	public static final String MSR_DEVCAT = "com.ibm.jpos.services.MSRService";

	/**
	 * MSR service constructor. The implementation is created when the device is
	 * opened; the state is a new MSR state.
	 */
	public MSRService() {
		super(null);
		setDeviceServiceState(new MSRServiceState());
	}

	/**
	 * If true, the device is disabled after each card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getAutoDisable() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getAutoDisable();
		}
	}

	/**
	 * Sets AutoDisable.
	 *
	 * @throws JposException
	 *             If the device is not open or the implementation fails.
	 */
	public synchronized void setAutoDisable(boolean flag) throws JposException {
		MSRServiceState lstate = getMSRServiceState();
		lstate.isOpen();

		// Set hardware
		getMSRServiceImp().setAutoDisable(flag);

		// Set state
		lstate.setAutoDisable(flag);
	}

	/**
	 * If true, a card is delivered as a DataEvent as soon as it is read; otherwise it is held.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getDataEventEnabled() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getDataEventEnabled();
		}
	}

	/**
	 * Sets DataEventEnabled.
	 *
	 * @throws JposException
	 *             If the device is not open or the implementation fails.
	 */
	public synchronized void setDataEventEnabled(boolean flag) throws JposException {
		MSRServiceState lstate = getMSRServiceState();
		lstate.isOpen();

		// Set hardware
		getMSRServiceImp().setDataEventEnabled(flag);

		// Set state
		lstate.setDataEventEnabled(flag);
	}

	/**
	 * If true, the tracks are decoded to ASCII; clearing it clears ParseDecodeData.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getDecodeData() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getDecodeData();
		}
	}

	/**
	 * Sets DecodeData.
	 *
	 * @throws JposException
	 *             If the device is not open or the implementation fails.
	 */
	public synchronized void setDecodeData(boolean flag) throws JposException {
		MSRServiceState lstate = getMSRServiceState();
		lstate.isOpen();

		// Set hardware
		getMSRServiceImp().setDecodeData(flag);

		// Set state
		lstate.setDecodeData(flag);
		// Undecoded data cannot be parsed.
		if (!flag)
			lstate.setParseDecodeData(false);
	}

	/**
	 * If true, the decoded tracks are parsed into AccountNumber, ExpirationDate, the name fields and so on; setting it sets DecodeData.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getParseDecodeData() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getParseDecodeData();
		}
	}

	/**
	 * Sets ParseDecodeData.
	 *
	 * @throws JposException
	 *             If the device is not open or the implementation fails.
	 */
	public synchronized void setParseDecodeData(boolean flag) throws JposException {
		MSRServiceState lstate = getMSRServiceState();
		lstate.isOpen();

		// Set hardware
		getMSRServiceImp().setParseDecodeData(flag);

		// Set state
		lstate.setParseDecodeData(flag);
		// Only decoded data can be parsed.
		if (flag)
			lstate.setDecodeData(true);
	}

	/**
	 * MSR_ERT_CARD: a bad track discards the whole card; MSR_ERT_TRACK: the good tracks are kept.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getErrorReportingType() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getErrorReportingType();
		}
	}

	/**
	 * Sets ErrorReportingType.
	 *
	 * @throws JposException
	 *             If the device is not open, the value is illegal or the implementation fails.
	 */
	public synchronized void setErrorReportingType(int value) throws JposException {
		MSRServiceState lstate = getMSRServiceState();
		lstate.isOpen();

		// Only the two reporting types are legal.
		if (value != MSR_ERT_CARD && value != MSR_ERT_TRACK)
			throw new JposException(JPOS_E_ILLEGAL);

		// Set hardware
		getMSRServiceImp().setErrorReportingType(value);

		// Set state
		lstate.setErrorReportingType(value);
	}

	/**
	 * The tracks to read, MSR_TR_1 to MSR_TR_1_2_3_4.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getTracksToRead() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTracksToRead();
		}
	}

	/**
	 * Sets TracksToRead.
	 *
	 * @throws JposException
	 *             If the device is not open, the value is illegal or the implementation fails.
	 */
	public synchronized void setTracksToRead(int value) throws JposException {
		MSRServiceState lstate = getMSRServiceState();
		lstate.isOpen();

		if (value < MSR_TR_1 || value > MSR_TR_1_2_3_4)
			throw new JposException(JPOS_E_ILLEGAL);

		// Set hardware
		getMSRServiceImp().setTracksToRead(value);

		// Set state
		lstate.setTracksToRead(value);
	}

	/**
	 * If true, the tracks keep their start and end sentinels.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getTransmitSentinels() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTransmitSentinels();
		}
	}

	/**
	 * Sets TransmitSentinels.
	 *
	 * @throws JposException
	 *             If the device is not open or the implementation fails.
	 */
	public synchronized void setTransmitSentinels(boolean flag) throws JposException {
		MSRServiceState lstate = getMSRServiceState();
		lstate.isOpen();

		// Set hardware
		getMSRServiceImp().setTransmitSentinels(flag);

		// Set state
		lstate.setTransmitSentinels(flag);
	}

	/**
	 * The reader can read ISO cards.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getCapISO() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCapISO();
		}
	}

	/**
	 * The reader can read JIS-I cards.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getCapJISOne() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCapJISOne();
		}
	}

	/**
	 * The reader can read JIS-II cards.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getCapJISTwo() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCapJISTwo();
		}
	}

	/**
	 * The reader can send the start and end sentinels of the tracks.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public boolean getCapTransmitSentinels() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getCapTransmitSentinels();
		}
	}

	/**
	 * The account number parsed from the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getAccountNumber() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getAccountNumber();
		}
	}

	/**
	 * The expiration date (YYMM) parsed from the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getExpirationDate() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getExpirationDate();
		}
	}

	/**
	 * The first name parsed from track 1 of the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getFirstName() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getFirstName();
		}
	}

	/**
	 * The middle initial parsed from track 1 of the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getMiddleInitial() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getMiddleInitial();
		}
	}

	/**
	 * The service code parsed from the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getServiceCode() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getServiceCode();
		}
	}

	/**
	 * The suffix parsed from track 1 of the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getSuffix() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getSuffix();
		}
	}

	/**
	 * The surname parsed from track 1 of the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getSurname() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getSurname();
		}
	}

	/**
	 * The title parsed from track 1 of the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public String getTitle() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTitle();
		}
	}

	/**
	 * Track 1 of the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public byte[] getTrack1Data() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTrack1Data();
		}
	}

	/**
	 * The discretionary data parsed from track 1 of the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public byte[] getTrack1DiscretionaryData() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTrack1DiscretionaryData();
		}
	}

	/**
	 * Track 2 of the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public byte[] getTrack2Data() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTrack2Data();
		}
	}

	/**
	 * The discretionary data parsed from track 2 of the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public byte[] getTrack2DiscretionaryData() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTrack2DiscretionaryData();
		}
	}

	/**
	 * Track 3 of the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public byte[] getTrack3Data() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTrack3Data();
		}
	}

	/**
	 * Track 4 (track J) of the last card.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public byte[] getTrack4Data() throws JposException {
		MSRServiceState lstate = getMSRServiceState();

		synchronized (lstate) {
			lstate.isOpen();
			return lstate.getTrack4Data();
		}
	}

	/**
	 * @return The number of cards read and not yet delivered.
	 *
	 * @throws JposException
	 *             If the device is not open.
	 */
	public int getDataCount() throws JposException {
		getMSRServiceState().isOpen();
		return getEventQueueManager().getDataCount();
	}

	/**
	 * Drops the cards read and not yet delivered, and the input errors.
	 *
	 * @throws JposException
	 *             If the device is not open or not claimed by this instance.
	 */
	public synchronized void clearInput() throws JposException {
		MSRServiceState lstate = getMSRServiceState();
		lstate.isOpen();
		lstate.isClaim();

		getMSRServiceImp().clearInput();
		getEventQueueManager().clearInput();
	}

	// ---------------------------------------------------------------

	/*
	 * @return the MSR state of this object.
	 */
	protected MSRServiceState getMSRServiceState() {
		return (MSRServiceState) getDeviceServiceState();
	}

	/*
	 * @return the MSR implementation, created at open.
	 */
	protected MSRServiceImp getMSRServiceImp() {
		return (MSRServiceImp) getDeviceServiceImp();
	}

	/**
	 * Return the device category of this service.
	 *
	 * @return Device category as Read-only string.
	 */
	public final String getDeviceCategory() {
		return MSR_DEVCAT;
	}
}
