/*
 * Stand-in for the javax.comm API, which no registry serves: only the members this project calls.
 */
package javax.comm;

/**
 * The named port does not exist.
 */
public class NoSuchPortException extends Exception {

	public NoSuchPortException() {
		super();
	}

	public NoSuchPortException(String message) {
		super(message);
	}
}
