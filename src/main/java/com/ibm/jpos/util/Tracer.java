package com.ibm.jpos.util;

/**
 * Writes trace lines to System.err. A line is written when its level is at most the trace level,
 * read from the system property com.ibm.jpos.trace (default 0, nothing traced).
 * Levels: 1 errors, 3 events, 4 production (Entry/Exit), 5 debug, 6 unit test.
 * Thread-safe; never throws.
 */
public class Tracer {

	/** Name of the system property that holds the trace level. */
	public static final String TRACE_LEVEL_PROPERTY = "com.ibm.jpos.trace";

	private static final Object lock = new Object();

	private Tracer() {
	}

	/**
	 * Returns the current trace level (0 when the property is absent or not a number).
	 */
	public static int getTraceLevel() {
		try {
			return Integer.getInteger(TRACE_LEVEL_PROPERTY, 0).intValue();
		} catch (Throwable t) {
			return 0;
		}
	}

	/**
	 * Writes "thread className.method: message" when level is at most the trace level.
	 */
	public static void trace(int level, String className, String method, String message) {
		try {
			if (level > getTraceLevel())
				return;
			String line = "[" + level + "] " + Thread.currentThread().getName() + " " + className + "." + method
					+ ": " + message;
			synchronized (lock) {
				System.err.println(line);
			}
		} catch (Throwable t) {
			// tracing never disturbs the caller
		}
	}
}
