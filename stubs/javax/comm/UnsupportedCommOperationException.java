/*
 * Stand-in for the javax.comm API, which no registry serves: only the members this project calls.
 */
package javax.comm;

/**
 * The port does not support the requested setting.
 */
public class UnsupportedCommOperationException extends Exception {

	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
