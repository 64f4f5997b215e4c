/*
 * Stand-in for the javax.comm API, which no registry serves: only the members this project calls.
 */
package javax.comm;

import java.util.EventListener;

/**
 * Receives the events of a serial port.
 */
public interface SerialPortEventListener extends EventListener {

	void serialEvent(SerialPortEvent event);
}
