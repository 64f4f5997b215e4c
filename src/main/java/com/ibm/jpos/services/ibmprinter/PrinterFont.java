package com.ibm.jpos.services.ibmprinter;

/**
 * One font a station can print with.
 */
public class PrinterFont
{
	/** The station (PTR_S_*) */
	public int station;

	/** Characters per line */
	public int lineChars;

	/** Width of a full line in dots */
	public int lineDots;

	/** The font variant the device's compiler selects */
	public int fontType;

	/** The slip width variant (0 = normal) */
	public int diWidth;

	/** The natural line spacing in dots */
	public int lineSpacing;

	public PrinterFont(int station, int lineChars, int lineDots, int fontType, int diWidth, int lineSpacing)
	{
		this.station = station;
		this.lineChars = lineChars;
		this.lineDots = lineDots;
		this.fontType = fontType;
		this.diWidth = diWidth;
		this.lineSpacing = lineSpacing;
	}
}
