package com.ibm.jpos.services.ibmprinter;

/**
 * One request waiting in the PrintQueueManager. The callback that processes it records here the
 * JavaPOS ErrorLevel (PTR_EL_RECOVERABLE or PTR_EL_FATAL) of a failure, which the queue reports in
 * the ErrorEvent.
 */
public interface PrintQueueElement
{
	/**
	 * Sets the ErrorLevel to report if processing this element fails.
	 */
	void setErrorLevel(int errorLevel);

	/**
	 * Returns the ErrorLevel to report if processing this element fails.
	 */
	int getErrorLevel();
}
