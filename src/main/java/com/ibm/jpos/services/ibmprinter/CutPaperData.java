package com.ibm.jpos.services.ibmprinter;

import jpos.POSPrinterConst;

/**
 * A cutPaper request for the receipt. The callback always cuts fully, so the percentage is not kept.
 */
public class CutPaperData extends PrintQueueData
{
	public CutPaperData(int percentage, boolean asyncMode)
	{
		super(POSPrinterConst.PTR_S_RECEIPT, asyncMode);
	}
}
