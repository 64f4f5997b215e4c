/*
 * Stand-in for the javax.comm API, which no registry serves: only the members this project calls.
 */
package javax.comm;

/**
 * The port is owned by another application.
 */
public class PortInUseException extends Exception {

	public PortInUseException(String message) {
		super(message);
	}
}
