package com.ibm.jpos.util;

/**
 * The one logger of the services. No member of it is used beyond getInstance.
 */
public class Logger {

	private static final Logger instance = new Logger();

	private Logger() {
	}

	/**
	 * Returns the single instance.
	 */
	public static Logger getInstance() {
		return instance;
	}
}
