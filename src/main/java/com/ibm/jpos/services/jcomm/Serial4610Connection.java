/*
 * Shares one serial link to a printer among several clients and turns its incoming byte stream
 * into online, offline and message events for them. The static open() finds or creates one
 * connection per port name, and the constructor opens the port, starts an event worker, sends
 * setup commands and waits for the device to report online. Serial port notifications are only
 * queued; a worker thread parses length-prefixed frames, answers configuration-value queries, runs
 * a repeated device-ID handshake and fans events out to every registered client. All outgoing
 * bytes pass through a write that holds clientThreadLock, which close, code page changes and
 * device configuration also take.
 */
package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.util.BooleanMonitor;
import com.ibm.jpos.util.Tracer;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

class Serial4610Connection
	implements
		JposConst,
		POSPrinterConst,
		Serial4610Const
{
	// Class name constant used for tracing
	private static final String className = "Serial4610Connection";
	/**--------------------------------------------------------------------------
	* This nested class marshalls serial port events between the notifying
	* serial port thread and a worker thread of its own. The worker thread
	* processes each event and informs the clients registered with the
	* enclosing Serial4610Connection object.
	*/
	private class SerialPortEventManager
		implements SerialPortEventListener
	{
		// Class name constant used for tracing
		private static final String className = "SerialPortEventManager";
		/**
		* Simple FIFO queue of serial port events with a blocking remove().
		*/
		private class SerialPortEventQueue
		{
			/**
			 * Guarded by the queue's own monitor in add, remove and clear, which pairs the wait in
			 * remove with the notify in add.
			 */
			private ArrayList list = new ArrayList();
			public synchronized SerialPortEvent remove()
				throws InterruptedException
			{
				// A loop rather than a single wait, so a wakeup that finds the list still empty
				// waits again instead of removing from an empty list.
				while (list.isEmpty())
				{
					wait();
				}
				return (SerialPortEvent)list.remove(0);
			}
			public synchronized void add(SerialPortEvent o)
			{
				list.add(o); notify();
			}
			public final synchronized void clear()
			{
				try { list.clear(); } catch (UnsupportedOperationException e) {}
			}
			public final int size() { return list.size(); }
			public boolean isEmpty() { return list.isEmpty(); }
		}
		private SerialPortEventQueue serialPortEventQueue
			= new SerialPortEventQueue();

		private class RunnableImpl
			implements Runnable
		{
			// Class name constant used for tracing
			private static final String className
				= "SerialPortEventManager.RunnableImpl";
			/**
			 * Runs until interrupted while blocked on the queue; each event is handled fully,
			 * including sleeps and writes, before the next is taken, so frames and DSR changes are
			 * processed strictly in arrival order.
			 */
			public void run()
			{
				SerialPortEvent serialPortEvent = null;
				// Kept across events so that device-ID frames from several DATA_AVAILABLE events
				// accumulate until the handshake completes.
				ArrayList deviceIdList = null;
				while (true)
				{
					try
					{
						serialPortEvent = serialPortEventQueue.remove();
					}
					catch (InterruptedException e)
					{
						// Clearing thread is the stop signal; the check below then ends the loop
						// instead of handling a stale or null event.
						thread = null;
					}
					if (thread == null)
					{
						break;
					}
					if (serialEventThread == null)
					{
						// Records the worker on its first event so setCodePage and configureDevice
						// can tell whether they run on this thread.
						serialEventThread = Thread.currentThread();
					}
					switch (serialPortEvent.getEventType())
					{
						case SerialPortEvent.DATA_AVAILABLE:
						{
							Tracer.trace(4, className, "run()", 
								"EventType == DATA_AVAILABLE");
							try
							{
								// Each frame is a two-byte big-endian total length, which counts
								// itself, then eight status bytes, then data; ten bytes is the
								// smallest complete frame.
								while (serialPortInputStream.available() >= 10)
								{
									byte[] lengthBytes = new byte[2];
									serialPortInputStream.read(
										lengthBytes, 0, lengthBytes.length);
									// The high byte is signed, so a high byte of 0x80 or more
									// yields a negative length that the range check below rejects.
									// Example: bytes 0x00 0x0C give 12, minus 2 is a payload of
									// 10, that is 8 status and 2 data bytes.
									int payloadLen = lengthBytes[0];
									payloadLen *= 256;
									payloadLen += lengthBytes[1] & 255;
									payloadLen -= 2;	// remove message length
									Tracer.trace(4, className, "run()",
										"payload length: "
										+ Integer.toString(payloadLen));
									// Accepted totals are 10 to 255 bytes; anything else means the
									// stream is out of step, so all buffered input is dropped to
									// resynchronise on a later frame.
									if
										(
											payloadLen < 8
											|| payloadLen > 253
										)
									{
										Tracer.trace(4, className, "run()",
											"invalid payload length; "
											+ "flushing stream");
										serialPortInputStream.skip(
											serialPortInputStream.available());
										break;
									}
									else if (serialPortInputStream.available()
										< payloadLen)
									{
										Tracer.trace(4, className, "run()",
											"insufficient count of bytes "
											+ "available; pushing back "
											+ "partial message ("
											+ lengthBytes.length + " bytes) "
											+ "and returning");
										// The PushbackInputStream was built with room for exactly
										// these two bytes, so the next DATA_AVAILABLE re-reads the
										// same length prefix once the rest of the frame has
										// arrived.
										serialPortInputStream.unread(lengthBytes);
										break;
									}
									byte[] statusBytes = new byte[8];
									serialPortInputStream.read(
										statusBytes, 0, statusBytes.length);
									// status is replaced for every frame, so getStatus always
									// reports the most recent frame's status bytes.
									byte[] lastStatus = status;
									status = statusBytes;
									byte[] dataBytes
										= new byte[payloadLen - statusBytes.length];
									serialPortInputStream.read(
										dataBytes, 0, dataBytes.length);
									if (Tracer.getTraceLevel() >= 4)
									{
										StringBuffer sb1 = new StringBuffer(
											"status (hex): [");
										for (int i = 0; i < statusBytes.length; i++)
										{
											if (i != 0)
											{
												sb1.append(" ");
											}
											if ((statusBytes[i] & 0xF0) == 0)
											{
												sb1.append("0");
											}
											sb1.append(
												Integer.toHexString(
													statusBytes[i] & 255));
										}
										sb1.append("]");
										Tracer.trace(4, className, "run()",
											sb1.toString());
										StringBuffer sb2 = new StringBuffer(
											"data (hex)  : [");
										for (int i = 0; i < dataBytes.length; i++)
										{
											if (i != 0)
											{
												sb2.append(" ");
											}
											if ((dataBytes[i] & 0xF0) == 0)
											{
												sb2.append("0");
											}
											sb2.append(
												Integer.toHexString(
													dataBytes[i] & 255));
										}
										sb2.append("]");
										Tracer.trace(4, className, "run()",
											sb2.toString());
									}
									// Bit 0x08 of status byte 4 with exactly two data bytes marks
									// a reply to the value query sent by getMctValue.
									if
										(
											(statusBytes[4]
												& 8) != 0
											&& dataBytes.length == 2
										)
									{
										if
											(
												mctValueAvailable.is(
													false) == true
											)
										{
											// Big-endian 16-bit value; for example data 0x03 0x5A
											// gives 0x035A, which is 858. Only the first reply
											// after getMctValue clears the flag is kept.
											mctValue = ((255 & dataBytes[0]) << 8)
												| (255 & dataBytes[1]);
											mctValueAvailable.set(true);
										}
									}
									// Bit 0x01 of status byte 4 marks a device-ID frame; the
									// handshake only runs while the connection is offline.
									if
										(
											(statusBytes[4]
												& 1) != 0
											&& deviceOnline.is(false) == true
										)
									{
										if (deviceIdList == null)
										{
											deviceIdList = new ArrayList(10);
										}
										// Scan deviceIdList looking for a match.
										int numMatches = 0;
										// Counts earlier ID frames whose data bytes 2 and 3 equal
										// this frame's; the frame must carry at least four data
										// bytes.
										for
											(int i = 0; i < deviceIdList.size(); i++)
										{
											if
												(
													dataBytes[2]
														== ((byte[])deviceIdList
															.get(i))[2] &&
													dataBytes[3]
														== ((byte[])deviceIdList
															.get(i))[3]
												)
											{
												numMatches++;
											}
										}
										// Each frame with fewer than three earlier matches is
										// stored and a new ID is requested, so going online takes
										// four ID frames agreeing in bytes 2 and 3: the first sees
										// 0 matches, then 1, 2, and finally 3.
										if (numMatches < 3)
										{
											deviceIdList.add(dataBytes);
											//----------------------------------
											// Short pause before requesting
											// the device ID again.
											//----------------------------------
											milliSleep(200);
											//----------------------------------
											// Send RT printer device ID command
											// ASCII  GS   I    1
											//	hex  1D   49   01
											//----------------------------------
											Serial4610Connection.this.write(new byte[]{0x1D, 0x49, 0x01});
										}
										else
										{
											// Resetting the list lets a later handshake, after an
											// offline period, start counting from zero.
											deviceIdList = null;
											printerID = dataBytes;
											deviceOnline.set(true);
											Serial4610Event e = new Serial4610Event(Serial4610Event.ONLINE);
											// Client callbacks run on this worker thread while
											// holding clientVector, and an exception from one
											// client is swallowed so the rest are still notified.
											synchronized (clientVector)
											{
												for (Enumeration en = clientVector.elements(); en.hasMoreElements();)
												{
													Serial4610ConnectionClient client = (Serial4610ConnectionClient)en.nextElement();
													try
													{
														client.serial4610EventOccurred(e);
													}
													catch (Exception e2) {}
												}
											}
										}
									}
									// Once online, every frame goes to clients as a MESSAGE event,
									// including the ID frame that just completed the handshake.
									if (deviceOnline.isTrue())
									{
										// Carries the status and data of this frame; frames that
										// arrive while offline, other than value replies and ID
										// frames, reach no client.
										Serial4610Event e = new Serial4610Event(
											Serial4610Event.MESSAGE,
											status, dataBytes);
										synchronized (clientVector)
										{
											for (Enumeration en = clientVector.elements(); en.hasMoreElements();)
											{
												Serial4610ConnectionClient client = (Serial4610ConnectionClient)en.nextElement();
												try
												{
													client.serial4610EventOccurred(e);
												}
												catch (Exception e2) {}
											}
										}
									}
								}
							}
							catch (IOException e)
							{
								Tracer.trace(4, className, "run()", "*** ERROR: "
									+ "IOException while reading input stream.");
							}
							catch (Exception e)
							{
								Tracer.trace(4, className, "run()", "*** ERROR: "
									+ "Exception: " + e.getMessage());
							}
							break;
						}
						case SerialPortEvent.DSR:
						{
							Tracer.trace(4, className, "run()", "EventType == DSR");
							// A rising DSR while offline is treated as the printer returning; the
							// three-second pause mirrors the settle time the constructor allows
							// before configuring.
							if (serialPortEvent.getNewValue() == true)
							{
								Tracer.trace(4, className, "run()", "DSR is asserted");
								if (Serial4610Connection.this.deviceOnline.is(false)
									== true)
								{
									milliSleep(3000);
									try
									{
										// configureDevice re-enables ID transmission, which feeds
										// the handshake above and eventually brings the connection
										// online again.
										configureDevice();
									}
									catch (Exception e) {}
								}
							}
							else
							{
								Tracer.trace(4, className, "run()", "DSR is not asserted");
								// Re-reads DSR after half a second so a brief drop does not tear
								// the connection down.
								milliSleep(500);
								if (serialPort.isDSR() == true)
								{
									Tracer.trace(4, className, "run()", "DSR is asserted (transient drop)");
									break;
								}
								// Set before notifying, so a client reacting to OFFLINE already
								// sees isOnline() return false.
								Serial4610Connection.this.deviceOnline.set(false);
								synchronized (clientVector)
								{
									for (Enumeration en = clientVector.elements(); en.hasMoreElements();)
									{
										Serial4610ConnectionClient client = (Serial4610ConnectionClient)en.nextElement();
										try
										{
											client.serial4610EventOccurred(new Serial4610Event(Serial4610Event.OFFLINE));
										}
										catch (Exception e2) {}
									}
								}
							}
							break;
						}
						default:
						{
						}
					}
					Tracer.trace(4, className, "run()", "Exit");
				}
			}
		}
		/**
		 * The worker starts as soon as the manager is constructed, before the port delivers any
		 * event.
		 */
		private Runnable runnableImpl = new RunnableImpl();
		private Thread thread = new Thread(runnableImpl);

		public SerialPortEventManager()
		{
			// Daemon, so the worker alone does not keep the JVM alive.
			thread.setDaemon(true);
			thread.start();
		}

		/**
		 * Called on the serial port's notifying thread; it only enqueues, so that thread never
		 * blocks on the worker's sleeps, writes or client callbacks.
		 */
		public void serialEvent(SerialPortEvent event)
		{
			Tracer.trace(3, className, "serialEvent()", "Entry");
			serialPortEventQueue.add(event);
			Tracer.trace(3, className, "serialEvent()", "Exit");
		}
	}

	/**
	 * Static registry of open connections, one per port name, shared by every open() call.
	 */
	private static Vector connectionVector = new Vector();
	private Thread serialEventThread = null;
	private int defaultCodePage = -1;
	/**
	 * Stays -1 until setDefaultCodePage succeeds during construction.
	 */
	private int codePage = -1;
	private SerialPort serialPort = null;
	private SerialPortEventManager serialPortEventManager = null;
	private Vector clientVector = new Vector();
	private BooleanMonitor deviceOnline = new BooleanMonitor(false);
	private BooleanMonitor mctValueAvailable = new BooleanMonitor(false);
	private int mctValue = 0;
	private String portName = "COM1";
	/**
	 * Five zero bytes until the ID handshake stores the data bytes of the accepted ID frame.
	 */
	private byte[] printerID = new byte[5];
	/**
	 * Null until the worker parses the first frame.
	 */
	private byte[] status = null;

	/**
	 * Serialises port writes, close and configuration; exposed through getIOSemaphore so a client
	 * can keep several writes together.
	 */
	private Object clientThreadLock = new Object();

	private PushbackInputStream serialPortInputStream = null;

	/**
	 * Clears the flag, sends ESC 'S' with the location byte and waits up to 2000 ms for the worker
	 * to set the flag from a value reply. It must not run on the worker thread, since only that
	 * thread can deliver the reply.
	 */
	private int getMctValue(int location) throws JposException, IOException
	{
		Tracer.trace(4, className, "getMctValue()", "Entry");
		mctValueAvailable.set(false);
		write(new byte[]{27, 0x53, (byte)location});
		mctValueAvailable.waitFor(true, 2000);
		// Builds a zero-padded hex trace of location and value, adding one '0' per leading zero
		// nibble of the 16-bit value.
		Tracer.trace(4, className, "getMctValue()", 
			"0x" + (location < 16 ? "0" : "") + Integer.toHexString(location & 255)
			+ " == 0x" + ((mctValue & 0xF000) == 0 ? "0" : "") + ((mctValue & 0xFF00) == 0 ? "0" : "")
			+ ((mctValue & 0xFFF0) == 0 ? "0" : "") + Integer.toHexString(mctValue & 65535));
		Tracer.trace(4, className, "getMctValue()", "Exit");
		return mctValue;
	}
	private void setMctValue(int location, int value) throws JposException
	{
		Tracer.trace(4, className, "setMctValue()", "Entry");
		// Sends ESC 'M', the location, then the value's high and low bytes.
		write(new byte[]{27, 0x4D, (byte)location, (byte)(value >> 8), (byte)value});
		Tracer.trace(4, className, "setMctValue()", "Exit");
	}

	/**
	 * Reads the port and baud rate from the client's JposEntry, matching property names
	 * case-insensitively, with COM1 and 19200 as defaults. A malformed baud rate or any other
	 * failure while reading becomes JPOS_E_FAILURE.
	 */
	public static Serial4610Connection open(Serial4610ConnectionClient client)
		throws JposException
	{
		Tracer.trace(4, className, "open()", "Entry");
		String portName = "COM1";
		int baudRate = 19200;
		try
		{
			JposEntry jposEntry = client.getJposEntry();
			for (Enumeration en = jposEntry.getPropertyNames(); en.hasMoreElements();)
			{
				String name = (String)en.nextElement();
				if (name.equalsIgnoreCase("commComPort"))
					portName = jposEntry.getPropertyValue(name).toString();
				else if (name.equalsIgnoreCase("commBaudRate"))
					baudRate = Integer.parseInt(jposEntry.getPropertyValue(name).toString());
			}
		}
		catch (Exception e)
		{
			throw new JposException(JPOS_E_FAILURE, "JPOS_E_FAILURE: bad configuration", e);
		}
		Serial4610Connection conn = null;
		// The lookup and the construction share one lock, so two clients opening the same port at
		// once still get a single connection; a failed constructor leaves the registry unchanged.
		synchronized (connectionVector)
		{
			for (Enumeration en = connectionVector.elements(); en.hasMoreElements();)
			{
				conn = (Serial4610Connection)en.nextElement();
				// Only the port name identifies a connection; a second client with a different
				// baud rate shares the existing connection at its original rate.
				if (conn.getPortName().equals(portName))
				{
					break;
				}
				conn = null;
			}
			if (conn == null)
			{
				conn = new Serial4610Connection(portName, baudRate);
				connectionVector.addElement(conn);
			}
			conn.clientVector.addElement(client);
		}
		Tracer.trace(4, className, "open()", "Exit");
		return conn;
	}
	/**
	 * Closing a client that was never registered does nothing; removing the last client removes
	 * the connection from the registry and shuts down the port and worker.
	 */
	public void close(Serial4610ConnectionClient client)
	{
		Tracer.trace(4, className, "close()", "Entry");
		// Takes clientThreadLock before connectionVector, the same order used nowhere else in
		// reverse, so close cannot interleave with a write in progress.
		synchronized (clientThreadLock)
		{
			synchronized (connectionVector)
			{
				Tracer.trace(5, className, "close()", "D0");
				if (clientVector.contains(client) == true)
				{
					clientVector.removeElement(client);
					if (clientVector.size() == 0)
					{
						connectionVector.removeElement(this);
						try
						{
							Tracer.trace(4, className, "close()", 
								"Closing serialPort");
							serialPort.close();
							Tracer.trace(4, className, "close()", 
								"serialPort now closed");
						}
						catch (Exception e)
						{
							Tracer.trace(4, className, "close()", 
								"Exception while closing serialPort:");
							if (Tracer.getTraceLevel() >= 4)
							{
								e.printStackTrace();
							}
						}
						finally
						{
							// Interrupting the worker makes its blocked queue remove() fail, which
							// ends its loop.
							serialPortEventManager.thread.interrupt();
							serialPort = null;
							serialPortInputStream = null;
						}
					}
				}
			}
			Tracer.trace(4, className, "close()", "Exit");
		}
	}
	/**
	 * Holds clientThreadLock so bytes from clients and the worker's ID re-requests are never
	 * interleaved on the port. Returns count unchanged; any IOException becomes JPOS_E_FAILURE.
	 */
	private int write(byte[] byteArray, int count)
		throws JposException
	{
		Tracer.trace(4, className, "write()", "Entry");
		synchronized (clientThreadLock)
		{
			if (Tracer.getTraceLevel() >= 4)
			{
				StringBuffer sb = new StringBuffer("bytes (hex): [");
				for (int i = 0; i < count; i++)
				{
					if (i != 0)
					{
						sb.append(" ");
					}
					if ((byteArray[i] & 0xF0) == 0)
					{
						sb.append("0");
					}
					sb.append(Integer.toHexString(byteArray[i] & 255));
				}
				sb.append("]");
				Tracer.trace(4, className, "write()", sb.toString());
			}
			try
			{
				serialPort.getOutputStream().write(byteArray, 0, count);
			}
			catch (IOException e)
			{
				throw new JposException(JPOS_E_FAILURE,
					"JPOS_E_FAILURE: I/O Exception", e);
			}
			Tracer.trace(4, className, "write()", "Exit");
			return count;
		}
	}
	private int write(byte[] byteArray)
		throws JposException
	{
		return write(byteArray, byteArray.length);
	}
	public int write(Serial4610ConnectionClient client, byte[] byteArray)
		throws JposException
	{
		return write(client, byteArray, byteArray.length);
	}
	/**
	 * Rejects unregistered clients with JPOS_E_CLOSED, then allows one 250 ms grace period for the
	 * device to come online before failing with JPOS_E_OFFLINE.
	 */
	public int write(Serial4610ConnectionClient client,
		byte[] byteArray, int count)
		throws JposException
	{
		if (clientVector.contains(client) == false)
		{
			Tracer.trace(4, className, "write()", "Entry");
			throw new JposException(JPOS_E_CLOSED);
		}
		if (isOnline() == false)
		{
			try { Thread.sleep(250); }
			catch (InterruptedException ex) {}
			if (isOnline() == false)
			{
				throw new JposException(JPOS_E_OFFLINE);
			}
		}
		return write(byteArray, count);
	}
	public boolean isOnline(Serial4610ConnectionClient client)
		throws JposException
	{
		synchronized (clientThreadLock)
		{
			if (clientVector.contains(client) == false)
			{
				Tracer.trace(4, className, "isOnline()", "Entry");
				throw new JposException(JPOS_E_CLOSED);
			}
			return isOnline();
		}
	}
	private boolean isOnline()
	{
		Tracer.trace(4, className, "isOnline()", "Entry");
		boolean onlineValue = deviceOnline.is(true);
		Tracer.trace(4, className, "isOnline()", "Returning "
			+ (onlineValue ? "true" : "false"));
		return onlineValue;
	}
	/**
	 * Waits up to two seconds for online status, mapping a failed wait to JPOS_E_OFFLINE, and
	 * returns a copy so callers cannot alter the stored ID.
	 */
	public byte[] getPrinterID(Serial4610ConnectionClient client)
		throws JposException
	{
		if (clientVector.contains(client) == false)
		{
			throw new JposException(JPOS_E_CLOSED);
		}
		// Wait up to two seconds for the device to come online.
		try
		{
			deviceOnline.waitFor(true, 2000);
		}
		catch (JposException e)
		{
			throw new JposException(JPOS_E_OFFLINE);
		}
		byte[] copyOfID = new byte[printerID.length];
		for (int i = 0; i < copyOfID.length; i++)
		{
			copyOfID[i] = printerID[i];
		}
		return copyOfID;
	}
	/**
	 * Swallows interruption, so a sleeping caller continues after the pause rather than aborting.
	 */
	private void milliSleep(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * Private: only open() creates connections, under the registry lock.
	 */
	private Serial4610Connection(String portName, int baudRate)
		throws JposException
	{
		Tracer.trace(4, className, "Serial4610Connection(\"" + portName
			+ "\", " + Integer.toString(baudRate) + ")", "Entry");
		this.portName = portName;
		try
		{
			// Opens 8 data bits, 1 stop bit, no parity, with XON/XOFF flow control in both
			// directions.
			serialPort = SerialPortFactory.open(portName, baudRate,
				SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
				SerialPort.PARITY_NONE,
				SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT);
			// Pushback capacity 2 matches the frame length prefix that the worker may need to
			// unread.
			serialPortInputStream
				= new PushbackInputStream(serialPort.getInputStream(), 2);
		}
		catch (NoSuchPortException e)
		{
			throw new JposException(JPOS_E_OFFLINE,
				portName + ": no such port", e);
		}
		catch (PortInUseException e)
		{
			throw new JposException(JPOS_E_FAILURE,
				portName + ": port in use", e);
		}
		catch (UnsupportedCommOperationException e)
		{
			throw new JposException(JPOS_E_FAILURE,
				portName + ": unsupported comm operation", e);
		}
		catch (IOException e)
		{
			Tracer.trace(4, className, "Serial4610Connection()", 
				"*** ERROR: can't create pushback stream");
		}
		catch (Exception e)
		{
			throw new JposException(JPOS_E_FAILURE, e.getMessage(), e);
		}
		// DSR low at open means no device is attached or powered, reported as JPOS_E_OFFLINE after
		// releasing the port.
		if (serialPort.isDSR() != true)
		{
			serialPort.close();
			serialPort = null;
			throw new JposException(JPOS_E_OFFLINE);
		}
		try
		{
			// Registering the listener also creates and starts the worker thread.
			serialPort.addEventListener(serialPortEventManager = new SerialPortEventManager());
		}
		catch (TooManyListenersException e)
		{
			Tracer.trace(6, className, "Serial4610Connection()",
				"*** ERROR: Caught TooManyListenersException");
		}
		try
		{
			// ASCII  DLE  ENQ  @
			//	hex  10   05   40
			write(new byte[]{0x10, 0x05, 0x40});

			// Give some time for the printer to do things
			milliSleep(3000);

			// modify SerialPort settings
			serialPort.notifyOnDSR(true);
			// Data notification must be on before setDefaultCodePage, because getMctValue's reply
			// only reaches this object through DATA_AVAILABLE events.
			serialPort.notifyOnDataAvailable(true);
			setDefaultCodePage();
			configureDevice();
			// The worker sets online only after the ID handshake, so this waits for that outcome;
			// any failure in this block closes the port, stops the worker and reports
			// JPOS_E_OFFLINE.
			deviceOnline.waitForTrue(3000);
		}
		catch (Exception e)
		{
			serialPort.close();
			serialPortEventManager.thread.interrupt();
			serialPort = null;
			serialPortInputStream = null;
			throw new JposException(JPOS_E_OFFLINE);
		}
		Tracer.trace(4, className, "Serial4610Connection()", "Exit");
	}
	/**
	 * Releases the port if a connection is discarded without close; exceptions are ignored since
	 * there is no caller to report them to.
	 */
	protected void finalize()
	{
		try { serialPort.close(); } catch (Exception e) {}
		finally
		{
			serialPort = null;
			serialPortInputStream = null;
		}
	}

	// must only be called during construction
	private void setDefaultCodePage() throws JposException
	{
		// Reads the printer's stored code page from value location 80; any failure, including an
		// unsupported page, falls back to 858. The result becomes the default reported to clients.
		Tracer.trace(4, className, "setDefaultCodePage()", "Entry");
		try
		{
			setCodePage(getMctValue(80));
		}
		catch (Exception e)
		{
			setCodePage(858);
		}
		defaultCodePage = codePage;
		Tracer.trace(4, className, "setDefaultCodePage()", "Exit");
	}
	public int getDefaultCodePage(Serial4610ConnectionClient client)
		throws JposException
	{
		Tracer.trace(4, className, "getDefaultCodePage()", "Entry");
		if (clientVector.contains(client) == false)
		{
			throw new JposException(JPOS_E_CLOSED);
		}
		Tracer.trace(4, className, "getDefaultCodePage()", 
			"Returning " + Integer.toString(defaultCodePage));
		return defaultCodePage;
	}
	public int getCodePage(Serial4610ConnectionClient client)
		throws JposException
	{
		Tracer.trace(4, className, "getCodePage()", "Entry");
		if (clientVector.contains(client) == false)
		{
			throw new JposException(JPOS_E_CLOSED);
		}
		Tracer.trace(4, className, "getCodePage()", 
			"Returning " + Integer.toString(codePage));
		return codePage;
	}

	/**
	 * Checks registration under clientThreadLock so the code page cannot change while another
	 * client holds the I/O lock for a sequence of writes.
	 */
	public void setCodePage(Serial4610ConnectionClient client, int codePage)
		throws JposException
	{
		Tracer.trace(6, className, "setCodePage(client, codePage)", "Entry");
		synchronized (clientThreadLock)
		{
			if (clientVector.contains(client) == false)
			{
				throw new JposException(JPOS_E_CLOSED);
			}
			setCodePage(codePage);
			Tracer.trace(6, className, "setCodePage()", "Exit");
		}
	}
	private void setCodePage(int codePage)
		throws JposException
	{
		Tracer.trace(4, className, "setCodePage("
			+ Integer.toString(codePage) + ")", "Entry");
		try
		{
			// Two commands, ESC '%' n followed by ESC 't' n; the switch adjusts the two n bytes.
			byte[] ctlArray = new byte[]{0x1B, 0x25, 0x00, 0x1B, 0x74, 
				0x00};
			// Cases fall through, adding one per step: 437 sends table 0, 858 sends 1, 863 sends
			// 2, 860 sends 3, 865 sends 4.
			switch (codePage)
			{
				case 865:
					ctlArray[5] += 1;
					// fall to next case
				case 860:
					ctlArray[5] += 1;
					// fall to next case
				case 863:
					ctlArray[5] += 1;
				// fall to next case
				case 858:
					ctlArray[5] += 1;
				// fall to next case
				case 437:
					write(ctlArray);
				break;
				case 932:
				case 949:
				case 950:
				case 1381:
					// Double-byte pages send only ESC '%' 1 and leave the table selection
					// untouched.
					ctlArray[2] += 1;
					// Queries the device only off the worker thread and after the worker has
					// started, since getMctValue waits for the worker to deliver the reply. The
					// page is refused when bit 0x80 of location 16 is set or location 80 holds a
					// different page.
					if
						(
							serialEventThread != null
							&& serialEventThread != Thread.currentThread()
							&& ((getMctValue(16)
								& 0x80) != 0
							|| getMctValue(80)
								!= codePage)
						)
					{
						throw new JposException(JPOS_E_ILLEGAL,
							"JPOS_E_ILLEGAL: unsupported character set");
					}
					write(ctlArray, 3);
				break;
				default:
					throw new JposException(JPOS_E_ILLEGAL,
						"JPOS_E_ILLEGAL: unsupported character set");
			}
			// Reached only after the command was written, so an unsupported or refused page leaves
			// the current code page unchanged.
			this.codePage = codePage;
		}
		catch (IOException e)
		{
			throw new JposException(JPOS_E_FAILURE,
				"JPOS_E_FAILURE: I/O Exception", e);
		}
	}

	/**
	 * Returns a copy of the eight status bytes from the most recent frame, so it relies on at
	 * least one frame having arrived.
	 */
	public byte[] getStatus(Serial4610ConnectionClient client)
		throws JposException
	{
		Tracer.trace(4, className, "getStatus()", "Entry");
		if (clientVector.contains(client) == false)
		{
			throw new JposException(JPOS_E_CLOSED);
		}
		byte[] statusCopy = new byte[8];
		System.arraycopy(status, 0, statusCopy, 0, 8);
		Tracer.trace(4, className, "getStatus()", "Exit");
		return statusCopy;
	}

	public Object getIOSemaphore()
	{
		return clientThreadLock;
	}
	private String getPortName()
	{
		return portName;
	}
	/**
	 * Marks the device offline first, so the worker's ID handshake, which runs only while offline,
	 * starts again. It reapplies the current code page, then sends the setup batch, whose last
	 * command enables ID transmission and triggers that handshake.
	 */
	private void configureDevice()
		throws JposException
	{
		Tracer.trace(4, className, "configureDevice()", "Entry");
		synchronized (clientThreadLock)
		{
			deviceOnline.set(false);
			setCodePage(codePage);
			write(new byte[]
			{
				0x1B, 0x38, 0x01, // set TM auto cutter mode
				0x1B, 0x29, 0x50, // set 4-bit data transmission mode
				0x10, 0x05, 0x41, // set counting condition for paper cutter
				0x1B, 0x53, 0x01, // set eject condition A to 1 dot feed
				0x1B, 0x53, 0x10, // set eject condition B to 1/160 of an inch
				0x1B, 0x53, 0x50, // set eject period coefficient to 80
				0x1D, 0x49, 0x01, // enable printer device ID transmission
			});
		}
		// Use this to help determine the contexts in
		// which this method is invoked.
		if (serialEventThread == null)
		{
			Tracer.trace(4, className, "configureDevice()", "serialEventThread is null");
		}
		if (serialEventThread == Thread.currentThread())
		{
			Tracer.trace(4, className, "configureDevice()", "context is serialEventThread");
		}
		// Off the worker thread this branch only traces; it does not wait for the device to come
		// online.
		if (serialEventThread != null && serialEventThread != Thread.currentThread())
		{
			try
			{
				Tracer.trace(4, className, "configureDevice()", "waiting for online");
			}
			catch (Exception e)
			{
				Tracer.trace(4, className, "configureDevice()", "timed out");
			}
		}
		Tracer.trace(4, className, "configureDevice()", "Exit");
	}
}
