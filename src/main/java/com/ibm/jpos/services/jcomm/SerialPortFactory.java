/*
 * Opens a named serial port through the javax.comm API and applies its line parameters and flow
 * control in one call. open only adds tracing around createSerialPort. createSerialPort waits up
 * to 1000 ms for the port and rejects a port that is not a serial port. If the line settings
 * cannot be applied, it closes the port again and rethrows the error to the caller.
 */
package com.ibm.jpos.services.jcomm;

import com.ibm.jpos.util.Tracer;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

public class SerialPortFactory {

  private static final String className = "SerialPortFactory";

  public static final SerialPort open(String portName, int baudRate, int dataBits, int stopBits, int parity, int flowControlMode) throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException {

    Tracer.trace(4, className, "open()", "Entry");
    SerialPort port = createSerialPort(portName, baudRate, dataBits, stopBits, parity, flowControlMode);
    Tracer.trace(4, className, "open()", "Exit");
    return port;

  }

  private static SerialPort createSerialPort(String portName, int baudRate, int dataBits, int stopBits, int parity, int flowControlMode) throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException {

    Tracer.trace(4, className, "createSerialPort()", "Entry");
    SerialPort port = null;
    CommPort opened = null;
    try {
      try {
        // The class name is passed as the owner name; if the port is not free within 1000 ms,
        // PortInUseException goes straight to the caller.
        opened = CommPortIdentifier.getPortIdentifier(portName).open(className, 1000);
        port = (SerialPort) opened;
      } catch(ClassCastException e) {
        // The named port is not a serial port: it is closed again.
        opened.close();
        // A port of another kind is reported the same way as an unknown name, as
        // NoSuchPortException.
        throw new NoSuchPortException();
      }
      // An unsupported value here, such as an unsupported baud rate, is handled by the outer
      // catch, which closes the already opened port.
      port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
      port.setFlowControlMode(flowControlMode);
    } catch(UnsupportedCommOperationException e) {
      try {
        // The port is open at this point, so close it.
        port.close();
      } catch(Exception e1) { // Anything could be thrown from close().
        // A failure while closing is only traced and printed; the original
        // UnsupportedCommOperationException is still thrown below.
        Tracer.trace(4, className, "createSerialPort()", "Exception while closing serialPort:");
        e1.printStackTrace();
      }
      port = null;
      System.gc();
      throw e; // UnsupportedCommOperationException
    }
    Tracer.trace(4, className, "createSerialPort()", "Exit");
    return port;
  }

}
