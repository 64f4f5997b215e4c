package com.ibm.jpos.services.ibmprinter;

/**
 * One JavaPOS escape sequence of print data: ESC '|', an optional decimal number, lower case
 * letters and an upper case letter. PrintDataCompiler and Validator read print data with it.
 */
class EscapeSequence
{
	/**
	 * The JavaPOS sequences by name (the letters and the upper case letter), each followed by
	 * whether it takes a number: '?' it may, '#' it must, '-' it may not. "C" is ESC|1C .. ESC|4C.
	 */
	private static final String[] NAMES = { "P?", "fP?", "sP?", "sL-", "tL-", "bL-", "B#", "lF?", "uF?", "rF?",
			"N-", "bC-", "uC?", "rvC-", "sC?", "iC?", "rC?", "hC?", "vC?", "C#", "lA-", "cA-", "rA-", "fT?" };

	/**
	 * The index after the sequence
	 */
	int end;

	/**
	 * The name, e.g. "fP", "rvC"; null if the sequence is not a JavaPOS one
	 */
	String name = null;

	boolean hasNumber;

	int number = 0;

	/**
	 * Reads the sequence that starts with ESC '|' at start.
	 */
	EscapeSequence(String data, int start)
	{
		end = start + 2;
		while (end < data.length() && (data.charAt(end) < 'A' || data.charAt(end) > 'Z'))
			end++;
		if (end >= data.length())
			return;
		end++;

		String body = data.substring(start + 2, end);
		int digits = 0;
		while (digits < body.length() && Character.isDigit(body.charAt(digits)))
			digits++;
		hasNumber = digits > 0;
		try
		{
			if (hasNumber)
				number = Integer.parseInt(body.substring(0, digits));
		}
		catch (NumberFormatException e)
		{
			return;
		}

		String letters = body.substring(digits);
		for (int i = 0; i < NAMES.length; i++)
		{
			String entry = NAMES[i];
			char rule = entry.charAt(entry.length() - 1);
			if (entry.substring(0, entry.length() - 1).equals(letters)
					&& (rule == '?' || hasNumber == (rule == '#'))
					&& (!letters.equals("C") || (number >= 1 && number <= 4)))
				name = letters;
		}
	}

	/**
	 * Returns the number, or defaultNumber if the sequence has none.
	 */
	int getNumber(int defaultNumber)
	{
		return hasNumber ? number : defaultNumber;
	}
}
