/*
 * Serves a JavaPOS magnetic stripe reader on a serial port. open reads port settings from the
 * JposEntry, opens the connection and registers this object as its listener, and close undoes both
 * in reverse order. On a data event the handler keeps a copy of the reader bytes in msrData. On
 * any event, while the device is enabled, it builds a POSSMSREventContainer, whose constructor
 * splits msrData into tracks by their headers, keeps those selected by TracksToRead, decodes and
 * parses them as the service state asks, and picks a DataEvent or an ErrorEvent. The container's
 * prepareToFire copies its results into the shared MSRServiceState, and doneFiring acts on the
 * error response, so serviceState and eventSource must be set by open before any event arrives.
 */
package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.services.MSRParsedData;
import com.ibm.jpos.services.MSRServiceImp;
import com.ibm.jpos.services.MSRServiceState;
import com.ibm.jpos.services.poss.POSSMSRDataParser;
import com.ibm.jpos.util.JposEventContainer;
import com.ibm.jpos.util.Tracer;
import com.ibm.poss.Errno;
import com.ibm.poss.Msr;
import com.ibm.poss.PosDef;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.services.EventCallbacks;

/**
 * This is an implementation of MSRService intended for use with MSR devices on
 * the IBM 4840
 */
public class IBM4840MSRImp 
    extends CommApiDeviceServiceImp 
    implements MSRServiceImp, 
               IBM4840MSREventListener, 
               Errno, 
               PosDef, 
               Msr
{
    /**
     * Used as the class name in every trace call, including the ones made from the inner
     * container.
     */
    private static final String className = "IBM4840MSRImp";

    /**
     * Shared property state, cast from getDeviceServiceState() in open; it stays null until then,
     * so setTransmitSentinels and the event handler rely on open having run first.
     */
    private MSRServiceState serviceState = null;
    /**
     * Source object given to every DataEvent and ErrorEvent that the container builds; it comes
     * from the EventCallbacks passed to open.
     */
    private Object eventSource = null;

    /**
     * The open serial connection: set in open, set back to null in close, and returned by
     * getDeviceConnection.
     */
    private CommApi4840MSRConnection ibm4840MSRConnection = null;
    /**
     * Latest raw reader bytes. It starts as an empty array and is replaced by a fresh copy on each
     * data-available event, and every container built afterward parses whatever it holds at that
     * moment.
     */
    private byte[] msrData = new byte[0];
    /**
     * Stored by setMSRType and returned by getMSRType; nothing else in this class reads it.
     */
    private int rs232MsrType;

    /**
     * Track 1 classes that the container chooses from the first byte of track 1 and from the top
     * bits of every byte.
     */
    private static final char TRACKTYPE_A = 'A';
    private static final char TRACKTYPE_B = 'B';
    private static final char TRACKTYPE_C = 'C';

    /**
     * Encoding widths that the container's decode step records for each track; 4-bit and 6-bit
     * tracks are shifted into character range, and 7-bit tracks are left as read.
     */
    private static final int TRACKENCODING_4BIT = 4;
    private static final int TRACKENCODING_6BIT = 6;
    private static final int TRACKENCODING_7BIT = 7;

    public final static int RS232_ISO_MSR = 1;
    public final static int RS232_JUCC_MSR = 2;

    /**
     * Fixed settings kept as strings; open takes its port, rate and flow control from comPort,
     * baudRate and flowControl instead.
     */
    private static final String COM_PORT = "COM2";
    private static final String BAUD_RATE = "19200";
    private static final String CONTROL_FLOW = "HARDWARE";
    
    /**
     * Constructs a new IBM4840MSRImp.
     *
     * @param dsa A DeviceServiceAbstraction that controls access to the hardware 
     *			  for all instances of the same logical device.
     **/
    protected IBM4840MSRImp(DeviceServiceAbstraction dsa) throws JposException 
    {
        super(dsa);
        final String methodName = className + "()";
        Tracer.trace(4,
                     className, 
                     methodName, 
                     "Entry");

        Tracer.trace(4,
                     className, 
                     className + '.' + className, 
                     "Exit");
    }

    /**
     * The set operation for the AutoDisable property; has no effect.
     **/
    public void setAutoDisable(boolean autoDisable) throws JposException 
    {
    }

    /**
     * The set operation for the DataEventEnabled property; has no effect.
     **/
    public void setDataEventEnabled(boolean dataEventEnabled) 
        throws JposException 
    {
    }

    /**
     * The set operation for the DecodeData property; has no effect.
     **/
    public void setDecodeData(boolean decodeData) 
        throws JposException 
    {
    }

    /**
     * The set operation for the ErrorReportingType property; has no effect.
     **/
    public void setErrorReportingType(int errorReportingType) 
        throws JposException 
    {
    }

    /**
     * The set operation for the ParseDecodeData property; has no effect.
     **/
    public void setParseDecodeData(boolean parseDecodeData) 
        throws JposException 
    {
    }

    /**
     * The set operation for the TracksToRead property; has no effect.
     **/
    public void setTracksToRead(int tracksToRead) 
        throws JposException 
    {
    }

    /**
     * The set operation for the TransmitSentinels property
     **/
    public void setTransmitSentinels(boolean transmitSentinels) 
        throws JposException 
    {
        // Turning sentinels off is always accepted. Turning them on needs the capability; without
        // it JPOS_E_ILLEGAL is thrown and the property keeps its old value.
        if (!transmitSentinels)
        {
            serviceState.setTransmitSentinels(transmitSentinels);
        }
        else
        {
            if (!serviceState.getCapTransmitSentinels())
                throw new JposException(JposConst.JPOS_E_ILLEGAL);

            serviceState.setTransmitSentinels(transmitSentinels);
        }
    }

    // method defined by IBM4840MSREventListener to handle events
    public void IBM4840MSREventOccurred(IBM4840MSREvent event) 
    {
        final String methodName = "IBM4840MSREventOccurred";
        Tracer.trace(4, 
                     className, 
                     methodName, 
                     "entry: eventType = " + event.getEventType());
        
        // Only DATA_AVAILABLE replaces msrData. Any event type still posts a container, which parses
        // whatever msrData holds at that moment.
        switch (event.getEventType())
        {
	    case SerialPortEvent.DATA_AVAILABLE:
		Tracer.trace(4,
                             className,
                             methodName,
                             "DATA_AVAIL");
                // A new array of exactly getMsrDataLength bytes is made for each event, so msrData
                // never shares the event's buffer, and its length matches the reported length even
                // when that buffer is larger.
                msrData = new byte[event.getMsrDataLength()];
		System.arraycopy(event.getMsrData(), 0, 
				 msrData, 0,
				 event.getMsrDataLength());
		break;
        }

        // No container is built while the device is disabled, so data that arrives then raises no
        // event at that time.
        if (serviceState.getDeviceEnabled())
        {
           try
           {
              Tracer.trace(4,
                           className,
                           methodName,
                           "EventContainer");
              // The container constructor runs here, on the listener's thread and before postEvent
              // is called, so msrData is parsed as it stands now. Any exception from building or
              // posting is only traced.
              getEventQueueManager().postEvent(new POSSMSREventContainer());
           }
           catch (Exception oops)
           {
              Tracer.trace(4,
                           className,
                           methodName,
                           "Exception");
           }
        }
        Tracer.trace(4,
                     className,
                     methodName,
                     "exit");
    }

    /**
     * open
     **/
    public void open(String logicalDeviceName,
                     EventCallbacks ec) 
        throws JposException 
    {
        final String methodName = "open()";
        Tracer.trace(4,
                     className,
                     methodName,
                     "Entry");

        // Settings taken from the JposEntry are put into this table and then looked up in it by
        // key.
        Hashtable ht = getPosResourceHashtable();

        // Copy the "comm" properties of the JposEntry, without the prefix
        try
        {
            if (getJposEntry() != null)
            {
                // Only properties whose names start with comm are copied, with the prefix removed:
                // a property named commBaudRate is stored under BaudRate. A property named just
                // comm would be stored under an empty key.
                String[] prefixes = new String[] {"comm"};
                for (int i = 0; i < prefixes.length; i++)
                {
                    Enumeration propertyNames = getJposEntry().getPropertyNames();
                    while (propertyNames.hasMoreElements())
                    {
                        String propertyName = (String) propertyNames.nextElement();
                        if (propertyName.startsWith(prefixes[i]))
                            ht.put(propertyName.substring(prefixes[i].length(), propertyName.length()),
                                   getJposEntry().getPropertyValue(propertyName));
                    }
                }
            }
        }
        catch (Exception e)
        {
            Tracer.trace(1,
                         className,
                         methodName,
                         "JposEntry Exception is " + e);
            // Any failure while reading the entry ends open with JPOS_E_FAILURE before
            // serviceState, eventSource or the connection is set.
            throw new JposException(JposConst.JPOS_E_FAILURE);
        }

        // Keys that are found replace the current comPort, baudRate and flowControl. FlowControl
        // is checked first, so ControlFlow is used only when FlowControl is absent.
        if (ht.containsKey("ComPort"))
            comPort = ht.get("ComPort").toString();

        if (ht.containsKey("BaudRate"))
            baudRate = ht.get("BaudRate").toString();

        if (ht.containsKey("FlowControl"))
            flowControl = ht.get("FlowControl").toString();
        else if (ht.containsKey("ControlFlow"))
            flowControl = ht.get("ControlFlow").toString();

        Tracer.trace(4,
                     className,
                     " ",
                     " Finished scanning JposEntry -  comPort:" + comPort + ", " +
                     " baudRate:" + baudRate + ", " +
                     " flowControl:" + flowControl);

        // serviceState and eventSource are set before the listener is registered, because the
        // event handler and the container use both as soon as events come in.
        serviceState = (MSRServiceState) getDeviceServiceState();
        eventSource = ec.getEventSource();

        // new Integer(baudRate) throws NumberFormatException for a rate that is not a plain
        // number, such as 19200bps; like a failed port open, it ends in the catch below as
        // JPOS_E_OFFLINE.
        try
        {
            Tracer.trace(4,
                         className,   
                         " ",
                         " Calling open -  comPort:" + comPort + ", " +
                         " baudRate:" + baudRate + ", " +
                         " flowControl:" + flowControl);

            // 8 data bits, 1 stop bit, no parity
            ibm4840MSRConnection = 
              (CommApi4840MSRConnection) CommApi4840MSRConnection.open(comPort,
                                                                       new Integer(baudRate), 
                                                                       flowControl, 
                                                                       SerialPort.DATABITS_8,
                                                                       SerialPort.STOPBITS_1, 
                                                                       SerialPort.PARITY_NONE);

            Tracer.trace(4,
                         className,
                         " ",
                         " Add to listener vector");

            // addEventListener is called on the connection class, not on the instance just opened;
            // from then on, reader events reach the event handler of this object.
            CommApi4840MSRConnection.addEventListener(this);
  
        }
        catch (Exception e)
        {
            Tracer.trace(1,
                         className, 
                         "open",
                         "exception is " + e);
            // Every failure while opening the port or registering becomes JPOS_E_OFFLINE, and the
            // cause appears only in the trace.
            throw new JposException(JposConst.JPOS_E_OFFLINE);
        }
        Tracer.trace(4,
                     className,
                     methodName,
                     "Exit");
    }

    /**************************************************************************
     * close
     **************************************************************************/
    public synchronized void close() throws JposException 
    {
	// Shut down service specific portion of hardware.
	final String methodName = "close()";
	Tracer.trace(4, className, methodName, "Entry");

        try
        {
          Tracer.trace(4,
                       className,
                       " ",
                       " Remove from listener vector");
 
          // The listener is removed before the port is closed, so events stop before the
          // connection goes away. An exception at any step skips the rest up to
          // super.close(), and it is not reported.
          CommApi4840MSRConnection.removeEventListener(this);

          ibm4840MSRConnection.close();
          // Clearing the reference makes getDeviceConnection return null after close.
          ibm4840MSRConnection = null;
        }
        catch (Exception ignored) { }

        // This runs even when the steps above failed, so the superclass close always runs.
        super.close();

	Tracer.trace(4, className, methodName, "Exit");
    }

    /**
     * clearInput
     *
     * Clear Input - does nothing for this device
     **/
    public void clearInput() throws JposException 
    {
    }

    /**
     * deleteImp
     *
     * clean up
     **/
    public synchronized void deleteImp() throws JposException 
    {
        super.deleteImp();
    }

    protected int getMSRType()
    {
      return rs232MsrType;
    }

    protected void setMSRType(int msrType)
    {
      rs232MsrType = msrType;
    }

    /**
     * Gives the superclass the connection made in open; the result is null before open and after
     * close.
     */
    protected CommApiDeviceConnection getDeviceConnection()
    {
        return ibm4840MSRConnection;
    }

    /**
     * One container is built for each posted event and holds one card read. Its constructor fills
     * the container's own track fields and parsed fields and chooses the event, and those values
     * reach the service state only in prepareToFire.
     */
    private class POSSMSREventContainer 
        implements JposEventContainer, 
    	           MSRConst,
    	           MSRParsedData 
    {
        /**
         * Holds the ErrorEvent whose response doneFiring acts on.
         */
        ErrorEvent errorEvent;

	public void prepareToFire()
	{
            final String methodName = "$POSSMSREventContainer." +
                                      "prepareToFire(): ";
            Tracer.trace(4, 
                         className, 
                         methodName, 
                         "Entry");

            // Copy the data into the service state unless a card-level
            // error is being reported.
            if (!(jposEvent instanceof ErrorEvent) ||
                errorReportingType != MSR_ERT_CARD)
            {
		try 
		{
                    // The setters run in this order and share one catch. If one of them throws,
                    // the fields before it are already updated in the service state, and the
                    // fields after it keep their earlier values.
                    serviceState.setAccountNumber(accountNumber);
                    serviceState.setExpirationDate(expirationDate);
                    serviceState.setFirstName(firstName);
                    serviceState.setMiddleInitial(middleInitial);
                    serviceState.setServiceCode(serviceCode);
                    serviceState.setSuffix(suffix);
                    serviceState.setSurname(surname);
                    serviceState.setTitle(title);
                    serviceState.setTrack1Data(track1Data);
                    serviceState.setTrack1DiscretionaryData(
                                    track1DiscretionaryData);
                    serviceState.setTrack2Data(track2Data);
                    serviceState.setTrack2DiscretionaryData(
                                    track2DiscretionaryData);
                    serviceState.setTrack3Data(track3Data);
                    // trackJData is the value stored as the service state's Track4Data.
                    serviceState.setTrack4Data(trackJData);
		} 
		catch (Exception e)
		{
                    // ignored
		}
            }

            Tracer.trace(4,
                         className, 
                         className + "$POSSMSREventContainer.prepareToFire:",
                         " Exit ");
	}

	public void doneFiring()
	{
            final String methodName = "$POSSMSREventContainer." + 
                                      "doneFiring()";
            // The response is the one on the delivered ErrorEvent; a DataEvent has none.
            if (!(jposEvent instanceof ErrorEvent))
                return;
            errorEvent = (ErrorEvent) jposEvent;
            Tracer.trace(4, 
                         className, 
                         "$POSSMSREventContainer.DoneFiring()" + errorEvent.getErrorResponse(), 
                         "Entry");

            // Return the device to idle and clear the input; on continue-input
            // only when the error location is JposConst.JPOS_EL_INPUT

            switch (errorEvent.getErrorResponse()) 
            {
		// CLEAR sets the state to idle before clearing input, while continue-input below clears
		// input first. Exceptions in either case are dropped, and any other response leaves the
		// state unchanged.
		case JposConst.JPOS_ER_CLEAR:
                    try
                    {
                        serviceState.setState(JposConst.JPOS_S_IDLE);
                        // clearInput here calls the enclosing service's method, because the
                        // container has none of its own.
                        clearInput();
                    }
                    catch (Exception ex)
                    {
                        // ignored
                    }
                    break;

		case JposConst.JPOS_ER_CONTINUEINPUT:
                    // Continue-input acts only on an error whose locus is input; for any other
                    // locus nothing is done.
                    if (errorEvent.getErrorLocus() == JposConst.JPOS_EL_INPUT) 
                    {
                        try 
                        {
                            clearInput();
                            serviceState.setState(JposConst.JPOS_S_IDLE);
                        } 
                        catch (Exception exception) 
                        {
                        }
                    }
                    break;

            }

            Tracer.trace(4, 
                         className, 
                         methodName, 
                         "Exit");

	}

	public JposEvent getJposEvent()
	{
            final String methodName = className + "$POSSMSREventContainer." +
                                      "getJposEvent:";
            Tracer.trace(4, 
                         className, 
                         methodName, 
                         " Entry");
            Tracer.trace(4, 
                         className, 
                         methodName, 
                         " Exit");
            // Returns the DataEvent or ErrorEvent chosen by the constructor; doneFiring checks
            // this same field.
            return jposEvent;
	}

	// Constructor.
	public POSSMSREventContainer()
	{
            final String methodName = "$POSSMSREventContainer." +
                                      "constructor: ";

            int errorLocus = JposConst.JPOS_EL_INPUT;
            int errorResponse = JposConst.JPOS_ER_CLEAR;
            // trackDataMask stays 0 when TracksToRead matches none of the cases below; then no
            // track is kept, and the check after the loop sets an ErrorEvent.
            int trackDataMask = 0;

            Tracer.trace(4, 
                         className, 
                         methodName, 
                         "Entry");

            try 
            {
		// If this call throws, the catch runs with the field's initial value, MSR_ERT_CARD, and
		// clears every track.
		errorReportingType = serviceState.getErrorReportingType();

		// Each TracksToRead value becomes a bit mask: bit 0 for track 1, bit 1 for track 2, bit 2
		// for track 3 and bit 3 for track 4. For example, MSR_TR_1_3 gives 1 | 4 = 5, and
		// MSR_TR_2_3_4 gives 2 | 4 | 8 = 14.
		switch (serviceState.getTracksToRead()) 
		{
                    case (MSR_TR_1):
			trackDataMask = 1;
			break;
                    case (MSR_TR_2):
			trackDataMask = 2;
			break;
                    case (MSR_TR_1_2):
			trackDataMask = 3;
			break;
                    case (MSR_TR_3):
			trackDataMask = 4;
			break;
                    case (MSR_TR_1_3):
			trackDataMask = 5;
                        break;
                    case (MSR_TR_2_3):
			trackDataMask = 6;
                        break;
                    case (MSR_TR_1_2_3):
			trackDataMask = 7;
			break;
                    case (MSR_TR_4):
			trackDataMask = 8;
			break;
                    case (MSR_TR_1_4):
			trackDataMask = 9;
			break;
                    case (MSR_TR_2_4):
			trackDataMask = 10;
			break;
                    case (MSR_TR_1_2_4):
			trackDataMask = 11;
			break;
                    case (MSR_TR_3_4):
			trackDataMask = 12;
			break;
                    case (MSR_TR_1_3_4):
			trackDataMask = 13;
			break;
                    case (MSR_TR_2_3_4):
			trackDataMask = 14;
			break;
                    case (MSR_TR_1_2_3_4):
			trackDataMask = 15;
			break;
		} // end of switch (serviceState.getTracksToRead())

                // msrData holds up to three tracks, each a header followed
                // by the track data; the header gives the offset of the next track
                int trackOffset = 0;
                // At most three headers are read, whatever msrData holds. Each header's track
                // value, 1, 2, 4 or 8, is tested against the mask above.
                for(int trackNo = 0;
                    trackNo < 3;
                    trackNo ++) 
                {
                    Rs232MsrDataHdr trackHdr =
                        new Rs232MsrDataHdr(msrData, trackOffset);
					
                    // A track value other than 1, 2, 4 or 8 matches no case in the copy switch, so
                    // its bytes are never kept, even if it shares a bit with the mask.
                    int jpos_track = trackHdr.getTrack();
                    int track_length = trackHdr.getLength();
                    boolean trackError = trackHdr.getTrackError();

                    switch (jpos_track) 
                    {
			case 1:
                            Tracer.trace(4, 
                                         className + "$POSSMSREventContainer",
                                         "POSSMSREventContainer()",
                                         "Track type: PosTRACK_1");
                            break;
			case 2:
                            Tracer.trace(4,
                                         className + "$POSSMSREventContainer", 
                                         "POSSMSREventContainer()", 
                                         "Track type: PosTRACK_2");
                            break;
			case 4:
                            Tracer.trace(4, 
                                         className + "$POSSMSREventContainer", 
                                      "POSSMSREventContainer()", 
                                      "Track type: PosTRACK_3");
                            break;

			case 8:
                            Tracer.trace(4, 
                                         className + "$POSSMSREventContainer", 
                                         "POSSMSREventContainer()", 
                                         "Track type: PosTRACK_J");
                            break;
                    }

                    // check whether this track is going to read or not
                    if ((trackDataMask & jpos_track) != 0)
                    {
                        if (trackError) 
                        {
                            Tracer.trace(4, 
                                         className, 
                                      " ",
                                      "Read Error on requested track: " + trackNo);
                            // A read error on a wanted track sets an ErrorEvent. Without
                            // card-level reporting the loop goes on and later good tracks are
                            // still copied, but no DataEvent is built, because jposEvent is no
                            // longer null.
                            jposEvent = 
                              new ErrorEvent(eventSource, 
                                  JposConst.JPOS_E_FAILURE,
                                  0,
                                  JposConst.JPOS_EL_INPUT,
                                  JposConst.JPOS_ER_CLEAR);

                            // card-level error reporting: discard all track data
                            if (errorReportingType == MSR_ERT_CARD) 
                            {
                                if (track1Data.length != 0) track1Data = new byte[0];
                                if (track2Data.length != 0) track2Data = new byte[0];
				if (track3Data.length != 0) track3Data = new byte[0];
				if (trackJData.length != 0) trackJData = new byte[0];
                                // This break leaves the track loop, so no further headers are read
                                // after a card-level error.
                                break;
                            } // end of 'if (errorReportingType == MSR_ERT_CARD)'
                        }
                        // no error on this track
                        else if (track_length > 0)
                        {
			    // Track bytes are copied starting one byte past the header position, for
			    // track_length bytes. A length that runs past the end of msrData throws and ends
			    // in the catch below.
			    switch (jpos_track) 
			    {
				case 1:
                                    track1Data = new byte[track_length];
                                    System.arraycopy(msrData, 
                                                     trackOffset + 1, 
                                                     track1Data, 
                                                     0, 
                                                     track_length);
                                    Tracer.trace(4, 
                                                 className, 
                                                 " ",
                                                 "track1Data length: " + track1Data.length);
                                    break;

				case 2:
                                    track2Data = new byte[track_length];
                                    System.arraycopy(msrData, 
                                                     trackOffset + 1, 
                                                     track2Data, 
                                                     0, 
                                                     track_length);
                                    Tracer.trace(4, 
                                                 className,
                                                 " ",
                                                 "track2Data length: " + track2Data.length);
                                    break;

				case 4:
                                    track3Data = new byte[track_length];
                                    System.arraycopy(msrData, 
                                               trackOffset + 1, 
                                               track3Data, 
                                               0, 
                                               track_length);
                                    Tracer.trace(4, 
                                                 className, " ",
                                                 "track3Data length: " + track3Data.length);
                                    break;

				case 8:
                                    trackJData = new byte[track_length];
                                    System.arraycopy(msrData, 
                                                     trackOffset + 1, 
                                                     trackJData, 
                                                     0, 
                                                     track_length);
                                    Tracer.trace(4, 
                                                 className, 
                                                 " ",
                                                 "trackJData length: " + trackJData.length);
                                    break;
                            } // end of 'switch (jpos_track)' 
                        } // end of 'if (track_length > 0)'
                    } // end of 'if ((trackDataMask & jpos_track) != 0)'

                    // skip to begining of next track
		    trackOffset = trackHdr.getTrackIndex();
                }

		// Report an error if no track data was read
		if ((jposEvent == null) &&
                    (track1Data.length == 0) && (track2Data.length == 0) &&
                    (track3Data.length == 0) && (trackJData.length == 0)) 
	        {
		    // No event yet and all four track arrays empty means nothing wanted was read, for
		    // example because the mask is 0 or every wanted track had length zero.
		    jposEvent = 
                      new ErrorEvent(eventSource, 
                                     JposConst.JPOS_E_FAILURE, 
                                     0,
                                     JposConst.JPOS_EL_INPUT,
                                     JposConst.JPOS_ER_CLEAR);
		}

                // determine type of track 1
		if (track1Data.length > 0) 
		{
		    // A first byte of 0x21 gives type A and 0x22 gives type B, but any byte with either of
		    // its top two bits set turns the track into type C. Any other first byte gives type C
		    // at once.
		    switch (track1Data[0])
		    {
			case 0x21:
                            track1Type = TRACKTYPE_A;
                            for (int i = track1Data.length - 1; i >= 0; i--)
                            {
                                if ((track1Data[i] & 0xc0) != 0) 
                                {
                                track1Type = TRACKTYPE_C;
                                    break;
                                }
                            }
                            break;

			case 0x22:
                            track1Type = TRACKTYPE_B;
                            for (int i = track1Data.length - 1; i >= 0; i--)
                            {
                               if ((track1Data[i] & 0xc0) != 0)
                               {
                                    track1Type = TRACKTYPE_C;
                                    break;
                               }
                            }
                            break;

			default: // random junk OR missing start sentinel
                            track1Type = TRACKTYPE_C;
                            break;

                    } // end of 'switch (track1Data[0])'
                }

		// If serviceState.getDecodeData() == true, decode the 
		// original data buffer.
                if (serviceState.getDecodeData())
                {
                    Tracer.trace(4, 
                                 className, 
                                 "POSSMSREventContainer",
                                 "POSSMSREventContainer");

                    Tracer.trace(4, 
                                 className, 
                                 "POSSMSREventContainer", 
                                 "track1Data.length: " + track1Data.length);

                    // Look at all bytes in the track for an indication that
                    // it should be encoded 7bit instead of 6.
                    // If a '7bit' character is found, break, skip the remaining test.
                    // If the start sentinel is not there, then encoding must be 7bit.

                    if (track1Data.length > 0) 
                    {
                        // Track 1 stays 6-bit only if no byte has bit 6 or 7 set and the first
                        // byte is 0x21 or 0x22. Only then is each byte raised by 0x20 in place, so
                        // 0x21 becomes 0x41.
                        track1Encoding = TRACKENCODING_6BIT;
                        for (int i = 0, len = track1Data.length;
                             i < len;
                             i++) 
			{
                            if ((track1Data[i] & 0xC0) != 0) 
                            {
                                track1Encoding = TRACKENCODING_7BIT;
                                break;
                            }
                        }
                        if ((track1Encoding == TRACKENCODING_6BIT) &&
                            (track1Data[0] != 0x21) && (track1Data[0] != 0x22))  
                        {
                            track1Encoding = TRACKENCODING_7BIT;
                        }

                        if (track1Encoding == TRACKENCODING_6BIT) 
                        {
                            for (int i = 0,
                                 len = track1Data.length; 
                                 i < len; 
                                 i++) 
                            {
                                track1Data[i] = 
                                  (byte) (0x20 + track1Data[i]); 
                            } // end of 'for (i = 0, len = track1Data.length; i < len; ++I)'
                        }
                    }

                    // track 2 is 4bit unless a byte uses the upper nibble
                    track2Encoding = TRACKENCODING_4BIT;
                    // An empty track 2 stays marked 4-bit, and both loops do nothing. If every
                    // byte fits in the low nibble, each is raised by 0x30, so 0x07 becomes 0x37; a
                    // single byte such as 0x3B leaves the whole track unchanged.
                    for (int i = 0, len = track2Data.length; i < len; i++) 
                    {
                        if ((track2Data[i] & 0xF0) != 0) 
                        {
                            track2Encoding = TRACKENCODING_7BIT;
                             break;
                        }
                    }
                    if (track2Encoding == TRACKENCODING_4BIT) 
                    {
                        for (int i = 0, len = track2Data.length; i < len; i++) 
                        {
                            track2Data[i] = 
                              (byte) (0x30 + track2Data[i]); 
                        }
                    }

                    // Track 3 follows the same 4-bit rule as track 2, but only when it has data.
                    // trackJData is never decoded.
                    if (track3Data.length > 0) 
                    {
                        track3Encoding = TRACKENCODING_4BIT;
                        for (int i = 0, len = track3Data.length; i < len; i++) 
                        {
                            if ((track3Data[i] & 0xF0) != 0)
                            { 
                                track3Encoding = TRACKENCODING_7BIT;
                                break;
                            }
                        }

                        if (track3Encoding == TRACKENCODING_4BIT) 
                        {
                            for (int i = 0, len = track3Data.length; i < len; i++) 
                            {
                                track3Data[i] = 
                                  (byte)(0x30 + track3Data[i]); 
                            }
                        }
                    } // end of 'if (track3Data.length > 0)'
		}

                // If parseDecodeData == true then parse track 1 and
		// track 2 into the parsed data fields.

                if (serviceState.getParseDecodeData() == true)
                {
                    // The parser reads the bytes as they stand after the decode step above, and
                    // start is given this container, which implements MSRParsedData, together with
                    // the track number.
                    if (track1Data.length > 0) 
                    {
                        msrDataParser = new POSSMSRDataParser(
                                               new ByteArrayInputStream(track1Data));
                        msrDataParser.start(1, this);
                    }

                    if (track2Data.length > 0) 
                    {
			// When track 1 has already been parsed, the same parser is reset onto track 2 with
			// ReInit instead of being built again.
			if (msrDataParser == null)
                        {
                            msrDataParser = new POSSMSRDataParser(
                                                  new ByteArrayInputStream(track2Data));
			}
			else
			{
                            msrDataParser.ReInit(new ByteArrayInputStream(track2Data));
			} // end of 'if (msrDataParser == null)'

                        msrDataParser.start(2, this);
                    }
                } // end 'if (serviceState.getParseDecodeData() == true)'

                // A DataEvent is built only when no error was set above.
                if (jposEvent == null) 
                {
                    int data = 0;

                    // The Data member contains the number of bytes in
		    // Track J (or Track 1 if there is no Track J data) in
		    // bits 0 through 7, the number of bytes in Track 2 in
		    // bits 8 through 15, and the number of bytes in 
		    // Track 3 in bits 16 through 23.

		    if (trackJData.length > 0) 
	            {
			// The low byte holds the track J length when track J has data, and the track 1 length
			// otherwise.
			data = data | (0x000000FF & trackJData.length);
		    }
		    else 
		    {
			data = data | (0x000000FF & track1Data.length);
		    }

                    // Each length is masked to 8 bits, so a length of 300 would count as 44.
                    // Example: 76 bytes in track 1, 37 in track 2 and none in track 3 give 76 | 37
                    // << 8 = 9548, which is 0x254C.
                    data = 
	              data | 
                    	     (0x0000FF00 & (track2Data.length << 8)) |
                    	     (0x00FF0000 & (track3Data.length << 16));

                    Tracer.trace(4, 
                                 className, 
                                 className + "$POSSMSREventContainer:",
                                 " new DataEvent");
                    jposEvent = 
                      new DataEvent(eventSource, data);
                }



            } 
            catch (Exception e)
            {
		// unexpected runtime exception
		Tracer.trace(4, 
                             className, 
                             methodName, 
                             "Exception");
		// Any exception while parsing, such as a header that points past the end of msrData, ends
		// here in an ErrorEvent.
		jposEvent = 
                  new ErrorEvent(eventSource, 
                                  JposConst.JPOS_E_FAILURE, 
                                  0,
                                  JposConst.JPOS_EL_INPUT,
                                  JposConst.JPOS_ER_CLEAR);

		// Under card-level reporting, every track field and parsed field is reset to empty.
		// Otherwise whatever was read before the exception is kept for prepareToFire.
		if (errorReportingType == MSR_ERT_CARD) 
		{
                    track1Data = new byte[0];
                    track2Data = new byte[0];
                    track3Data = new byte[0];
                    trackJData = new byte[0];
                    accountNumber = "";
                    expirationDate = "";
                    firstName = "";
                    middleInitial = "";
                    serviceCode = "";
                    suffix = "";
                    surname = "";
                    title = "";
                    track1Data = new byte[0];
                    track1DiscretionaryData = new byte[0];
                    track2Data = new byte[0];
                    track2DiscretionaryData = new byte[0];
                    track3Data = new byte[0];
                    trackJData = new byte[0];
		} // end of 'if (errorReportingType == MSR_ERT_CARD)'

            }
            finally 
            {
                // A DataEvent with AutoDisable on disables the device; every other outcome, errors
                // included, sets it enabled. The lock makes this check and update one step for
                // other code that locks the same state object.
                synchronized(serviceState)
                {
                    // For any event other than ErrorEvent - check AutoDisable
                    if (jposEvent != null &&
                        !(jposEvent instanceof ErrorEvent) &&
                        serviceState.getAutoDisable()) 
                    {
                        serviceState.setDeviceEnabled(false);
		    }
		    else 
		    {
                        serviceState.setDeviceEnabled(true);
		    }
		}

		Tracer.trace(4,
                             className,
                             methodName,
                             "Exit");
                // errorEvent is built on every path, with input locus and clear response;
                // doneFiring() replaces it with the delivered ErrorEvent.
                errorEvent = new ErrorEvent(eventSource, 
                                 JposConst.JPOS_E_FAILURE, 
                                 0,
                                 errorLocus,
                                 errorResponse);
            }
	} // end of POSSMSREventContainer()

        /**Jpos Interface - MSRParsedData Interface **/

	public java.lang.String getAccountNumber()
	{
            // Parsed values start as empty strings and stay that way unless the parser or the
            // exception path sets them.
            return accountNumber;
	}

	public java.lang.String getExpirationDate()
	{
            return expirationDate;
	}

	public java.lang.String getFirstName()
	{
            return firstName;
	}

	public java.lang.String getMiddleInitial()
	{
            return middleInitial;
	}

	public java.lang.String getServiceCode()
	{
            return serviceCode;
	}

	public java.lang.String getSuffix()
	{
            return suffix;
	}

	public java.lang.String getSurname()
	{
            return surname;
	}

	public java.lang.String getTitle()
	{
            return title;
	}

	public byte[] getTrack1DiscretionaryData()
	{
            return track1DiscretionaryData;
	}

	public byte[] getTrack2DiscretionaryData()
	{
            return track2DiscretionaryData;
	}

	public void setAccountNumber(String accountNumber)
	{
            // Like the other setters here, it keeps the reference it is given; the byte-array
            // setters store the caller's array without copying it.
            this.accountNumber = accountNumber;
	}

	public void setExpirationDate(String expirationDate)
	{
            this.expirationDate = expirationDate;
	}

	public void setFirstName(String firstName)
	{
            this.firstName = firstName;
	}

	public void setMiddleInitial(String middleInitial)
	{
            this.middleInitial = middleInitial;
	}

	public void setServiceCode(String serviceCode)
	{
            this.serviceCode = serviceCode;
	}

	public void setSuffix(String suffix)
	{
            this.suffix = suffix;
	}

	public void setSurname(String surname)
	{
            this.surname = surname;
	}

	public void setTitle(String title)
	{
            this.title = title;
	}

	public void setTrack1DiscretionaryData(byte[] track1DiscretionaryData)
	{
            this.track1DiscretionaryData = track1DiscretionaryData;
	}

	public void setTrack2DiscretionaryData(byte[] track2DiscretionaryData)
	{
            this.track2DiscretionaryData = track2DiscretionaryData;
	}

	/**
	 * These initializers run before the constructor body, even though they are declared after it,
	 * so the constructor starts with empty arrays, not null.
	 */
	private char track1Type = TRACKTYPE_C;
	private int track1Encoding = TRACKENCODING_6BIT;
	private int track2Encoding = TRACKENCODING_4BIT;
	private int track3Encoding = TRACKENCODING_4BIT;

	/**
	 * Created when track 1 or track 2 is parsed, and shared between the two within one container.
	 */
	private POSSMSRDataParser msrDataParser = null; 
	// returned by getJposEvent()
	private JposEvent jposEvent = null;
	private int errorReportingType = MSR_ERT_CARD;
	private java.lang.String accountNumber    = "";
	private java.lang.String expirationDate   = "";
	private java.lang.String firstName        = "";
	private java.lang.String middleInitial    = "";
	private java.lang.String serviceCode      = "";
	private java.lang.String suffix           = "";
	private java.lang.String surname          = "";
	private java.lang.String title            = "";
	/**
	 * Each track array is replaced, never resized, and an empty array rather than null marks a
	 * track with no data, which every length check above relies on.
	 */
	private byte[]           track1Data               = new byte[0];
	private byte[]           track1DiscretionaryData  = new byte[0];
	private byte[]           track2Data               = new byte[0];
	private byte[]           track2DiscretionaryData  = new byte[0];
	private byte[]           track3Data               = new byte[0];
	private byte[]           trackJData               = new byte[0];

    } // end of POSSMSREventContainer

    } // end of IBM4840MSRImp
