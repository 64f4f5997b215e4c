package com.ibm.jpos.services.poss;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import com.ibm.jpos.util.Tracer;

/**
 * Map from the system key codes of a keyboard to POS key codes, read from a key map file. Each
 * line of the file holds a system key code and the POS key code it gives, as two decimal numbers;
 * blank lines are skipped. The file is looked up as a path first, then on the class path.
 */
public class SystemPOSKeyboardMap {

	private final static String className = "SystemPOSKeyboardMap";

	private final Hashtable<Integer, Integer> posKeyCodes = new Hashtable<Integer, Integer>();

	/**
	 * @param filename	the key map file
	 * @throws IllegalArgumentException if the file cannot be read or a line is not two numbers
	 */
	public SystemPOSKeyboardMap(String filename) {
		Tracer.trace(4, className, "SystemPOSKeyboardMap(" + filename + ")", "Entry");

		try (InputStream in = open(filename)) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
			int lineNumber = 0;
			for (String line; (line = reader.readLine()) != null; ) {
				lineNumber++;
				String[] codes = line.trim().split("\\s+");
				if (codes[0].length() == 0) continue;
				try {
					if (codes.length != 2) throw new NumberFormatException();
					posKeyCodes.put(Integer.valueOf(codes[0]), Integer.valueOf(codes[1]));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(filename + ":" + lineNumber + ": not a system and a POS key code: " + line);
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Key map file " + filename + ": " + e.getMessage(), e);
		}

		Tracer.trace(4, className, "SystemPOSKeyboardMap()", "Exit");
	}

	private static InputStream open(String filename) throws IOException {
		if (new java.io.File(filename).isFile()) return new FileInputStream(filename);
		InputStream in = SystemPOSKeyboardMap.class.getClassLoader().getResourceAsStream(filename);
		if (in == null) throw new IOException("not found");
		return in;
	}

	/**
	 * @return the system key codes the map holds
	 */
	public int[] getSystemKeyCodes() {
		int[] keyCodes = new int[posKeyCodes.size()];
		int i = 0;
		for (Enumeration<Integer> e = posKeyCodes.keys(); e.hasMoreElements(); ) keyCodes[i++] = e.nextElement().intValue();
		return keyCodes;
	}

	/**
	 * @return the POS key code of systemKeyCode, or null if the map does not hold it
	 */
	public Integer getPOSKeyCode(int systemKeyCode) {
		return posKeyCodes.get(Integer.valueOf(systemKeyCode));
	}
}
