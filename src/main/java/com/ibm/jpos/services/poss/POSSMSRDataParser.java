package com.ibm.jpos.services.poss;

import com.ibm.jpos.services.MSRParsedData;
import com.ibm.jpos.util.Tracer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a decoded track of an ISO bank card (without sentinels) into the
 * fields of an MSRParsedData:
 * <pre>
 *   track 1: format code, account number ^ name ^ expiration date (YYMM), service code (3), discretionary data
 *            name: SURNAME[ SUFFIX]/FIRSTNAME[ MIDDLE][.TITLE]
 *   track 2: account number = expiration date (YYMM), service code (3), discretionary data
 * </pre>
 * A track without its separator ('^' or '=') is not in this format and sets no
 * field. The parser reads its track from a stream; ReInit gives it the next one.
 */
public class POSSMSRDataParser {

	private static final String className = "POSSMSRDataParser";

	private InputStream input;

	public POSSMSRDataParser(InputStream input) {
		this.input = input;
	}

	public void ReInit(InputStream input) {
		this.input = input;
	}

	/**
	 * Reads the track from the stream and stores its fields in target.
	 *
	 * @param track
	 *            1 or 2.
	 * @throws IOException
	 *             If the stream cannot be read.
	 */
	public void start(int track, MSRParsedData target) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = input.read(); b >= 0; b = input.read())
			bytes.write(b);
		String data = bytes.toString("ISO-8859-1");
		Tracer.trace(4, className, "start(" + track + ")", data);

		int separator = data.indexOf(track == 1 ? '^' : '=');
		if (separator < 0)
			return;
		// Track 1 begins with its format code.
		target.setAccountNumber(data.substring(track == 1 ? 1 : 0, separator));
		String rest = data.substring(separator + 1);
		if (track == 1) {
			int nameEnd = rest.indexOf('^');
			parseName(nameEnd < 0 ? rest : rest.substring(0, nameEnd), target);
			rest = nameEnd < 0 ? "" : rest.substring(nameEnd + 1);
		}
		target.setExpirationDate(rest.substring(0, Math.min(4, rest.length())));
		target.setServiceCode(rest.substring(Math.min(4, rest.length()), Math.min(7, rest.length())));
		byte[] discretionary = rest.substring(Math.min(7, rest.length())).getBytes("ISO-8859-1");
		if (track == 1)
			target.setTrack1DiscretionaryData(discretionary);
		else
			target.setTrack2DiscretionaryData(discretionary);
	}

	/**
	 * SURNAME[ SUFFIX]/FIRSTNAME[ MIDDLE][.TITLE]: the suffix follows the last space
	 * of the surname part; the middle initial is the first letter of the middle name.
	 */
	private void parseName(String name, MSRParsedData target) {
		int slash = name.indexOf('/');
		String surname = (slash < 0 ? name : name.substring(0, slash)).trim();
		String given = slash < 0 ? "" : name.substring(slash + 1);

		int dot = given.indexOf('.');
		target.setTitle(dot < 0 ? "" : given.substring(dot + 1).trim());
		given = (dot < 0 ? given : given.substring(0, dot)).trim();

		int space = given.indexOf(' ');
		target.setFirstName(space < 0 ? given : given.substring(0, space));
		String middle = space < 0 ? "" : given.substring(space + 1).trim();
		target.setMiddleInitial(middle.length() == 0 ? "" : middle.substring(0, 1));

		space = surname.lastIndexOf(' ');
		target.setSurname(space < 0 ? surname : surname.substring(0, space));
		target.setSuffix(space < 0 ? "" : surname.substring(space + 1));
	}
}
