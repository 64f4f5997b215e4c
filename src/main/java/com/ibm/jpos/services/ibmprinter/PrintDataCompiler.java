package com.ibm.jpos.services.ibmprinter;

import com.ibm.jpos.services.POSPrinterServiceState;
import com.ibm.jpos.util.ByteBuffer;
import com.ibm.jpos.util.ByteEncoder;
import com.ibm.jpos.util.Tracer;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Compiles JavaPOS print data into printer bytes. The data is text in the CharacterSet of the
 * service, lines ended by LF (or CR LF), JavaPOS escape sequences (ESC '|' ... ending with an
 * upper case letter) and device escape sequences (ESC not followed by '|', or GS).
 * <P>
 * The printer bytes come from the hooks a device's compiler overrides: getPrologueBytes at the
 * start (after getNormalBytes, so no style of the last data stays on), getNewlineBytes at each line
 * end and one hook per escape sequence. The compiler itself centres or right aligns lines
 * (ESC|cA, ESC|rA) with spaces up to the station's line chars, feeds lines (ESC|#lF), inserts the
 * logos (ESC|tL, ESC|bL) and, when the prologue asks for it, reverses the characters of each line
 * (reverseText) and the order of the lines (reverseLines) for rotated printing.
 * <P>
 * An escape sequence a hook cannot translate: validate throws the hook's JposException; compile
 * leaves it out when the hook throws PrintDataParseException. A sequence that is not a JavaPOS
 * sequence is JPOS_E_ILLEGAL for validate and left out by compile; one the device does not support
 * is JPOS_E_FAILURE for validate and left out by compile.
 */
public abstract class PrintDataCompiler implements JposConst, POSPrinterConst
{
	/**
	 * The rotations the prologue sees, the same values as the PTR_RP_* ones
	 */
	public static final int PTR_RT_RIGHT90 = PTR_RP_RIGHT90;

	public static final int PTR_RT_LEFT90 = PTR_RP_LEFT90;

	public static final int PTR_RT_ROTATE180 = PTR_RP_ROTATE180;

	private static final String className = "PrintDataCompiler";

	private static final char ESC = 0x1b;

	private static final char GS = 0x1d;

	private POSPrinterServiceState serviceState;

	private int station;

	private int rotation;

	private boolean validating;

	private boolean reversedText;

	private boolean reversedLines;

	/**
	 * The logos set by setLogo (top, bottom)
	 */
	private String topLogo = "";

	private String bottomLogo = "";

	/**
	 * The character cells of the line the printer holds unfinished from the last compile
	 */
	private int cellsBuffered = 0;

	/**
	 * While compiling: the lines ended so far, the current line, the charset of the text and
	 * whether characters are double wide now
	 */
	private Vector lines;

	private Line line;

	private String charsetName;

	private boolean doubleWide;

	/**
	 * One piece of a line: the bytes of one character (text) or of one escape sequence.
	 */
	private static class Piece
	{
		byte[] bytes;

		boolean text;

		int cells;

		Piece(byte[] bytes, boolean text, int cells)
		{
			this.bytes = bytes;
			this.text = text;
			this.cells = cells;
		}
	}

	/**
	 * One printed line: its pieces, its newline bytes (null while it is not ended) and its
	 * alignment (0 left, 1 centre, 2 right) from the piece index alignIndex on.
	 */
	private static class Line
	{
		Vector pieces = new Vector();

		byte[] newline = null;

		int cells = 0;

		int alignment = 0;

		int alignIndex = 0;

		boolean alignWide = false;
	}

	/**
	 * Constructor
	 *
	 * @param serviceState the state of the service, for the line chars and the character set
	 */
	protected PrintDataCompiler(POSPrinterServiceState serviceState) throws JposException
	{
		this.serviceState = serviceState;
	}

	/**
	 * Compiles the data for a station.
	 *
	 * @param station the station (PTR_S_*)
	 * @param data the print data
	 * @param rotation the rotation of the station (PTR_RP_*)
	 * @return the printer bytes
	 */
	public byte[] compile(int station, String data, int rotation) throws JposException
	{
		Tracer.trace(4, className, "compile(" + station + ", " + rotation + ")", "Entry");
		byte[] bytes = run(station, data, rotation, false);
		Tracer.trace(4, className, "compile()", "Exit");
		return bytes;
	}

	/**
	 * Checks that the data can be printed on the station.
	 *
	 * @exception JposException JPOS_E_ILLEGAL for a sequence that is not a JavaPOS one, the hook's
	 * error (usually JPOS_E_FAILURE) for one the device cannot print
	 */
	public void validate(int station, String data, int rotation) throws JposException
	{
		Tracer.trace(4, className, "validate(" + station + ", " + rotation + ")", "Entry");
		run(station, data, rotation, true);
		Tracer.trace(4, className, "validate()", "Exit");
	}

