package com.ibm.jpos.services.ibmprinter;

import com.ibm.jpos.services.POSPrinterServiceState;
import com.ibm.jpos.util.Tracer;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Checks print data for a station and translates it for the device. Text, line ends and device
 * escape sequences stay as they are; each JavaPOS escape sequence (ESC '|' ..., read as
 * PrintDataCompiler reads it) is replaced by what the ValidateImplementor's callback for it
 * appends, and ESC|#lF by # line ends.
 * <P>
 * With differentStationCharsPrinted true (validateData), data the station would print differently
 * from what it says fails: a sequence that is not a JavaPOS one with JPOS_E_ILLEGAL, one the device
 * cannot print with the callback's JposException (ESC|#uF, ESC|iC and ESC|#fT with
 * JPOS_E_FAILURE). With false (printing), such a sequence is left out. A station that is not
 * present is JPOS_E_ILLEGAL either way.
 */
public class Validator implements JposConst, POSPrinterConst
{
	private static final String className = "Validator";

	private POSPrinterServiceState serviceState;

	private ValidateImplementor implementor;

	public Validator(POSPrinterServiceState serviceState, ValidateImplementor implementor)
	{
		this.serviceState = serviceState;
		this.implementor = implementor;
	}

	/**
	 * Appends the translated data to buffer.
	 *
	 * @param station PTR_S_JOURNAL, PTR_S_RECEIPT or PTR_S_SLIP
	 */
	public void validateData(int station, String data, StringBuffer buffer, boolean differentStationCharsPrinted)
			throws JposException
	{
		Tracer.trace(4, className, "validateData(" + station + ", " + differentStationCharsPrinted + ")", "Entry");
		if (!(station == PTR_S_JOURNAL && serviceState.getCapJrnPresent())
				&& !(station == PTR_S_RECEIPT && serviceState.getCapRecPresent())
				&& !(station == PTR_S_SLIP && serviceState.getCapSlpPresent()))
			throw new JposException(JPOS_E_ILLEGAL, "Illegal station: " + station);

		int i = 0;
		while (i < data.length())
		{
			if (data.charAt(i) != 0x1b || i + 1 >= data.length() || data.charAt(i + 1) != '|')
			{
				buffer.append(data.charAt(i++));
				continue;
			}

			EscapeSequence sequence = new EscapeSequence(data, i);
			StringBuffer translated = new StringBuffer();
			try
			{
				if (sequence.name == null)
					throw new JposException(JPOS_E_ILLEGAL, "Illegal escape sequence at index " + i);
				translate(sequence, station, translated);
				buffer.append(translated);
			}
			catch (JposException e)
			{
				if (differentStationCharsPrinted)
					throw e;
				Tracer.trace(4, className, "validateData()", "left out: " + data.substring(i + 1, sequence.end));
			}
			i = sequence.end;
		}
		Tracer.trace(4, className, "validateData()", "Exit");
	}

	private void translate(EscapeSequence sequence, int station, StringBuffer out) throws JposException
	{
		switch (sequence.name)
		{
			case "P":
				implementor.doPapercut(sequence.getNumber(100), out);
				break;
			case "fP":
				implementor.doFeedAndPapercut(sequence.getNumber(100), out);
				break;
			case "sP":
				implementor.doFeedPapercutAndStamp(sequence.getNumber(100), out);
				break;
			case "sL":
				implementor.doFireStamp(out);
				break;
			case "tL":
				implementor.doPrintTopLogo(out);
				break;
			case "bL":
				implementor.doPrintBottomLogo(out);
				break;
			case "B":
				implementor.doPrintBitmap(station == PTR_S_RECEIPT ? 1 : (station == PTR_S_JOURNAL ? 2 : 4),
						sequence.number, out);
				break;
			case "lF":
				for (int n = sequence.getNumber(1); n > 0; n--)
					out.append('\n');
				break;
			case "rF":
				implementor.doFeedReverse(sequence.getNumber(1), out, true);
				break;
			case "N":
				implementor.doNormal(out, station);
				break;
			case "bC":
				implementor.doBold(out);
				break;
			case "uC":
				implementor.doUnderline(out);
				break;
			case "rvC":
				implementor.doReverseVideo(out);
				break;
			case "sC":
				implementor.doShading(sequence.getNumber(-1), out);
				break;
			case "rC":
				implementor.doAlternateColor(out, true, 0, sequence.getNumber(-1));
				break;
			case "hC":
				implementor.doScaleHorizontally(sequence.getNumber(1), out, false);
				break;
			case "vC":
				implementor.doScaleVertically(sequence.getNumber(1), out, true);
				break;
			case "C":
				if (sequence.number == 1)
					implementor.doSizeNormal(out);
				else if (sequence.number == 2)
					implementor.doSizeDoubleWide(out);
				else if (sequence.number == 3)
					implementor.doSizeDoubleHigh(out);
				else implementor.doSizeDoubleHighDoubleWide(out);
				break;
			case "lA":
				implementor.doAlignLeft(out);
				break;
			case "cA":
				implementor.doAlignCenter(out);
				break;
			case "rA":
				implementor.doAlignRight(out);
				break;
			default:
				// ESC|#uF, ESC|iC, ESC|#fT
				throw new JposException(JPOS_E_FAILURE, "Not supported: ESC|" + sequence.name);
		}
	}
}
