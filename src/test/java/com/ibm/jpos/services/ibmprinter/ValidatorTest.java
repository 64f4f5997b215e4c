/*
 * Drives Validator over print data on the receipt station, with a printer state taken from
 * PrintDataCompilerTest, and checks both modes of validateData. Its callbacks are a dynamic proxy
 * that writes each call into the output buffer, so one string shows both the text passed through
 * and the callbacks reached. With checking on, a bad sequence raises a JposException; with it off,
 * the sequence is dropped.
 */
package com.ibm.jpos.services.ibmprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;

import org.junit.Test;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * The escape sequences of print data and the callbacks they reach; checking and printing modes.
 */
public class ValidatorTest implements JposConst, POSPrinterConst {

	/**
	 * Sequences are built with the same escape prefix that the compiler tests use.
	 */
	static final String E = PrintDataCompilerTest.E;

	/** Each callback appends its name and arguments; doShading cannot print. */
	Validator validator() throws Exception {
		ValidateImplementor implementor = (ValidateImplementor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ValidateImplementor.class }, (proxy, m, args) -> {
					if (m.getName().equals("doShading"))
						throw new JposException(JPOS_E_FAILURE);
					StringBuffer out = null;
					// A callback named doX is written as <X followed by each argument that is not
					// the buffer, so doBold with no other arguments gives <Bold>.
					String text = "<" + m.getName().substring(2);
					for (Object arg : args)
						if (arg instanceof StringBuffer)
							out = (StringBuffer) arg;
						else text += " " + arg;
					out.append(text + ">");
					return null;
				});
		return new Validator(PrintDataCompilerTest.state(), implementor);
	}

	String translate(Validator v, String data, boolean check) throws JposException {
		// The buffer starts with "=" so the results show that the translation is appended after
		// what the buffer already holds.
		StringBuffer out = new StringBuffer("=");
		v.validateData(PTR_S_RECEIPT, data, out, check);
		return out.toString();
	}

	@Test
	public void sequencesReachTheirCallbacks() throws Exception {
		Validator v = validator();
		assertEquals("=a<Bold>b<Normal 2>\u001b!c<SizeDoubleHighDoubleWide><AlignCenter>\n<Papercut 100>"
				+ "<FeedAndPapercut 50>\n\n<PrintBitmap 1 7><FeedReverse 1 true><ScaleVertically 3 true>"
				+ "<AlternateColor true 0 -1><PrintTopLogo>",
				translate(v, "a" + E + "bCb" + E + "N\u001b!c" + E + "4C" + E + "cA\n" + E + "P" + E + "50fP" + E
						+ "2lF" + E + "7B" + E + "rF" + E + "3vC" + E + "rC" + E + "tL", true));
	}

	@Test
	public void checkingFailsWherePrintingLeavesOut() throws Exception {
		Validator v = validator();
		String[] bad = { E + "zzQ", E + "bC" + E + "12", E + "5C", E + "iC", E + "sC" };
		int[] codes = { JPOS_E_ILLEGAL, JPOS_E_ILLEGAL, JPOS_E_ILLEGAL, JPOS_E_FAILURE, JPOS_E_FAILURE };
		for (int i = 0; i < bad.length; i++) {
			try {
				translate(v, bad[i], true);
				fail(bad[i]);
			} catch (JposException e) {
				assertEquals(bad[i], codes[i], e.getErrorCode());
			}
		}
		// With checking off, a passes, the unknown zzQ and the iC and sC sequences vanish, b
		// passes, bC becomes <Bold> and the unfinished 12 sequence is dropped.
		assertEquals("=ab<Bold>", translate(v, "a" + E + "zzQ" + E + "iC" + E + "sCb" + E + "bC" + E + "12", false));
		try {
			// The station is still checked when checking is off: the journal is refused.
			v.validateData(PTR_S_JOURNAL, "x", new StringBuffer(), false);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
		}
	}
}