	private synchronized byte[] run(int station, String data, int rotation, boolean validating) throws JposException
	{
		this.station = station;
		this.rotation = rotation;
		this.validating = validating;
		reversedText = false;
		reversedLines = false;
		doubleWide = false;
		lines = new Vector();
		line = new Line();
		line.cells = cellsBuffered;

		int characterSet = serviceState.getCharacterSet();
		try
		{
			charsetName = "Cp" + ByteEncoder.getCodePage(characterSet);
			if (!java.nio.charset.Charset.isSupported(charsetName))
				throw new UnsupportedEncodingException(charsetName);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new JposException(JPOS_E_FAILURE, "Unsupported character set: " + characterSet);
		}

		ByteBuffer buf = new ByteBuffer();
		try
		{
			buf.append(getNormalBytes());
			buf.append(getPrologueBytes());
		}
		catch (PrintDataParseException e)
		{
			throw new JposException(JPOS_E_FAILURE, "Cannot start the data for station " + station);
		}

		parse(data, true);
		if (line.pieces.size() > 0)
			lines.addElement(line);

		int count = lines.size();
		for (int i = 0; i < count; i++)
		{
			Line l = (Line) lines.elementAt(reversedLines ? reverseIndex(i, count) : i);
			align(l);
			appendLine(buf, l);
		}

		if (!validating)
			cellsBuffered = (line.newline == null) ? line.cells : 0;
		lines = null;
		line = null;
		return buf.getBytes();
	}

	/**
	 * The index of the i-th line when the ended lines are printed in reverse order; a last line
	 * that is not ended stays last.
	 */
	private int reverseIndex(int i, int count)
	{
		int ended = (((Line) lines.lastElement()).newline == null) ? count - 1 : count;
		return (i < ended) ? ended - 1 - i : i;
	}

	/**
	 * Parses data into the lines.
	 *
	 * @param logos false inside a logo, whose logo sequences are left out
	 */
	private void parse(String data, boolean logos) throws JposException
	{
		int i = 0;
		int length = data.length();
		while (i < length)
		{
			char c = data.charAt(i);
			if (c == ESC && i + 1 < length && data.charAt(i + 1) == '|')
				i = parseEscapeSequence(data, i, logos);
			else if (c == ESC || c == GS)
			{
				byte[] b = null;
				try
				{
					b = getDeviceEscapeSequenceBytes(data, i);
				}
				catch (PrintDataParseException e)
				{
				}
				if (b == null || b.length == 0)
					i++;
				else
				{
					addPiece(b);
					i += b.length;
				}
			}
			else if (c == '\n')
			{
				endLine();
				i++;
			}
			else if (c == '\r')
			{
				if (i + 1 >= length || data.charAt(i + 1) != '\n')
					endLine();
				i++;
			}
			else
			{
				addText(c);
				i++;
			}
		}
	}

	/**
	 * Parses the JavaPOS escape sequence at start (see EscapeSequence) and returns the index after it.
	 */
	private int parseEscapeSequence(String data, int start, boolean logos) throws JposException
	{
		EscapeSequence sequence = new EscapeSequence(data, start);
		String name = sequence.name;
		if (name == null)
		{
			illegal(start);
			return sequence.end;
		}

		try
		{
			byte[] b;
			switch (name)
			{
				case "P":
					b = getPaperCutBytes(sequence.getNumber(100));
					break;
				case "fP":
					b = getFeedAndPaperCutBytes(sequence.getNumber(100));
					break;
				case "sP":
					b = getFeedPaperCutAndStampBytes(sequence.getNumber(100));
					break;
				case "sL":
					b = getFireStampBytes();
					break;
				case "tL":
				case "bL":
					if (logos)
						parse(name.equals("tL") ? topLogo : bottomLogo, false);
					return sequence.end;
				case "B":
					b = getPrintBitmapBytes(sequence.number, -1);
					break;
				case "lF":
					for (int n = sequence.getNumber(1); n > 0; n--)
						endLine();
					return sequence.end;
				case "N":
					b = getNormalBytes();
					doubleWide = false;
					break;
				case "bC":
					b = getBoldBytes();
					break;
				case "uC":
					b = sequence.hasNumber ? getUnderlineBytes(sequence.number) : getUnderlineBytes();
					break;
				case "rvC":
					b = getReverseVideoBytes();
					break;
				case "sC":
					b = sequence.hasNumber ? getShadingBytes(sequence.number) : getShadingBytes();
					break;
				case "C":
					b = getSizeBytes(sequence.number);
					break;
				case "lA":
				case "cA":
				case "rA":
					line.alignment = name.equals("lA") ? 0 : (name.equals("cA") ? 1 : 2);
					line.alignIndex = line.pieces.size();
					line.alignWide = doubleWide;
					return sequence.end;
				default:
					// ESC|#uF, ESC|#rF, ESC|iC, ESC|rC, ESC|#hC, ESC|#vC, ESC|#fT
					b = unsupported();
					break;
			}

			if (b == null)
				illegal(start);
			else addPiece(b);
		}
		catch (PrintDataParseException e)
		{
			Tracer.trace(4, className, "parseEscapeSequence()", "left out: " + data.substring(start + 1, sequence.end));
		}
		return sequence.end;
	}

