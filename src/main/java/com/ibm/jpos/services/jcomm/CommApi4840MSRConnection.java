package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.util.Tracer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * The serial connection to a 4840 magnetic stripe reader. The reader sends each
 * card unasked, as track blocks ended by Rs232MsrDataHdr.END; each card is
 * handed to every registered listener as a data available event.
 */
public class CommApi4840MSRConnection implements CommApiDeviceConnection, SerialPortEventListener
{
	private static final String className = "CommApi4840MSRConnection";

	/**
	 * The listeners are registered on the class, so every listener hears every reader.
	 */
	private static Vector listeners = new Vector();

	private SerialPort serialPort;
	private InputStream inputStream;

	/**
	 * The bytes of the card being received, up to its END byte.
	 */
	private ByteArrayOutputStream card = new ByteArrayOutputStream();

	private CommApi4840MSRConnection(SerialPort serialPort) throws IOException
	{
		this.serialPort = serialPort;
		inputStream = serialPort.getInputStream();
	}

	/**
	 * Opens the reader's port through SerialPortFactory and starts listening to it.
	 *
	 * @param flowControl "HARDWARE" for RTS/CTS flow control; anything else for none.
	 */
	public static CommApiDeviceConnection open(String portName, int baudRate, String flowControl, int dataBits, int stopBits, int parity)
		throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException, IOException, TooManyListenersException
	{
		Tracer.trace(4, className, "open(" + portName + ")", "Entry");
		int flowControlMode = "HARDWARE".equalsIgnoreCase(flowControl)
			? SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT : SerialPort.FLOWCONTROL_NONE;
		SerialPort port = SerialPortFactory.open(portName, baudRate, dataBits, stopBits, parity, flowControlMode);
		CommApi4840MSRConnection connection;
		try
		{
			connection = new CommApi4840MSRConnection(port);
			port.addEventListener(connection);
		}
		catch (IOException | TooManyListenersException e)
		{
			port.close();
			throw e;
		}
		port.notifyOnDataAvailable(true);
		Tracer.trace(4, className, "open()", "Exit");
		return connection;
	}

	public static void addEventListener(IBM4840MSREventListener listener)
	{
		listeners.addElement(listener);
	}

	public static void removeEventListener(IBM4840MSREventListener listener)
	{
		listeners.removeElement(listener);
	}

	public void close()
	{
		Tracer.trace(4, className, "close()", "Entry");
		serialPort.removeEventListener();
		serialPort.close();
		Tracer.trace(4, className, "close()", "Exit");
	}

	/**
	 * Reads what the reader sent and hands each complete card to the listeners.
	 */
	public void serialEvent(SerialPortEvent event)
	{
		if (event.getEventType() != SerialPortEvent.DATA_AVAILABLE)
			return;
		try
		{
			while (inputStream.available() > 0)
			{
				int b = inputStream.read();
				if (b != Rs232MsrDataHdr.END)
				{
					card.write(b);
					continue;
				}
				byte[] msrData = card.toByteArray();
				card.reset();
				Tracer.trace(4, className, "serialEvent()", "card of " + msrData.length + " bytes");
				IBM4840MSREvent msrEvent = new IBM4840MSREvent(this, SerialPortEvent.DATA_AVAILABLE, msrData, msrData.length);
				Vector targets = (Vector) listeners.clone();
				for (int i = 0; i < targets.size(); i++)
					((IBM4840MSREventListener) targets.elementAt(i)).IBM4840MSREventOccurred(msrEvent);
			}
		}
		catch (IOException e)
		{
			Tracer.trace(1, className, "serialEvent()", "read failed: " + e);
		}
	}
}
