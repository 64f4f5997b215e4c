/*
 * Drives a 4610 printer and its cash drawer on top of a shared Serial4610Connection, passing a
 * private client with every call. open reads the drawer settings from the JPOS entry, opens the
 * connection, takes a first status snapshot and starts a QueueReader thread; close stops that
 * thread with a -1 event, clears every listener and closes the connection. The connection reports
 * events through the client, which only enqueues them. The reader takes them off one at a time
 * and, holding the device lock, turns them into listener calls, comparing each status message with
 * the previous snapshot.
 */
package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.util.Tracer;
import com.ibm.poss.Printer;

import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

/**
 * Defines the Serial4610Device class.
 * <p>
 * A Serial4610Device drives a 4610 printer and its cash drawer through a
 * shared {@link Serial4610Connection}.
 * <p>
 * Events reported by the connection are put into a queue and dispatched in
 * FIFO order by a separate thread to at most one listener of each kind.
 * Status events are only dispatched while the device is unlocked.
 */
public class Serial4610Device implements JposConst, Serial4610Const, Printer {

	/**
	 * Returns whatever object the connection uses for its I/O, so callers can synchronize several
	 * operations on the shared printer; fails with JPOS_E_CLOSED before open or after close.
	 */
	public synchronized java.lang.Object getIOSemaphore()  throws JposException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "getIOSemaphore()", "Entry");
		if(serial4610Connection == null)
			throw new JposException(JPOS_E_CLOSED);
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "getIOSemaphore()", "Exit");
		return(serial4610Connection.getIOSemaphore());
	}

	/**
	 * Sends the fixed CHASE_CMD through the connection; its completion arrives later as a
	 * chase-complete call when the reader sees bit 0x08 of status byte 4.
	 */
	public synchronized void chase() throws JposException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "chase()", "Entry");
		try {
			serial4610Connection.write(client,  CHASE_CMD);
		} catch (NullPointerException e) {
			if(serial4610Connection == null)
				throw new JposException(JPOS_E_CLOSED);
			e.printStackTrace();
			throw new JposException(JPOS_E_FAILURE, "JPOS_E_FAILURE: Internal Error", e);
		}
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "chase()", "Exit");
	}

	/**
	 * While locked, the reader drops each status message without updating status or oldStatus, so
	 * the first message after unlock is compared against the snapshot taken before the lock.
	 */
	public synchronized void lock() throws JposException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "lock()", "Entry");
		if(serial4610Connection == null)
			throw new JposException(JPOS_E_CLOSED);
		unlocked = false;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "lock()", "Exit");
	}

	/**
	 * Needs both an open device and an online printer; an offline printer raises JPOS_E_OFFLINE
	 * and leaves the device locked.
	 */
	public synchronized void unlock() throws JposException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "unlock()", "Entry");
		if(serial4610Connection == null)
			throw new JposException(JPOS_E_CLOSED);
		if( ! serial4610Connection.isOnline(client))
			throw new JposException(JPOS_E_OFFLINE);
		unlocked = true;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "unlock()", "Exit");
	}

	/**
	 * Any exception, including the NullPointerException of a closed device, is reported as offline
	 * rather than thrown.
	 */
	public synchronized boolean isOnline() {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "isOnline()", "Entry");
		boolean retVal = false;
		try { retVal = serial4610Connection.isOnline(client); }
		catch (Exception e) { retVal = false; }
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "isOnline()",
		new StringBuffer("Exit: ").append(retVal ? "true" : "false").toString());
		return(retVal);
	}

	/**
	 * The code page methods check the open state and then pass through to the connection with this
	 * device's client.
	 */
	public synchronized int getDefaultCodePage() throws JposException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "getDefaultCodePage()", "Entry");
		if(serial4610Connection == null)
			throw new JposException(JPOS_E_CLOSED);
		int defaultCodePage = serial4610Connection.getDefaultCodePage(client);
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "getDefaultCodePage()",
		new StringBuffer("Exit, returning ")
		.append(Integer.toString(defaultCodePage)).toString());
		return(defaultCodePage);
	}

	public synchronized int getCodePage() throws  JposException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "getCodePage()", "Entry");
		if(serial4610Connection == null)
			throw new JposException(JPOS_E_CLOSED);
		int codePage = serial4610Connection.getCodePage(client);
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "getCodePage()",
		new StringBuffer("Exit, returning ")
		.append(Integer.toString(codePage)).toString());
		return(codePage);
	}

	public synchronized void setCodePage(int codePage) throws JposException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device",
		new StringBuffer("setCodePage(").append(Integer.toString(codePage)).append(")").toString(), "Entry");
		if(serial4610Connection == null)
			throw new JposException(JPOS_E_CLOSED);
		serial4610Connection.setCodePage( client, codePage);
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "setCodePage()", "Exit");
	}

	/**
	 * Returns the connection's array directly, without tracing.
	 */
	public synchronized byte[] getPrinterID() throws  JposException {
		if(serial4610Connection == null)
			throw new JposException(JPOS_E_CLOSED);
		return( serial4610Connection.getPrinterID(client));
	}

	/**
	 * Asks the connection, unlike isTillOpen, which reads the snapshot kept by the reader thread.
	 */
	public synchronized byte[] getStatus() throws  JposException {
		if(serial4610Connection == null)
			throw new JposException(JPOS_E_CLOSED);
		return( serial4610Connection.getStatus(client));
	}
	
	public synchronized void close() throws JposException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "close()", "Entry");
		// Closing a device that is not open does nothing.
		if(serial4610Connection != null) {
			// Waiting events are discarded first, so the -1 written next is the only entry and the
			// reader stops without dispatching stale events.
			queue.clear();
			queue.write(new Serial4610Event(-1 /* stops the queue reader */));
			// Listeners are cleared so a later open starts with none registered, and unlocked is
			// reset so a reopened device starts locked.
			serial4610PrnChaseCompleteListener = null;
			serial4610PrnDataAvailListener = null;
			serial4610PrnPrinterErrorListener = null;
			serial4610PrnStatusChangeListener = null;
			serial4610SysDeviceOfflineListener = null;
			serial4610SysDeviceOnlineListener = null;
			serial4610TillClosedListener = null;
			serial4610TillOpenedListener = null;
			unlocked = false;
			serial4610Connection.close(client);
			// The reader checks this field under the device lock after every read, so once it is
			// null the reader exits even if it picks up some other event before the -1.
			serial4610Connection = null;
		}
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "close()", "Exit");
	}

	public synchronized void open(JposEntry jposEntry) throws JposException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "open()", "Entry");
		// A second open while already open is ignored and keeps the first entry and settings.
		if(serial4610Connection == null) {
			this.jposEntry = jposEntry;
			// Property names are matched without regard to case, so "COMMDRAWERNUMBER" is read
			// like "commDrawerNumber".
			Enumeration enumeration = jposEntry.getPropertyNames();
			while(enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				// Only the value "true", in any case, reverses the drawer signals; any other
				// value, or no such key, keeps false.
				if(key.equalsIgnoreCase("commSignalsReversed"))
					drawerOpenSignalsReversed =
					jposEntry.getPropertyValue(key).toString().equalsIgnoreCase("true");
				if(key.equalsIgnoreCase("commDrawerNumber")) {
					// A non-integer value throws NumberFormatException from parseInt. 1 or 2
					// selects one of two fixed open commands; any other number aborts open with
					// JPOS_E_OFFLINE before the connection is opened, so the device stays closed.
					drawerNumber = Integer.parseInt(jposEntry.getPropertyValue(key).toString());
					switch(drawerNumber) {
					case 1: openTillCommand = new byte[] {27, 112, 0, 50, 50}; break;
					case 2: openTillCommand = new byte[] {27, 112, 1, 50, 50}; break;
					default:throw new JposException(JPOS_E_OFFLINE);
					}
				}
			}
			// A new queue drops events enqueued since the last close, so the new reader only sees
			// events of this connection, and a reader still to read its -1 keeps it.
			queue = new Queue();
			// The client given here is the path by which every later event reaches the queue.
			serial4610Connection = Serial4610Connection.open(client);
			// Both snapshots start equal, so the first status message is compared against the
			// state at open.
			oldStatus = status = serial4610Connection.getStatus(client);
			// The reader is started after the new queue exists, because QueueReader keeps the
			// queue it sees when constructed.
			new QueueReader(this).start();
		}
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "open()", "Exit");
	}
	
    /**
     * Unsynchronized shorthand for writing the whole buffer; a null buffer throws
     * NullPointerException from buffer.length before the open state is checked.
     */
    public int write(byte[] buffer) throws JposException {
    	return( write( buffer, buffer.length));
    }
    
	/**
	 * Returns whatever count the connection reports for the write.
	 */
	public synchronized int write(byte[] buffer, int length) throws JposException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "write()", "Entry");
		if(serial4610Connection == null)
			throw new JposException(JPOS_E_CLOSED);
		int ret = serial4610Connection.write(client,  buffer, length);
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "write()", "Exit");
		return(ret);
	}
	
    /**
     * Unbounded FIFO guarded by its own monitor, separate from the device lock, so the client can
     * enqueue while the reader holds the device.
     */
    private class Queue {

		private Vector items = new Vector();
		
		public synchronized Object read() {
            // The loop rechecks after every wakeup and swallows interrupts, so read returns only
            // with an item.
            for(; items.isEmpty();) {
                try {
                    wait();
                } catch(InterruptedException e) {}
            }
            Object object = items.elementAt(0);
            // Taking index 0 and appending at the end gives first-in, first-out order.
            items.removeElementAt(0);
            return object;
		}
		
		public synchronized void write(Object object) {
            items.addElement(object);
            // notify wakes one waiter, which is enough because each queue is read by the one
            // QueueReader started with it.
            notify();
		}

		public final synchronized void clear() {
			items.removeAllElements();
		}

		public final int size() {
			return(items.size());
		}
    }

    /**
     * Thread bound to one device and one queue; it ends on a -1 event or when it finds the device
     * closed.
     */
    private static class QueueReader extends Thread {

    	private static final String className = "Serial4610Device.QueueReader";

    	private final Serial4610Device device;
    	private final Queue queue;
    	private QueueReader(Serial4610Device device) {
    		this.device = device;
    		// After a reopen replaces device.queue, this reader keeps draining the old queue until
    		// it reads its -1.
    		this.queue = device.queue;
    	}
    	
		public void run() {
			Tracer.trace(TRACELEVEL_PRODUCTION, className, "run()", "Entry");
			Serial4610Event event = null;
			for(;;) {
	    		// Waiting happens outside the device lock, so an idle reader does not block the
	    		// synchronized device methods.
	    		event = (Serial4610Event) queue.read();	// wait for an event
		    	// Dispatching under the device lock serializes listener calls with open, close,
		    	// lock and the add and remove methods, so a listener cannot be removed while it is
		    	// being called.
		    	synchronized(device) {
		    		if(device.serial4610Connection == null)
		    			break;	// device already closed
		    		switch(event.getEventType()) {
		    		// The -1 written by close ends the thread.
		    		case -1: return;
					case Serial4610Event.OFFLINE:
						// With no listener registered the call throws NullPointerException and the
						// empty catch drops the event; exceptions thrown by a listener are dropped
						// the same way.
						try { device.serial4610SysDeviceOfflineListener.serial4610SysDeviceOffline(); }
						catch (Exception e) { }
						break;
					case Serial4610Event.ONLINE:
						try { device.serial4610SysDeviceOnlineListener.serial4610SysDeviceOnline(); }
						catch (Exception e) { }
						break;
					case Serial4610Event.MESSAGE:	// printer status

						if( ! device.unlocked)
							break;	// device locked

						// The snapshots shift only for messages that reach this point, so
						// oldStatus is always the last message handled while unlocked, or the
						// status read at open.
						device.oldStatus = device.status;
						device.status = event.getStatus();
						
						// Fires on every message with bit 0x08 of byte 4 set, not only when that
						// bit changes.
						if((device.status[4] & 0x08) != 0)
							try { device.serial4610PrnChaseCompleteListener.serial4610PrnChaseCompleteOccurred(); }
							catch (Exception e) { }

						// Any non-empty data is passed along with the new status.
						if(event.getData().length != 0)
							try { device.serial4610PrnDataAvailListener.serial4610PrnDataAvailOccurred(device.status, event.getData()); }
							catch (Exception e) { }

						// Bit 0x80 of byte 0, any of bits 0x7F of byte 2 or bit 0x80 of byte 6
						// makes the message an error, and then the status-change test below is
						// skipped for it.
						if(((device.status[0] & 0x80) | ((device.status[2] & 0x7F)) | ((device.status[6] & 0x80)) ) != 0) {
							// the first error bit set determines the error code
							int prnErrorCode = 0;
							// Bits are tested in a fixed order and the first one set picks the
							// code: with byte 0 = 0x00 and byte 2 = 0x21, bit 0x20 is tested
							// before 0x01 and gives 0x0400. Bit 0x10 of byte 2 passes the test
							// above but matches no branch, so byte 2 = 0x10 alone reports code 0.
							if( (device.status[0] & 0x80) != 0)
									prnErrorCode = -32768;
								else 
								if((device.status[2] & 0x40) != 0)
									prnErrorCode = 0x4000;
								else
								if ((device.status[2] & 0x20) != 0)
									prnErrorCode = 0x0400;
								else
								if ((device.status[2] & 0x08) != 0)
									prnErrorCode = 0x0200;
								else
								if ((device.status[2] & 0x04) != 0)
									prnErrorCode = 0x0010;
								else
								if ((device.status[2] & 0x02) != 0)
									prnErrorCode = 0x0002;
								else
								if ((device.status[2] & 0x01) != 0)
									prnErrorCode = 0x0400;
								else
								if ((device.status[6] & 0x80) != 0)
									prnErrorCode = 0x2000;

							// Only messages with no error bit reach the status-change test that
							// follows; it fires when a masked bit differs from oldStatus, ignoring
							// bit 0x80 of bytes 0 and 2, bit 0x04 of byte 4, bits 0x88 of byte 5
							// and all of bytes 3 and 6. So byte 4 going from 0x00 to 0x04 fires
							// nothing, while 0x00 to 0x01 fires.
							try { device.serial4610PrnPrinterErrorListener.serial4610PrnPrinterErrorOccurred(device.status, prnErrorCode); }
							catch (Exception e) { }
						}
						else
							if(((((device.status[0] ^ device.oldStatus[0]) & 0x7F) |
							(device.status[1] ^ device.oldStatus[1]) |
							((device.status[2] ^ device.oldStatus[2]) & 0x7F) |
							((device.status[4] ^ device.oldStatus[4]) & 0xFB) |
							((device.status[5] ^ device.oldStatus[5]) & 0x77) |
							device.status[7] ^ device.oldStatus[7])) != 0)
							try { device.serial4610PrnStatusChangeListener.serial4610PrnStatusChangeOccurred(device.status); }
							catch (Exception e) { }

						// Till calls follow only a change of bit 0x08 of byte 6, whether or not an
						// error was reported for the same message.
						if(((device.status[6] ^ device.oldStatus[6]) & 0x08) != 0)
							try {
								// With reversed signals a cleared bit means open: the bit going
								// from 0x08 to 0x00 reports opened when reversed and closed
								// otherwise, the same rule isTillOpen uses.
								if(device.drawerOpenSignalsReversed ? (device.status[6] & 0x08) == 0 : (device.status[6] & 0x08) != 0 )
									device.serial4610TillOpenedListener.serial4610TillOpenedOccurred();
								else
									device.serial4610TillClosedListener.serial4610TillClosedOccurred();
							}
							catch (Exception e) { }
				
						break;
					// Other event types are read and ignored.
					default:
						break;
			    	}
		    	}
			}
		}
    }
    
	/**
	 * The one client this device gives the connection; its callback only enqueues, so the
	 * connection's thread does not wait on the device lock, and it writes to whichever queue is
	 * current.
	 */
	private Serial4610ConnectionClient client = new Serial4610ConnectionClient() {

		public void serial4610EventOccurred(Serial4610Event event) {
			Serial4610Device.this.queue.write(event);
		}

		public JposEntry getJposEntry() {
			return(Serial4610Device.this.jposEntry);
		}
	};
	
	/**
	 * Drawer 1 by default, matching the default openTillCommand.
	 */
	private int drawerNumber = 1;
	private byte[] openTillCommand = {27, 112, 0, 50, 50};
	/**
	 * Set at open and advanced by the reader; bytes 0 through 7 of these arrays are read when a
	 * message is dispatched.
	 */
	private byte[] oldStatus = null;
	private byte[] status = null;
	/**
	 * Gates status messages only; offline and online events are dispatched while locked too.
	 */
	private boolean unlocked = false;
	private boolean drawerOpenSignalsReversed = false;

	private JposEntry jposEntry = null;
	/**
	 * The client callback reads this field without the device lock, so volatile makes the queue
	 * assigned in open visible to it.
	 */
	private volatile Queue queue = new Queue();
	/**
	 * Null means closed; most operations test it first and fail with JPOS_E_CLOSED.
	 */
	private Serial4610Connection serial4610Connection = null;
    
	/**
	 * One listener per kind: add throws TooManyListenersException while one is set, remove clears
	 * whatever is registered, and close clears all eight.
	 */
	private Serial4610PrnChaseCompleteListener serial4610PrnChaseCompleteListener = null;
	private Serial4610PrnDataAvailListener serial4610PrnDataAvailListener = null;
	private Serial4610PrnPrinterErrorListener serial4610PrnPrinterErrorListener = null;
	private Serial4610PrnStatusChangeListener serial4610PrnStatusChangeListener = null;
    private Serial4610SysDeviceOfflineListener serial4610SysDeviceOfflineListener = null;
    private Serial4610SysDeviceOnlineListener serial4610SysDeviceOnlineListener = null;
    private Serial4610TillClosedListener serial4610TillClosedListener = null;
    private Serial4610TillOpenedListener serial4610TillOpenedListener = null;

	/**
	 * Goes through write, so a closed device fails with JPOS_E_CLOSED; the command depends on
	 * commDrawerNumber read at the last open.
	 */
	public final void openTill() throws JposException {
		write(openTillCommand);
	}

	/**
	 * Reads the snapshot held in status rather than asking the printer, and takes no lock.
	 */
	public final boolean isTillOpen() {
		return(drawerOpenSignalsReversed
				? (status[6] & 0x08) == 0
				: (status[6] & 0x08) != 0);
	}
	
    public synchronized void addSerial4610PrnChaseCompleteListener(Serial4610PrnChaseCompleteListener serial4610SerialPrnChaseCompleteListener) throws TooManyListenersException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610PrnChaseCompleteListener()", "Entry");
		if(this.serial4610PrnChaseCompleteListener != null)
			throw new TooManyListenersException();
		this.serial4610PrnChaseCompleteListener = serial4610SerialPrnChaseCompleteListener;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610PrnChaseCompleteListener()", "Exit");
    }

    public synchronized void removeSerial4610PrnChaseCompleteListener() {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610PrnChaseCompleteListener()", "Entry");
		this.serial4610PrnChaseCompleteListener = null;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610PrnChaseCompleteListener()", "Exit");
    }

    public synchronized void addSerial4610PrnDataAvailListener(Serial4610PrnDataAvailListener serial4610SerialPrnDataAvailListener) throws TooManyListenersException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610PrnPrnDataAvailListener()", "Entry");
		if(this.serial4610PrnDataAvailListener != null)
			throw new TooManyListenersException();
		this.serial4610PrnDataAvailListener = serial4610SerialPrnDataAvailListener;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610PrnPrnDataAvailListener()", "Exit");
    }

    public synchronized void removeSerial4610PrnDataAvailListener() {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610PrnPrnDataAvailListener()", "Entry");
		this.serial4610PrnDataAvailListener = null;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610PrnPrnDataAvailListener()", "Exit");
    }

    public synchronized void addSerial4610PrnPrinterErrorListener(Serial4610PrnPrinterErrorListener serial4610SerialPrnPrinterErrorListener) throws TooManyListenersException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610PrnPrinterErrorListener()", "Entry");
		if(this.serial4610PrnPrinterErrorListener != null)
			throw new TooManyListenersException();
		this.serial4610PrnPrinterErrorListener = serial4610SerialPrnPrinterErrorListener;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610PrnPrinterErrorListener()", "Exit");
    }

    public synchronized void removeSerial4610PrnPrinterErrorListener() {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610PrnPrinterErrorListener()", "Entry");
		this.serial4610PrnPrinterErrorListener = null;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610PrnPrinterErrorListener()", "Exit");
    }

    public synchronized void addSerial4610PrnStatusChangeListener(Serial4610PrnStatusChangeListener serial4610SerialPrnStatusChangeListener) throws TooManyListenersException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610PrnStatusChangeListener()", "Entry");
		if(this.serial4610PrnStatusChangeListener != null)
			throw new TooManyListenersException();
		this.serial4610PrnStatusChangeListener = serial4610SerialPrnStatusChangeListener;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610PrnStatusChangeListener()", "Exit");
    }

    public synchronized void removeSerial4610PrnStatusChangeListener() {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610PrnStatusChangeListener()", "Entry");
		this.serial4610PrnStatusChangeListener = null;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610PrnStatusChangeListener()", "Exit");
    }

    public synchronized void addSerial4610SysDeviceOfflineListener(Serial4610SysDeviceOfflineListener serial4610DeviceOfflineListener) throws TooManyListenersException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610SysDeviceOfflineListener()", "Entry");
		if(this.serial4610SysDeviceOfflineListener != null)
			throw new TooManyListenersException();
		this.serial4610SysDeviceOfflineListener = serial4610DeviceOfflineListener;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610SysDeviceOfflineListener()", "Exit");
    }

    public synchronized void removeSerial4610SysDeviceOfflineListener() {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610SysDeviceOfflineListener()", "Entry");
		this.serial4610SysDeviceOfflineListener = null;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610SysDeviceOfflineListener()", "Exit");
    }

    public synchronized void addSerial4610SysDeviceOnlineListener(Serial4610SysDeviceOnlineListener serial4610DeviceOnlineListener) throws TooManyListenersException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610SysDeviceOnlineListener()", "Entry");
		if(this.serial4610SysDeviceOnlineListener != null)
			throw new TooManyListenersException();
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610SysDeviceOnlineListener()", "Exit");
		// The listener is stored after the exit trace, with the same effect as the other add
		// methods.
		this.serial4610SysDeviceOnlineListener = serial4610DeviceOnlineListener;
    }

    public synchronized void removeSerial4610SysDeviceOnlineListener() {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610SysDeviceOnlineListener()", "Entry");
		this.serial4610SysDeviceOnlineListener = null;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610SysDeviceOnlineListener()", "Exit");
    }

    public synchronized void addSerial4610TillClosedListener(Serial4610TillClosedListener serial4610TillClosedListener) throws TooManyListenersException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610TillClosedListener()", "Entry");
		if(this.serial4610TillClosedListener != null)
			throw new TooManyListenersException();
		this.serial4610TillClosedListener = serial4610TillClosedListener;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610TillClosedListener()", "Exit");
    }

    public synchronized void removeSerial4610TillClosedListener() {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610TillClosedListener()", "Entry");
		this.serial4610TillClosedListener = null;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610TillClosedListener()", "Exit");
    }

    public synchronized void addSerial4610TillOpenedListener(Serial4610TillOpenedListener serial4610TillOpenedListener) throws TooManyListenersException {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610TillOpenedListener()", "Entry");
		if(this.serial4610TillOpenedListener != null)
			throw new TooManyListenersException();
		this.serial4610TillOpenedListener = serial4610TillOpenedListener;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "addSerial4610TillOpenedListener()", "Exit");
    }

    public synchronized void removeSerial4610TillOpenedListener() {
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610TillOpenedListener()", "Entry");
		this.serial4610TillOpenedListener = null;
		Tracer.trace(TRACELEVEL_PRODUCTION, "Serial4610Device", "removeSerial4610TillOpenedListener()", "Exit");
    }
    
	private static final String className = "Serial4610Device";
	/**
	 * Sent unchanged by chase(); completion is reported from status byte 4 by the reader.
	 */
	private static final byte CHASE_CMD[] = new byte[] { 0x1B, 0x53, 0x5F, 0x10, 0x05, 0x34 };
}