	/**
	 * ESC|1C .. ESC|4C
	 */
	private byte[] getSizeBytes(int size) throws PrintDataParseException, JposException
	{
		doubleWide = size == 2 || size == 4;
		switch (size)
		{
			case 1:
				return getSingleWideSingleHighBytes();
			case 2:
				return getDoubleWideBytes();
			case 3:
				return getDoubleHighBytes();
		}
		return getDoubleWideDoubleHighBytes();
	}

	/**
	 * A sequence that is not a JavaPOS one: illegal when validating, left out when compiling.
	 */
	private void illegal(int index) throws JposException
	{
		if (validating)
			throw new JposException(JPOS_E_ILLEGAL, "Illegal escape sequence at index " + index);
		Tracer.trace(4, className, "illegal()", "left out the escape sequence at index " + index);
	}

	private void addPiece(byte[] bytes)
	{
		if (bytes.length > 0)
			line.pieces.addElement(new Piece(bytes, false, 0));
	}

	private void addText(char c) throws JposException
	{
		try
		{
			int cells = doubleWide ? 2 : 1;
			line.pieces.addElement(new Piece(String.valueOf(c).getBytes(charsetName), true, cells));
			line.cells += cells;
		}
		catch (UnsupportedEncodingException e)
		{
			throw new JposException(JPOS_E_FAILURE, "Unsupported encoding " + charsetName);
		}
	}

	private void endLine() throws JposException
	{
		try
		{
			line.newline = getNewlineBytes();
		}
		catch (PrintDataParseException e)
		{
			throw new JposException(JPOS_E_FAILURE, "No line end for station " + station);
		}
		lines.addElement(line);
		line = new Line();
	}

	/**
	 * Pads a centred or right aligned line with spaces up to the station's line chars.
	 */
	private void align(Line l) throws JposException
	{
		int free = getLineChars() - l.cells;
		if (l.alignment == 0 || free <= 0 || validating)
			return;
		int spaces = ((l.alignment == 1) ? free / 2 : free) / (l.alignWide ? 2 : 1);
		for (int i = 0; i < spaces; i++)
		{
			try
			{
				l.pieces.insertElementAt(new Piece(" ".getBytes(charsetName), true, 1), l.alignIndex);
			}
			catch (UnsupportedEncodingException e)
			{
				throw new JposException(JPOS_E_FAILURE, "Unsupported encoding " + charsetName);
			}
		}
	}

	private int getLineChars()
	{
		switch (station)
		{
			case PTR_S_JOURNAL:
				return serviceState.getJrnLineChars();
			case PTR_S_RECEIPT:
				return serviceState.getRecLineChars();
			case PTR_S_SLIP:
				return serviceState.getSlpLineChars();
		}
		return 0;
	}

	/**
	 * Appends a line. With reversed text, the characters go in reverse order, each run of
	 * characters after the escape sequences that precede it.
	 */
	private void appendLine(ByteBuffer buf, Line l)
	{
		Vector pieces = l.pieces;
		if (!reversedText)
		{
			for (int i = 0; i < pieces.size(); i++)
				buf.append(((Piece) pieces.elementAt(i)).bytes);
		}
		else
		{
			int end = pieces.size();
			while (end > 0)
			{
				// the run: escape sequences, then characters, ending at end
				int textStart = end;
				while (textStart > 0 && ((Piece) pieces.elementAt(textStart - 1)).text)
					textStart--;
				int start = textStart;
				while (start > 0 && !((Piece) pieces.elementAt(start - 1)).text)
					start--;
				for (int i = start; i < textStart; i++)
					buf.append(((Piece) pieces.elementAt(i)).bytes);
				for (int i = end - 1; i >= textStart; i--)
					buf.append(((Piece) pieces.elementAt(i)).bytes);
				end = start;
			}
		}
		if (l.newline != null)
			buf.append(l.newline);
	}

