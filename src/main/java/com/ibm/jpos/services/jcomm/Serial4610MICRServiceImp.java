package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.MICRServiceImp;
import com.ibm.jpos.services.MICRServiceState;
import com.ibm.jpos.util.BooleanMonitor;
import com.ibm.jpos.util.JposEntryInfo;
import com.ibm.jpos.util.JposEventContainer;
import com.ibm.jpos.util.Tracer;

import java.util.TooManyListenersException;

import jpos.JposConst;
import jpos.JposException;
import jpos.MICRConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.services.EventCallbacks;

/**
  * <p>Title: Serial4610MICRServiceImp</p>
  * <p>Description:<br>
  *    Concrete implementation of the <code>Serial4610DeviceServiceImp</code> 
  *    class that implements the <code>jpos.services.MICRServiceImp</code> 
  *    interface.  It implements functionality that is specific to MICR device services.
  * </p>
  */

public abstract class Serial4610MICRServiceImp
	extends Serial4610DeviceServiceImp
	implements MICRServiceImp, MICRConst {

	/**
	 * Adds post() to the container. endInsertion calls it on whichever data or error event the
	 * listener built.
	 */
	private interface Serial4610MICREvent extends JposEventContainer {
		public void post() throws JposException;
	};
	/**
	 * The <code>jpos.events.JposEvent</code> listener
	 */
	private EventCallbacks eventCallback = null;

	/**
	* An error event exception used to support ErrorResponse return codes.
	*/
	private JposException errorEventException = null;

	/**
	 * serial4610Device is initialised after the super constructor returns, so it is already set
	 * when the constructor body runs.
	 */
	private MICRListener micrListener = new MICRListener();
	private Serial4610Device serial4610Device =
		super.getSerial4610Device();
	private boolean insertMode = false;
	private boolean removeMode = false;
	private boolean exceptionTFound = false;
	private String transit = "";
	/**
	 * type stays 99 until a matching exception table sets it.
	 */
	private int type = 99, spaces = 0;
	private char
		field = 0,
		skip = 0;
	private int size = 0;
	private int acc_rl = 0;
	/**
	 * Indicates whether a document has been inserted
	 */
	private BooleanMonitor documentInserted = new BooleanMonitor(false);

	/**
	 * Indicates whether a document is registered
	 */
	private BooleanMonitor documentRegistered = new BooleanMonitor(false);

	/**
	 * The MICR service state
	 */
	private MICRServiceState micrState = null;

	/**
	 * The JavaPOS device abstraction for this device instance.  The
	 * abstraction is held by the corresponding <code>DeviceService</code> 
	 * implementation.
	 */
	private DeviceServiceAbstraction serviceAbstraction = null;

	/**
	 * Set when a MICR event object is ready to be posted
	 */
	private BooleanMonitor micrEventAvailable = new BooleanMonitor(false);
	/**
	 * The MICR event
	 */
	private Serial4610MICREvent micrEvent = null;

	private static final String className =
		"Serial4610MICRServiceImp";

	/** This is the constructor for the Serial4610MICRServiceImp class.
	* <p>Implementation:  The MICR listener is registered with the device.</p>
	* @param serviceAbstraction the <code>DeviceServiceAbstraction</code> instance representing this device
	* @throws JposException
	*/
	protected Serial4610MICRServiceImp(DeviceServiceAbstraction serviceAbstraction)
		throws JposException {
		super(serviceAbstraction);
		this.serviceAbstraction = serviceAbstraction;
		try {
			// If registration fails, the error is only traced and construction continues without
			// this listener.
			serial4610Device.addSerial4610PrnStatusChangeListener(micrListener);
			serial4610Device.addSerial4610PrnDataAvailListener(micrListener);
			serial4610Device.addSerial4610PrnPrinterErrorListener(micrListener);

		} catch (TooManyListenersException tmle) {
			Tracer.trace(
				1,
				className,
				"Serial4610MICRServiceImp()",
				"Internal error: TooManyListenersException");
		}
	}

	/**
	 * @see com.ibm.jpos.services.DeviceServiceAbstraction#deleteImp()
	 */
	public void deleteImp() throws JposException {
		super.deleteImp();
		serial4610Device.removeSerial4610PrnDataAvailListener();
		serial4610Device.removeSerial4610PrnPrinterErrorListener();
		serial4610Device.removeSerial4610PrnStatusChangeListener();
	}
	/** 
	* <p>Implementation:  Not used.</p>
	* @param autoDisable
	* @throws JposException
	*/
	public void setAutoDisable(boolean autoDisable) throws JposException {
	}

	/**
	 * @see jpos.services.MICRServiceImp#setDataEventEnabled(boolean)
	 */
	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
	}

	/**
	 * @see jpos.services.EventSourceImp#claim(int)
	 */
	public void claim(int timeout) throws JposException {
		Tracer.trace(
			4,
			className,
			"claim(" + Integer.toString(timeout) + ")",
			"Entry");
		super.claim(timeout);
		Tracer.trace(4, className, "claim()", "Exit");
	}

	/**
	 * @see jpos.services.EventSourceImp#open(java.lang.String, jpos.services.EventCallbacks)
	 */
	public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException {
		super.open(logicalName, eventCallbacks);
		micrState = (MICRServiceState) getDeviceServiceState();
		eventCallback = eventCallbacks;
		// bit 0 of printer ID byte 2 must be set, otherwise the device is reported offline
		if ((super.getSerial4610Device().getPrinterID()[2] & 1) == 0x00) {
			throw new JposException(JposConst.JPOS_E_OFFLINE);
		}

		// New monitors replace the old ones. processStatus must follow so they start with the
		// current sensor state.
		documentInserted = new BooleanMonitor(false);
		documentRegistered = new BooleanMonitor(false);

		// This depends on micrState being assigned above.
		processStatus(serial4610Device.getStatus());

		micrState.setState(JposConst.JPOS_S_IDLE);
	}

	/**
	 * @see com.ibm.jpos.services.DeviceServiceAbstraction#setDeviceEnabled(boolean)
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		super.setDeviceEnabled(deviceEnabled);
	}

	/**
	 * @see jpos.services.MICRServiceImp#beginInsertion(int)
	 * 
	 * <p>Implementation:  A document insertion is requested.  This method
	 * waits up to the timeout for a document to be inserted.</p>
	 * @param timeout Timeout in milliseconds
	 * @throws JposException 
	 * 
	 */
	public void beginInsertion(int timeout) throws JposException {
		Tracer.trace(
			4,
			className,
			"beginInsertion(" +
				Integer.toString(timeout) +
				")",
			"Entry");
		// The IO semaphore is held for the whole wait, so other users of it block for up to the
		// timeout.
		synchronized (serial4610Device.getIOSemaphore()) {
			if (micrState.getCoverOpen()) {
				throw new JposException(JposConst.JPOS_E_FAILURE);
			}
			serial4610Device.write(
				new byte[] {
					0x1b, //escape
					0x66, // f
					0x00,
					0x00,
					0x1b, //escape
					0x63, // c
					0x30,
					0x04 });
			insertMode = true;
			removeMode = false;
			documentInserted.waitForTrue(timeout);
			Tracer.trace(4, className, "beginInsertion", "Exit");
		}
	}

	/**
	 * @see jpos.services.MICRServiceImp#beginRemoval(int)
	 * 
	 * <p>Implementation:  A document removal is requested.  This method
	 * waits up to the timeout for the document to be removed.</p>
	 * 
	 * @param timeout Timeout in milliseconds
	 * @throws JposException 
	 * 
	 */
	public void beginRemoval(int timeout) throws JposException {
		Tracer.trace(
			4,
			className,
			"beginRemoval(" +
				Integer.toString(timeout) +
				")",
			"Entry");
		synchronized (serial4610Device.getIOSemaphore()) {
			if (micrState.getCoverOpen()) {
				throw new JposException(
					JposConst.JPOS_E_FAILURE,
					"JPOS_E_FAILURE: Cover open");
			}
			if (documentInserted.is(true)) {
				serial4610Device.write(
					new byte[] {
						0x1b,
						0x63,
						0x30,
						0x04,
						0x1b,
						0x69 });
			}
			insertMode = false;
			removeMode = true;

			// Write failures are ignored so that the wait for removal still runs.
			try {
				serial4610Device.write(new byte[] { 0x1b, 0x63, 0x30, 0x02 });
			} catch (Exception e) {
			}
			documentInserted.waitForFalse(timeout);
			Tracer.trace(4, className, "beginRemoval", "Exit");
		}
	}

	/**
	 * @see jpos.services.MICRServiceImp#clearInput()
	 */
	public void clearInput() throws JposException {
	}

	/**
	 * @see jpos.services.MICRServiceImp#endInsertion()
	 *
	 * <p>Implementation:  End insertion is only allowed in insertion mode with
	 * a document inserted.  The read command is sent and the resulting MICR
	 * event is posted once it is available (up to 10 seconds).</p>
	 *
	 * @throws JposException 
	 * 
	 */
	public void endInsertion() throws JposException {
		Tracer.trace(4, className, "endInsertion()", "Entry");
		synchronized (serial4610Device.getIOSemaphore()) {
			if (!insertMode)
				throw new JposException(
					JposConst.JPOS_E_ILLEGAL);

			// insertMode is cleared before any failure check, so every failed endInsertion needs a
			// new beginInsertion.
			insertMode = false;
			if ((serial4610Device.getStatus()[0] & 0x20) == 0x20) { // RIBBON COVER OPEN
				try {
					serial4610Device.write(
						new byte[] { 0x1b, 0x63, 0x30, 0x02 });
				} catch (Exception e) {
				}
				throw new JposException(
					JposConst.JPOS_E_FAILURE,
					"JPOS_E_FAILURE: Ribbon cover open");
			}
			if (documentInserted.is(false)) {
				try {
					serial4610Device.write(
						new byte[] { 0x1b, 0x63, 0x30, 0x02 });
				} catch (Exception e) {
				}
				throw new JposException(
					JposConst.JPOS_E_EXTENDED,
					JPOS_EMICR_NOCHECK);
			}
			else {
				// The flag and the event are cleared before the read command. Without this, an
				// event left from an earlier read could be posted for this document.
				micrEventAvailable.set(false);
				micrEvent = null;
				serial4610Device.write(
					new byte[] {
						0x1b,
						0x63,
						0x30,
						0x04,
						0x1b,
						0x49 });

				try {
					// the listener sets the flag once it has built the event
					micrEventAvailable.waitFor(true, 10000);
					micrEvent.post();
				}
				catch (Exception e) {
				
					// The cause is checked in this order: no document, then offline, then a
					// generic failure.
					if (documentInserted.is(false)) {
						throw new JposException(
							JposConst.JPOS_E_EXTENDED,
							JPOS_EMICR_NOCHECK);
					}
					else if (!(serial4610Device.isOnline())) {
						throw new JposException(JposConst.JPOS_E_OFFLINE);
					} 
					else {
						throw new JposException(JposConst.JPOS_E_FAILURE);
					}
				}
				Tracer.trace(4, className, "endInsertion", "Exit");
			}
		}
	}

	/**
	 * @see jpos.services.MICRServiceImp#endRemoval()
	 * 
	 * @throws JposException 
	 * 
	 */
	public void endRemoval() throws JposException {
		Tracer.trace(4, className, "endRemoval()", "Entry");
		// Unlike the other insertion and removal methods, this one does not take the IO semaphore.
		if (!removeMode)
			throw new JposException(
				JposConst.JPOS_E_ILLEGAL);
		removeMode = false;

		if (documentInserted.is(true))
			throw new JposException(
				JposConst.JPOS_E_EXTENDED,
				JPOS_EMICR_CHECK);

		Tracer.trace(4, className, "endRemoval()", "Exit");
	}

	/**
	 * Listener class for Serial4610Device events.  On each event,
	 * updates the document sensor data members as well as the 
	 * properties in MICRServiceState.
	 * 
	 */
	private class MICRListener
		implements
			Serial4610PrnDataAvailListener,
			Serial4610PrnStatusChangeListener,
			Serial4610PrnPrinterErrorListener {

		public void serial4610PrnDataAvailOccurred(
			byte stat[],
			byte dat[]) {
			String data;
			Tracer.trace(4, className, "serial4610PrnDataAvailOccurred()", "Entry");
			if (micrState.getDeviceEnabled()) {
				Tracer.trace(
					4,
					className,
					"serial4610PrnDataAvailOccurred()",
					"Device is enabled");
				// Bit 0x04 of status byte 4 marks data coming from the MICR. Other data is only
				// traced.
				if ((stat[4] & 0x04) != 0) {

					// DATA IS AVAILABLE FOR THE MICR
					Tracer.trace(
						4,
						className,
						"serial4610PrnDataAvailOccurred()",
						"Data is from MICR");

					try {
						if (dat.length > 0) {

							//CHANGE THE "T" TO "t", "A" TO "o", AND "$" TO "a"
							data =
								new String(dat, 1, (dat.length - 1), "ASCII");
							// The symbols are rewritten to the lowercase delimiters that
							// prepareToFire parses.
							data = data.replace('T', 't');
							data = data.replace('A', 'o');
							data = data.replace('$', 'a');
						} else {
							data = "?";
						}

						Tracer.trace(
							4,
							className,
							"serial4610PrnDataAvailOccurred()",
							"data: \"" +
								data +
								"\"");
						// length >= 3 keeps short fragments from being posted as data
						if (data.length() >= 3 && (data.indexOf("?") == -1)) {
							micrEvent = new Serial4610MICRDataEvent(micrState, data);
						} 
						else {
							micrEvent =
								new Serial4610MICRErrorEvent(
									Serial4610MICRServiceImp.this,
									micrState,
									data);
						}
						//The event object is posted later by endInsertion
						micrEventAvailable.set(true);
					} 
					catch (Exception e) {
						Tracer.trace(
							4,
							className,
							"serial4610PrnDataAvailOccurred()",
							"Unexpected error: " +
								e.toString());
					}
				} 
				else {
					// DATA WAS NOT FOR THIS DEVICE!
					Tracer.trace(
						4,
						className,
						"serial4610PrnDataAvailOccurred()",
						"Data is not from MICR");
				}
			}
			Tracer.trace(4, className, "serial4610PrnDataAvailOccurred()", "Exit");

		}
		public void serial4610PrnStatusChangeOccurred(byte[] stat) {
			processStatus(stat);
		}

		public void serial4610PrnPrinterErrorOccurred(
			byte[] stat,
			int cause) {

			processStatus(stat);

			// An error event is created only when none is pending, so a data event already built
			// is not replaced.
			if (micrEventAvailable.is(false)) {
				micrEvent =
					new Serial4610MICRErrorEvent(
						Serial4610MICRServiceImp.this,
						micrState,
						" ");
				//This (created above) event object will be fired later
				micrEventAvailable.set(true);
			}
		}
	}

	/** 
	* <p>Implementation:  Sets the MICR state cover open property to match the data
	* from the stat byte and sets the document inserted and document registered
	* flags as appropriate. </p>
	* @param stat sensor status bytes
	*/
	private void processStatus(byte[] stat) {
		// cover open
		if ((stat[0] & 0x60) != 0x00) {
			// Either bit of 0x60 counts as cover open. This includes 0x20, which endInsertion
			// treats as the ribbon cover.
			micrState.setCoverOpen(true);
		} else {
			micrState.setCoverOpen(false);
		}

		// document inserted
		if ((stat[1] & 0x07) != 0x07) {
			// A document counts as inserted unless all three low bits of status byte 1 are set.
			// For example, 0x05 means inserted and 0x07 means not.
			documentInserted.set(true);
		} else {
			documentInserted.set(false);
		}
		// document registered
		if ((stat[1] & 0x01) == 0x00) {
			// Registered when bit 0 is clear. By the rule above, that also means inserted.
			documentRegistered.set(true);
		} else {
			documentRegistered.set(false);
		}
	}

	/** 
	* Inner Class for processing the the data in the event
	*/
	private class Serial4610MICRDataEvent implements Serial4610MICREvent, MICRConst {

		private DataEvent dataEvent = null;
		private MICRServiceState micrState = null;
		private String rawData = null;

		public Serial4610MICRDataEvent(MICRServiceState micrState, String rawData) {
			Tracer.trace(
				4,
				className,
				"Serial4610MICRDataEvent",
				"MICR Dataevent ctor raw=" + rawData);
			this.micrState = micrState;
			this.rawData = rawData;
			// Depends on eventCallback, which is set in open, so events can only be built after
			// open.
			dataEvent =
				new DataEvent(eventCallback.getEventSource(), 0);
		}
				
		/** 
		* Posts the event based on the device auto disable property.
		* 
		* <p>Implementation:  If the auto disable property is true, device enabled is set to
		* false immediately before the event is queued.</p>
		*/
		public void post() throws JposException {
			// Auto-disable is applied before queuing, so the device is already disabled when the
			// event is delivered.
			if (micrState.getAutoDisable()) {
				micrState.setDeviceEnabled(false);
			}
			getEventQueueManager().postEvent(this);
		}

		
		/** 
		* Returns the Jpos event to be fired
		* @see com.ibm.jpos.util.JposEventContainer#getJposEvent()
		*/
		public JposEvent getJposEvent() {
			return dataEvent;
		}

		
		/** 
		* Signals that the fireEvent processing is complete.  Not used.
		* @see com.ibm.jpos.util.JposEventContainer#doneFiring()
		*/
		public void doneFiring() {
		}

		/** 
		* Sets the values for the MICR state from the raw MICR string data.
		* @see com.ibm.jpos.util.JposEventContainer#prepareToFire()
		* 
		* <p>Implementation:  The following symbols delimit the data fields:</p>
		* <b>t</b> = transit number<br>
		* <b>o</b> = account number; a second account field moves the first one
		* to the serial number<br>
		* <b>a</b> = amount<br>
		* 
		* <p>A symbol opens a field and the next occurrence of the same kind closes it.
		* Digits directly followed by "t" outside a field are taken as the EPC; a short
		* group of 3 to 5 characters followed by a space or dash before any account
		* field is taken as the serial number, as is anything left over at the end.</p>
		*/
		public void prepareToFire() {
			Tracer.trace(4, className, "prepareToFire", "Entering prepareToFire");
			int accounts = 0;
			String current = new String("");
			boolean candidate = false;
			// true while outside a field
			boolean boundary = true;
			Tracer.trace(
				4,
				className,
				"prepareToFire",
				"Init properties "
					+ rawData);
			try {
				//Set up new micr data
				micrState.setAccountNumber("");
				micrState.setAmount("");
				micrState.setBankNumber("");
				micrState.setEPC("");
				micrState.setRawData("");
				micrState.setSerialNumber("");
				micrState.setTransitNumber("");
				micrState.setBankNumber("");
				try {
					// unknown until a matching exception table sets it
					micrState.setCheckType(MICR_CT_UNKNOWN);
					micrState.setCountryCode(MICR_CC_UNKNOWN);
				} catch (JposException je) {
				}
				micrState.setRawData(rawData);
				Tracer.trace(
					4,
					className,
					"prepareToFire",
					"Setting properties");
				// Symbols toggle between inside and outside a field. Example: "t123456789t98765o"
				// sets transit "123456789". The next "9" outside a field starts a candidate, and
				// the closing "o" sets account "98765".
				for (int i = 0; i < rawData.length(); i++) {
					switch (rawData.charAt(i)) {
						case 'a' :
							if (boundary == false) {
								boundary = true;
								micrState.setAmount(current);
							} else {
								boundary = false;
							}
							break;
						case 'o' :
							if (boundary == false) {
								boundary = true;
								if (accounts > 0) {
									// A second closed account field moves the previous account
									// value to the serial number. Example: "o111o" then "o222o"
									// gives serial "111" and account "222".
									micrState.setSerialNumber(micrState.getAccountNumber());
									micrState.setAccountNumber(current);
								} else {
									micrState.setAccountNumber(current);
								}
								accounts++;
							} else {
								boundary = false;
							}
							break;
						case 't' :
							if (boundary == false) {
								boundary = true;
								micrState.setTransitNumber(current);
							} else {
								boundary = false;
							}
							break;
						default :
							current = current + rawData.charAt(i);
							if (boundary == false) {
								// A 3 to 5 character group followed by a space or dash is taken as
								// the serial number, but only before any account field has closed.
								if (candidate
									&& accounts == 0
									&& (current.length() <= 5
										&& current.length() > 2 && i + 1 < rawData.length()
										&& ((rawData.charAt(i + 1) == ' ')
											|| (rawData.charAt(i + 1) == '-')))) {
									micrState.setSerialNumber(current);
									candidate = false;
									boundary = true;
								}
							} else if (i + 1 < rawData.length() && rawData.charAt(i + 1) == 't' && Character.isDigit(rawData.charAt(i))) {
								boundary = true;
								micrState.setEPC(current);
								candidate = false;
							} 
							else if (
								rawData.charAt(i) != ' '
									&& rawData.charAt(i) != '-') {
								candidate = true;
								boundary = false;
							} else {
								//This could be the boundary for the serial number
								candidate = false;
								boundary = true;
							}
					}
					// current is emptied only when the step ends outside a field, so characters
					// keep accumulating across a field.
					if (boundary) {
						current = "";
					}
				}
				// Characters left unclosed at the end become the serial number and replace any
				// earlier one.
				if (current.length() > 0)
					micrState.setSerialNumber(current);
				// This must follow the loop because the table lookup matches on the transit number
				// just parsed.
				readExceptionTable();
				Tracer.trace(
					4,
					className,
					"prepareToFire",
					"Setting properties Successful");

			} catch (Exception e) {
				Tracer.trace(
					4,
					className,
					"prepareToFire",
					"Setting properties failed");
				if (Tracer.getTraceLevel() > 3) {
					e.printStackTrace();
				}
			}
		}

		/** 
		* Handles an exception table check.
		* <p>Implementation:  The current exception tables are searched to find the
		* transit number. Once the transit number is found it is used to define 
		* different MICR properities based on the exception table information.</p>
		*/
		public void readExceptionTable() {
			String account = "";
			String accountWithoutSpaces = "";
			JposEntryInfo entryInfo =
				getDeviceServiceState().getJposEntryInfo();
			// Entries are read as exceptionTable0, exceptionTable1 and so on, and the search stops
			// at the first missing index. Characters 1 to 9 of an entry are compared with the
			// parsed transit number.
			for (int i = 0;; i++) {
				String exceptionTable = "exceptionTable" + i;
				String table = (String) entryInfo.getPropertyValue(exceptionTable);
				if (table == null) {
					// no more exception tables
					exceptionTFound = false;
					break;
				} else {
					if ((table.substring(1, 10)).equals(micrState.getTransitNumber())) {
						// set table
						setExceptionTable(table);
						break;
					}
				}
			}
			try {
				// IF EXCEPTION TABLE FOUND
				if (exceptionTFound) {
					account = micrState.getAccountNumber();
					// A spaces value of 'D' (68) takes the spaces out of the account.
					if (spaces == 68) { // 'D'
						for (int i = 0; i < account.length(); i++) {
							if (account.charAt(i) != ' ') {
								accountWithoutSpaces = accountWithoutSpaces + account.charAt(i);
							}
						}
						account = accountWithoutSpaces;
					}
					micrState.setCheckType(type);
					micrState.setAccountNumber(
						account.substring(Character.getNumericValue(skip)));
					// Characters 4 to 7 of the transit. For example, "123456789" gives "5678". If
					// an earlier step throws, the steps after it are skipped, but earlier ones
					// stay applied.
					micrState.setBankNumber(transit.substring(4, 8));
				}
			} catch (Exception e) {
			}
		}

		/** 
		* Gets all the characteristics of the exception table
		*/
		public void setExceptionTable(String table) {
			// The entry is upper-cased so lowercase letters match the 'R', 'L', 'B' and 'P'
			// checks. Layout: char 0 type, 1-9 transit, 10 spaces, 11 field, 12 skip, 13 size, 14
			// R/L.
			table = table.toUpperCase();
			try {
				type = table.charAt(0);
				transit = table.substring(1, 10);
				spaces = table.charAt(10);
				field = table.charAt(11);
				skip = table.charAt(12);
				size = table.charAt(13);
				// 'R' (82) or 'L' (76) marks a usable table entry
				acc_rl = table.charAt(14);
				if ((acc_rl == 82) || (acc_rl == 76)) {
					exceptionTFound = true;
				}
				// 'B' (66) and 'P' (80) map to check types. Any other letter leaves type as its
				// raw character code.
				if (type == 66) {
					type = MICR_CT_BUSINESS; //2
					exceptionTFound = true;
				} else if (type == 80) {
					type = MICR_CT_PERSONAL; //1
					exceptionTFound = true;
				}
			} catch (IndexOutOfBoundsException e) {
				//this will only happen if the table is too short
			}
		}
	}
	//end of Serial4610MICRDataEvent class	

	/**
	 * Serial4610MICRErrorEvent Class Here
	 *
	 * Entry point for processing of MICR error events.
	 */
	static class Serial4610MICRErrorEvent implements Serial4610MICREvent {

		private static final String className =
			"Serial4610MICRServiceImp$Serial4610MICRErrorEvent";

		private MICRServiceState serviceState = null;
		private ErrorEvent errorEvent = null;
		private String rawData = null;
		private final Serial4610MICRServiceImp outer;

		/**
		 * Constructor for Serial4610MICRErrorEvent.
		 *
		 * Implementation:  The ErrorEvent is created with the appropriate error codes using
		 * the private class ValidatingErrorEvent to ensure the correctness of the
		 * error response value.
		 */
		public Serial4610MICRErrorEvent(final Serial4610MICRServiceImp outer,
				MICRServiceState serviceState, String rawData) {
			this.outer = outer;
			Tracer.trace(
				4,
				className,
				"ctor",
				"Entry");
			this.serviceState = serviceState;
			this.rawData = rawData;
			errorEvent =
				new ValidatingErrorEvent(
					this,
					this.outer.eventCallback.getEventSource(),
					JposConst.JPOS_E_FAILURE,
					0,
					JposConst.JPOS_EL_INPUT,
					JposConst.JPOS_ER_CLEAR);
			Tracer.trace(
				4,
				className,
				"ctor",
				"Exit");
		}

		/**
		 * Private class ValidatingErrorEvent
		 */
		private static class ValidatingErrorEvent extends ErrorEvent {

			private final Serial4610MICRErrorEvent owner;
			
			/**
			 * Constructor for ValidatingErrorEvent.
			 *
			 * Implementation:  The ValidatingErrorEvent constructs the base ErrorEvent as normal.
			 */
			public ValidatingErrorEvent(
				Serial4610MICRErrorEvent owner,
				Object src,
				int er,
				int erc,
				int el,
				int ers) {
				super(src, er, erc, el, ers);
				this.owner = owner;
			}

			/**
			 * @see jpos.events.ErrorEvent#setErrorResponse(int)
			 * @param er
			 *
			 * Implementation:  Only the error responses permitted for the locus are accepted;
			 * other values are ignored.
			 *
			 * Locus          Permitted values
			 * INPUT          CLEAR
			 * INPUT_DATA     CLEAR, CONTINUEINPUT
			 */
			public void setErrorResponse(int er) {

				// For loci other than INPUT and INPUT_DATA every value is ignored. An unlisted
				// value keeps the previous response, which starts as CLEAR.
				switch (getErrorLocus()) {
					case JposConst.JPOS_EL_INPUT :
						switch (er) {
							case JposConst.JPOS_ER_CLEAR :
								super.errorResponse =
									JposConst.JPOS_ER_CLEAR;
								break;
						}
						;
						break;
					case JposConst.JPOS_EL_INPUT_DATA :
						switch (er) {
							case JposConst.JPOS_ER_CLEAR :
								super.errorResponse =
									JposConst.JPOS_ER_CLEAR;
								break;
							case JposConst.JPOS_ER_CONTINUEINPUT :
								super.errorResponse =
									JposConst.JPOS_ER_CONTINUEINPUT;
								break;
						}
						;
						break;
				}
				;
			}
			//end of setErrorResponse(int)

		}
		//end of ValidatingErrorEvent class

		/**
		 * @see com.ibm.jpos.util.JposEventContainer#post()
		 *
		 * Implementation:  State is set to error and the ErrorEvent is posted to the queue.
		 */
		public void post() throws JposException {
			// State is set to error before the event is queued.
			outer.micrState.setState(JposConst.JPOS_S_ERROR);
			outer
				.getEventQueueManager()
				.postEvent(this);
		}

		/**
		 * Replaces the error event with a new ErrorEvent; the arguments are not used.
		 */
		public void setErrorCode(int ec, int ecx) {
			// The replacement is a plain ErrorEvent, so setErrorResponse is no longer restricted
			// by locus.
			errorEvent =
				new ErrorEvent(
					this.outer.eventCallback.getEventSource(),
					JposConst.JPOS_E_FAILURE,
					0,
					JposConst.JPOS_EL_INPUT,
					JposConst.JPOS_ER_CLEAR);
		}

		/**
		 * @see com.ibm.jpos.util.JposEventContainer#getJposEvent()
		 * <p>The returned event is an ErrorEvent</p>
		 */
		public JposEvent getJposEvent() {
			return errorEvent;
		}

		/**
		 * @see com.ibm.jpos.util.JposEventContainer#doneFiring()
		 *
		 * Implementation:  The only response allowed is CLEAR, so the device returns to idle.
		 */
		public void doneFiring() {
			try { outer.micrState.setState(JposConst.JPOS_S_IDLE); } catch (JposException je) { }
		}

		/**
		 * @see com.ibm.jpos.util.JposEventContainer#prepareToFire()
		 *
		 * Implementation:  The raw data property is set from the event data.
		 */
		public void prepareToFire() {
			try {
				// Failures setting raw data are ignored so that the event still fires.
				serviceState.setRawData(rawData);
			} catch (Exception je) {
			}
		}
	}
	//end of Serial4610MICRErrorEvent class
}
//end of Serial4610MICRServiceImp class
