package com.ibm.jpos.services.ibmprinter;

import jpos.JposException;

/**
 * The device side of a Validator: one callback per JavaPOS escape sequence, which appends the
 * device's bytes (as characters) to the buffer, or throws JposException (JPOS_E_FAILURE) if the
 * device cannot print the sequence. # below is the number of the sequence.
 */
public interface ValidateImplementor
{
	/** ESC|N */
	void doNormal(StringBuffer buffer, int jposStation) throws JposException;

	/** ESC|bC */
	void doBold(StringBuffer buffer) throws JposException;

	/** ESC|uC, ESC|#uC */
	void doUnderline(StringBuffer buffer) throws JposException;

	/** ESC|rvC */
	void doReverseVideo(StringBuffer buffer) throws JposException;

	/** ESC|sC, ESC|#sC: value #, -1 if left out */
	void doShading(int value, StringBuffer buffer) throws JposException;

	/** ESC|rC, ESC|#rC: foreground true, background 0, color #, -1 if left out */
	void doAlternateColor(StringBuffer buffer, boolean foreground, int background, int color) throws JposException;

	/** ESC|1C */
	void doSizeNormal(StringBuffer buffer) throws JposException;

	/** ESC|2C */
	void doSizeDoubleWide(StringBuffer buffer) throws JposException;

	/** ESC|3C */
	void doSizeDoubleHigh(StringBuffer buffer) throws JposException;

	/** ESC|4C */
	void doSizeDoubleHighDoubleWide(StringBuffer buffer) throws JposException;

	/** ESC|#hC: value # (1 if left out), vertical false */
	void doScaleHorizontally(int value, StringBuffer buffer, boolean vertical) throws JposException;

	/** ESC|#vC: value # (1 if left out), vertical true */
	void doScaleVertically(int value, StringBuffer buffer, boolean vertical) throws JposException;

	/** ESC|lA */
	void doAlignLeft(StringBuffer buffer) throws JposException;

	/** ESC|cA */
	void doAlignCenter(StringBuffer buffer) throws JposException;

	/** ESC|rA */
	void doAlignRight(StringBuffer buffer) throws JposException;

	/** ESC|#P: lines is # (the percentage, 100 if left out) */
	void doPapercut(int lines, StringBuffer buffer) throws JposException;

	/** ESC|#fP: lines is # (the percentage, 100 if left out) */
	void doFeedAndPapercut(int lines, StringBuffer buffer) throws JposException;

	/** ESC|#sP: lines is # (the percentage, 100 if left out) */
	void doFeedPapercutAndStamp(int lines, StringBuffer buffer) throws JposException;

	/** ESC|sL */
	void doFireStamp(StringBuffer buffer) throws JposException;

	/** ESC|#rF: value # (1 if left out), enabled true */
	void doFeedReverse(int value, StringBuffer buffer, boolean enabled) throws JposException;

	/** ESC|#B: the bitmap set with setBitmap number #, on the station as the subsystem numbers it (1 receipt, 2 journal, 4 slip) */
	void doPrintBitmap(int possStation, int bitmapNumber, StringBuffer buffer) throws JposException;

	/** ESC|tL */
	void doPrintTopLogo(StringBuffer buffer) throws JposException;

	/** ESC|bL */
	void doPrintBottomLogo(StringBuffer buffer) throws JposException;
}
