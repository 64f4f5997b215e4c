/*
 * Stand-in for the javax.comm API, which no registry serves: only the members this project calls.
 * A port is either a real serial port (through jSerialComm) or a device stand-in of stubs/standin.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open communications port.
 */
public abstract class CommPort {

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void close();
}