	/**
	 * Returns the station being compiled.
	 */
	protected int getStation()
	{
		return station;
	}

	/**
	 * Returns the rotation being compiled (PTR_RP_*).
	 */
	protected int getRotation()
	{
		return rotation;
	}

	/**
	 * Returns true inside validate, false inside compile.
	 */
	protected boolean isValidating()
	{
		return validating;
	}

	protected POSPrinterServiceState getServiceState()
	{
		return serviceState;
	}

	/**
	 * Makes the current compile print the characters of each line in reverse order.
	 */
	protected void reverseText()
	{
		reversedText = true;
	}

	/**
	 * Makes the current compile print the lines in reverse order.
	 */
	protected void reverseLines()
	{
		reversedLines = true;
	}

	/**
	 * Returns true if the last compile printed its lines in reverse order.
	 */
	public boolean hasReversedLines()
	{
		return reversedLines;
	}

	/**
	 * Sets the data ESC|tL (PTR_L_TOP) or ESC|bL (PTR_L_BOTTOM) prints.
	 */
	public synchronized void setLogo(int location, String data) throws JposException
	{
		switch (location)
		{
			case PTR_L_TOP:
				topLogo = data;
				break;
			case PTR_L_BOTTOM:
				bottomLogo = data;
				break;
			default:
				throw new JposException(JPOS_E_ILLEGAL, "Illegal logo location: " + location);
		}
	}

	/**
	 * Forgets the unfinished line the printer held; called when the printer's buffer is reset.
	 */
	public synchronized void resetCellsBuffered()
	{
		cellsBuffered = 0;
	}

	/**
	 * Returns the bytes in hexadecimal, 16 to a line, for traces; "null" for null.
	 */
	public static String getByteDump(byte[] bytes)
	{
		if (bytes == null)
			return "null";
		StringBuffer dump = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			if (i > 0)
				dump.append((i % 16 == 0) ? "\n" : " ");
			dump.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
		}
		return dump.toString();
	}

	/**
	 * The bytes that start every data: font, modes, rotation (it may call reverseText and reverseLines).
	 */
	protected abstract byte[] getPrologueBytes() throws PrintDataParseException, JposException;

	/**
	 * The bytes that end a line.
	 */
	protected abstract byte[] getNewlineBytes() throws PrintDataParseException, JposException;

	/**
	 * ESC|N: the bytes that end every style and size; also sent before the prologue.
	 */
	protected byte[] getNormalBytes() throws PrintDataParseException, JposException
	{
		return new byte[0];
	}

	/**
	 * ESC|bC
	 */
	protected byte[] getBoldBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|uC
	 */
	protected byte[] getUnderlineBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|#uC, # the thickness in dots
	 */
	protected byte[] getUnderlineBytes(int thickness) throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|rvC
	 */
	protected byte[] getReverseVideoBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|sC
	 */
	protected byte[] getShadingBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|#sC, # the percentage
	 */
	protected byte[] getShadingBytes(int percentage) throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|1C
	 */
	protected byte[] getSingleWideSingleHighBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|2C
	 */
	protected byte[] getDoubleWideBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|3C
	 */
	protected byte[] getDoubleHighBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|4C
	 */
	protected byte[] getDoubleWideDoubleHighBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|#P, # the percentage (100 if left out)
	 */
	protected byte[] getPaperCutBytes(int percentage) throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|#fP: feed to the cutter, then cut # percent (100 if left out)
	 */
	protected byte[] getFeedAndPaperCutBytes(int percentage) throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|#sP: feed, cut # percent (100 if left out) and fire the stamp
	 */
	protected byte[] getFeedPaperCutAndStampBytes(int percentage) throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|sL
	 */
	protected byte[] getFireStampBytes() throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * ESC|#B: the bitmap set with setBitmap number #; the alignment is -1 (the one set with it)
	 */
	protected byte[] getPrintBitmapBytes(int bitmapNumber, int alignment) throws PrintDataParseException, JposException
	{
		return unsupported();
	}

	/**
	 * A device escape sequence (ESC not followed by '|', or GS) at startIndex: its bytes, whose count is how many characters it takes.
	 */
	protected byte[] getDeviceEscapeSequenceBytes(String data, int startIndex) throws PrintDataParseException,
			JposException
	{
		return unsupported();
	}

	/**
	 * A sequence the device does not support: JPOS_E_FAILURE when validating, no bytes when compiling. The default of each hook.
	 */
	private byte[] unsupported() throws JposException
	{
		if (isValidating())
			throw new JposException(JPOS_E_FAILURE);
		return new byte[0];
	}
}
