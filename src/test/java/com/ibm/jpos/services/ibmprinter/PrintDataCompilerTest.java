/*
 * Checks PrintDataCompiler through Marks, a subclass whose hooks return bracketed markers, so the
 * compiled bytes read as a trace of which hook each escape sequence reached. A
 * POSPrinterServiceState is built by reflection with code page 858 and 10 receipt characters a
 * line. The same state is used by the two queue tests as well. The tests cover plain sequences,
 * alignment padding, line feeds, a top logo, rotated output that reverses text and lines, and
 * validate, which refuses bad sequences that compile simply drops.
 */
package com.ibm.jpos.services.ibmprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ibm.jpos.services.POSPrinterServiceState;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * The escape sequences of the print data and the hooks they reach.
 */
public class PrintDataCompilerTest implements POSPrinterConst {

	/**
	 * Every escape sequence in the print data starts with ESC followed by |.
	 */
	static final String E = "\u001b|";

	/** Each hook answers with its name in brackets. */
	static class Marks extends PrintDataCompiler {
		/**
		 * When set, the prologue hook turns on text and line reversal for the compile in progress.
		 */
		boolean rotated;
		Marks(POSPrinterServiceState state) throws JposException { super(state); }
		static byte[] m(String s) { return s.getBytes(); }
		protected byte[] getPrologueBytes() {
			if (rotated) { reverseText(); reverseLines(); }
			return m("<" + getStation() + ">");
		}
		protected byte[] getNewlineBytes() { return m("/"); }
		protected byte[] getNormalBytes() { return m("[N]"); }
		protected byte[] getBoldBytes() { return m("[b]"); }
		protected byte[] getUnderlineBytes(int t) { return m("[u" + t + "]"); }
		protected byte[] getDoubleWideDoubleHighBytes() { return m("[4]"); }
		protected byte[] getFeedAndPaperCutBytes(int p) { return m("[fP" + p + "]"); }
		protected byte[] getPrintBitmapBytes(int n, int a) { return m("[B" + n + "]"); }
		/**
		 * Returns no bytes while validating so validate accepts shading; while compiling it
		 * throws, and the compiler leaves the sequence out.
		 */
		protected byte[] getShadingBytes() throws PrintDataParseException {
			if (isValidating()) return m("");
			throw new PrintDataParseException();
		}
		/**
		 * Copies the three characters from start with ESC shown as E, so ESC ! x comes out as E!x.
		 */
		protected byte[] getDeviceEscapeSequenceBytes(String data, int start) {
			return data.substring(start, start + 3).replace('\u001b', 'E').getBytes();
		}
	}

	/**
	 * The constructor is called by reflection with setAccessible; PrintQueueManagerTest and
	 * PrinterCommunicationsManagerTest reuse this state.
	 */
	static POSPrinterServiceState state() throws Exception {
		java.lang.reflect.Constructor c = POSPrinterServiceState.class.getDeclaredConstructor();
		c.setAccessible(true);
		POSPrinterServiceState s = (POSPrinterServiceState) c.newInstance();
		s.setCharacterSet(858);
		// Ten characters a line is the width the alignment padding below is measured against.
		s.setRecLineChars(10);
		return s;
	}

	static String compile(Marks c, String data) throws JposException {
		// Compiles for the receipt in normal rotation and returns the markers as a string.
		return new String(c.compile(PTR_S_RECEIPT, data, PTR_RP_NORMAL));
	}

	@Test
	public void sequencesReachTheirHooks() throws Exception {
		Marks c = new Marks(state());
		// Text between sequences passes through unchanged: fP alone gives [fP100], 50fP gives
		// [fP50], the newline gives /, and the device sequence E!x stays in place.
		assertEquals("[N]<2>a[b]b[u2]c[4][N]d[fP100][B7]/E!x[fP50]",
				compile(c, "a" + E + "bCb" + E + "2uCc" + E + "4C" + E + "Nd" + E + "fP" + E + "7B\n\u001b!x" + E + "50fP"));
		// the hook's PrintDataParseException leaves the sequence out of the compiled data
		assertEquals("[N]<2>ab", compile(c, "a" + E + "sCb"));
		// The compiler's own left-90 constant equals the JavaPOS one.
		assertEquals(PrintDataCompiler.PTR_RT_LEFT90, PTR_RP_LEFT90);
	}

	@Test
	public void alignmentFeedsAndLogos() throws Exception {
		Marks c = new Marks(state());
		// Centering ab on 10 characters pads (10 - 2) / 2 = 4 spaces, right-aligning double-wide
		// ab (4 cells) pads 10 - 4 = 6, and 2lF gives two newlines.
		assertEquals("[N]<2>    ab/      [4]ab//", compile(c, E + "cAab\n" + E + "rA" + E + "4Cab" + E + "2lF"));
		c.setLogo(PTR_L_TOP, "T" + E + "bC\n");
		// tL inserts the logo compiled, [b] and / included. In the next compile, right alignment
		// still counts the 1 cell of x, so ab gets 10 - 1 - 2 = 7 spaces.
		assertEquals("[N]<2>T[b]/x", compile(c, E + "tLx"));
		// the unfinished line above (1 cell) is still in the printer
		assertEquals("[N]<2>       ab/", compile(c, E + "rAab\n"));
	}

	@Test
	public void rotationReversesTextAndLines() throws Exception {
		Marks c = new Marks(state());
		c.rotated = true;
		// Completed lines come out in reverse order, each reversed with its sequences kept before
		// the text they preceded: [N]d[b]ef becomes [b]fe[N]d and abc becomes cba. The unfinished
		// x stays at the end.
		assertEquals("[N]<2>[b]fe[N]d/cba/x", compile(c, "abc\n" + E + "Nd" + E + "bCef\nx"));
		// hasReversedLines reflects the most recent compile, so an unrotated compile clears it.
		assertTrue(c.hasReversedLines());
		c.rotated = false;
		compile(c, "a\n");
		assertFalse(c.hasReversedLines());
	}

	@Test
	public void validationRefusesBadSequences() throws Exception {
		Marks c = new Marks(state());
		// Bold and shading pass validation; the shading hook returns empty bytes while validating.
		c.validate(PTR_S_RECEIPT, "a" + E + "bC" + E + "sC\n", PTR_RP_NORMAL);
		// An unknown sequence and a sequence left incomplete give JPOS_E_ILLEGAL, and iC gives
		// JPOS_E_FAILURE.
		String[] bad = { E + "zzQ", E + "bC" + E + "12", E + "iC" };
		int[] codes = { JposConst.JPOS_E_ILLEGAL, JposConst.JPOS_E_ILLEGAL, JposConst.JPOS_E_FAILURE };
		for (int i = 0; i < bad.length; i++) {
			try {
				c.validate(PTR_S_RECEIPT, bad[i], PTR_RP_NORMAL);
				fail(bad[i]);
			} catch (JposException e) {
				assertEquals(codes[i], e.getErrorCode());
			}
		}
		// compiling leaves them out
		assertEquals("[N]<2>ab", compile(c, "a" + E + "zzQ" + E + "iCb"));
	}
}
