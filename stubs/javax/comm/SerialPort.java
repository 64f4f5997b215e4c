/*
 * Stand-in for the javax.comm API, which no registry serves: only the members this project calls.
 */
package javax.comm;

import java.util.TooManyListenersException;

/**
 * A serial port. The listener and the notification flags are kept here; a subclass calls
 * sendEvent when data arrives or a line changes.
 */
public abstract class SerialPort extends CommPort {

	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;
	public static final int FLOWCONTROL_NONE = 0;
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;
	public static final int FLOWCONTROL_XONXOFF_IN = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT = 8;

	private SerialPortEventListener listener = null;
	private boolean notifyDataAvailable = false;
	private boolean notifyDSR = false;

	public abstract void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException;

	public abstract void setFlowControlMode(int flowControl) throws UnsupportedCommOperationException;

	public abstract boolean isDSR();

	public synchronized void addEventListener(SerialPortEventListener lsnr) throws TooManyListenersException {
		if (listener != null)
			throw new TooManyListenersException();
		listener = lsnr;
	}

	public synchronized void removeEventListener() {
		listener = null;
	}

	public void notifyOnDataAvailable(boolean enable) {
		notifyDataAvailable = enable;
	}

	public void notifyOnDSR(boolean enable) {
		notifyDSR = enable;
	}

	/**
	 * Hands an event to the listener, if one is registered and the event type is enabled.
	 */
	protected void sendEvent(int eventType, boolean oldValue, boolean newValue) {
		SerialPortEventListener lsnr;
		synchronized (this) {
			lsnr = listener;
		}
		if (lsnr == null)
			return;
		if ((eventType == SerialPortEvent.DATA_AVAILABLE && notifyDataAvailable)
				|| (eventType == SerialPortEvent.DSR && notifyDSR))
			lsnr.serialEvent(new SerialPortEvent(this, eventType, oldValue, newValue));
	}
}
