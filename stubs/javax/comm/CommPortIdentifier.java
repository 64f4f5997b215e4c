/*
 * Stand-in for the javax.comm API, which no registry serves: only the members this project calls.
 * A port name that starts with STANDIN opens the device stand-in standin.StandInNNNN of stubs/
 * (NNNN: the four characters after STANDIN, e.g. STANDIN4610 or STANDIN4610SST); any other name
 * opens that serial port of this machine through jSerialComm.
 */
package javax.comm;

import java.lang.reflect.InvocationTargetException;

/**
 * Finds a port by its name and opens it.
 */
public class CommPortIdentifier {

	private static final String STANDIN_PREFIX = "STANDIN";

	private String name;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
		if (name == null || name.length() == 0)
			throw new NoSuchPortException("no port name");
		if (!name.toUpperCase().startsWith(STANDIN_PREFIX))
			JSerialCommPort.check(name);
		return new CommPortIdentifier(name);
	}

	public String getName() {
		return name;
	}

	/**
	 * Opens the port. A stand-in is created by its class; a real port is opened through jSerialComm.
	 */
	public CommPort open(String owner, int timeout) throws PortInUseException {
		if (name.toUpperCase().startsWith(STANDIN_PREFIX) && name.length() >= STANDIN_PREFIX.length() + 4) {
			String cls = "standin.StandIn" + name.substring(STANDIN_PREFIX.length(), STANDIN_PREFIX.length() + 4);
			try {
				return (CommPort) Class.forName(cls).getConstructor(String.class).newInstance(name);
			} catch (InvocationTargetException e) {
				throw new PortInUseException(name + ": " + e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new PortInUseException(name + ": no stand-in " + cls);
			}
		}
		return JSerialCommPort.open(name, owner, timeout);
	}
}
