/*
 * Stand-in for the javax.comm API, which no registry serves: a real serial port of this machine,
 * driven through jSerialComm (com.fazecast:jSerialComm).
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * A serial port of this machine. Data and DSR changes reported by jSerialComm are handed on
 * through sendEvent; the DSR event carries the line's level read after the change.
 */
class JSerialCommPort extends SerialPort {

	private final com.fazecast.jSerialComm.SerialPort port;
	private boolean dsr;

	private JSerialCommPort(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	/**
	 * Throws NoSuchPortException when name is not a serial port of this machine.
	 */
	static void check(String name) throws NoSuchPortException {
		try {
			com.fazecast.jSerialComm.SerialPort.getCommPort(name);
		} catch (SerialPortInvalidPortException e) {
			throw new NoSuchPortException(name + ": " + e.getMessage());
		}
	}

	/**
	 * Opens the named port for the owner. The port is opened at once; timeout is not used.
	 */
	static CommPort open(String name, String owner, int timeout) throws PortInUseException {
		com.fazecast.jSerialComm.SerialPort port;
		try {
			port = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
		} catch (SerialPortInvalidPortException e) {
			throw new PortInUseException(name + ": " + e.getMessage());
		}
		if (!port.openPort())
			throw new PortInUseException(name + ": cannot be opened for " + owner);
		// reads return what is available, waiting up to 100 ms for the first byte
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
		final JSerialCommPort result = new JSerialCommPort(port);
		result.dsr = port.getDSR();
		port.addDataListener(new SerialPortDataListener() {
			public int getListeningEvents() {
				return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE
						| com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DSR;
			}

			public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event) {
				result.handle(event.getEventType());
			}
		});
		return result;
	}

	private void handle(int eventType) {
		if ((eventType & com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DSR) != 0) {
			boolean old = dsr;
			dsr = port.getDSR();
			sendEvent(SerialPortEvent.DSR, old, dsr);
		}
		if ((eventType & com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE) != 0)
			sendEvent(SerialPortEvent.DATA_AVAILABLE, false, true);
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		// javax.comm's STOPBITS_1 and PARITY_NONE have the same values in jSerialComm
		if (!port.setComPortParameters(baudRate, dataBits, stopBits, parity))
			throw new UnsupportedCommOperationException("parameters " + baudRate + "," + dataBits + ","
					+ stopBits + "," + parity);
	}

	public void setFlowControlMode(int flowControl) throws UnsupportedCommOperationException {
		int mode = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED;
		if ((flowControl & (FLOWCONTROL_RTSCTS_IN | FLOWCONTROL_RTSCTS_OUT)) != 0)
			mode |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED
					| com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED;
		if ((flowControl & FLOWCONTROL_XONXOFF_IN) != 0)
			mode |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED;
		if ((flowControl & FLOWCONTROL_XONXOFF_OUT) != 0)
			mode |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED;
		if (!port.setFlowControl(mode))
			throw new UnsupportedCommOperationException("flow control " + flowControl);
	}

	public boolean isDSR() {
		return port.getDSR();
	}

	public InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return port.getOutputStream();
	}

	public void close() {
		port.removeDataListener();
		port.closePort();
	}
}
