/*
 * Declares one method for each kind of printer request the queue holds; each receives that
 * request's data object, such as its station or rotation, and carries the request out on the
 * device.
 */
package com.ibm.jpos.services.ibmprinter;

import jpos.JposException;

/**
 * The device side of the PrintQueueManager: it processes each queued request. A method returns
 * when the request is done and throws the JposException of a failure.
 */
public interface PrintQueueManagerCallback
{
	void processBeginInsertion(BeginInsertionData data) throws JposException;

	void processBeginRemoval(BeginRemovalData data) throws JposException;

	void processCutPaper(CutPaperData data) throws JposException;

	void processEndInsertion(EndInsertionData data) throws JposException;

	void processEndRemoval(EndRemovalData data) throws JposException;

	void processPrintBarCode(PrintBarCodeData data) throws JposException;

	void processPrintBitmap(PrintBitmapData data) throws JposException;

	void processPrintNormal(PrintNormalData data) throws JposException;

	/**
	 * Unlike the other methods, this takes a PrintNormalDataVector instead of a single data
	 * object.
	 */
	void processPrintNormalDataVector(PrintNormalDataVector vector) throws JposException;

	void processPrintImmediate(PrintImmediateData data) throws JposException;

	/**
	 * The data's getStations returns the two-station code it was given, not a single PTR_S_*
	 * station.
	 */
	void processPrintTwoNormal(PrintTwoNormalData data) throws JposException;

	/**
	 * RotatePrintData carries the station and the requested rotation, which getRotation returns.
	 */
	void processRotatePrint(RotatePrintData data) throws JposException;

	void processSetBitmap(SetBitmapData data) throws JposException;

	void processSetLogo(SetLogoData data) throws JposException;

	void processTransactionPrint(TransactionPrintData data) throws JposException;

	void processValidateData(ValidateDataData data) throws JposException;

	void processDirectIO(DirectIOData data) throws JposException;

	void processSetCharacterSet(SetCharacterSetData data) throws JposException;
}
