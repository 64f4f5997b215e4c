package com.ibm.jpos.services.ibmprinter;

import com.ibm.jpos.services.POSPrinterServiceState;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Compiles JavaPOS print data (text with ESC| escape sequences) into printer bytes.
 */
public abstract class PrintDataCompiler implements JposConst, POSPrinterConst
{
	public static final int PTR_RT_RIGHT90 = PTR_RP_RIGHT90;

	public static final int PTR_RT_LEFT90 = PTR_RP_LEFT90;

	public static final int PTR_RT_ROTATE180 = PTR_RP_ROTATE180;

	private POSPrinterServiceState serviceState;

	private int station;

	private int rotation;

	private boolean validating;

	private boolean reversedLines;

	protected PrintDataCompiler(POSPrinterServiceState serviceState) throws JposException
	{
		this.serviceState = serviceState;
	}

	public byte[] compile(int station, String data, int rotation) throws JposException
	{
		throw new JposException(JPOS_E_FAILURE);
	}

	public void validate(int station, String data, int rotation) throws JposException
	{
		throw new JposException(JPOS_E_FAILURE);
	}

	protected int getStation()
	{
		return station;
	}

	protected int getRotation()
	{
		return rotation;
	}

	protected boolean isValidating()
	{
		return validating;
	}

	protected POSPrinterServiceState getServiceState()
	{
		return serviceState;
	}

	protected void reverseText()
	{
	}

	protected void reverseLines()
	{
	}

	public boolean hasReversedLines()
	{
		return reversedLines;
	}

	public void setLogo(int location, String data) throws JposException
	{
	}

	public void resetCellsBuffered()
	{
	}

	public static String getByteDump(byte[] bytes)
	{
		return "";
	}

	protected abstract byte[] getPrologueBytes() throws PrintDataParseException, JposException;

	protected abstract byte[] getNewlineBytes() throws PrintDataParseException, JposException;

	protected byte[] getNormalBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getBoldBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getUnderlineBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getUnderlineBytes(int thickness) throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getReverseVideoBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getShadingBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getShadingBytes(int percentage) throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getSingleWideSingleHighBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getDoubleWideBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getDoubleHighBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getDoubleWideDoubleHighBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getPaperCutBytes(int percentage) throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getFeedAndPaperCutBytes(int percentage) throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getFeedPaperCutAndStampBytes(int percentage) throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getFireStampBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getPrintBitmapBytes(int bitmapNumber, int alignment) throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	protected byte[] getDeviceEscapeSequenceBytes(String data, int startIndex) throws PrintDataParseException,
			JposException
	{
		return unsupported();
	}

	private byte[] unsupported() throws JposException
	{
		if (isValidating())
			throw new JposException(JPOS_E_FAILURE);
		return new byte[0];
	}
}
