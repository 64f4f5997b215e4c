/*
 * Stand-in for the point-of-sale subsystem's PS/2 keyboard hook (com.ibm.poss), which is not to be
 * had here. While the keyboard is hooked it reads what the user types, from the file named by the
 * system property standin.ps2keyboard.input or else from standard input, line by line. Each
 * character typed is a key whose system key code is the character's code, and the end of the line
 * is the Enter key (code 10). Each key is pressed and released; the keys in the hook's key table go
 * to the hooking listener, the others are left to the system. An empty line means the user stops
 * typing until the keyboard is hooked again.
 */
package com.ibm.poss;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class PS2Keyboard {

	private static PS2KeyboardListener listener;
	private static int[] keyTable;
	private static int hookCount;
	private static Thread reader;

	private PS2Keyboard() {
	}

	/**
	 * Sends the keys of keyTable to listener from now on.
	 * @return false if the keyboard is already hooked
	 */
	public static synchronized boolean hookKeyboard(PS2KeyboardListener listener, int[] keyTable) {
		if (PS2Keyboard.listener != null) return false;
		PS2Keyboard.listener = listener;
		PS2Keyboard.keyTable = keyTable;
		hookCount++;
		if (reader == null) {
			reader = new Thread(PS2Keyboard::readKeys, "PS2Keyboard user");
			reader.setDaemon(true);
			reader.start();
		}
		PS2Keyboard.class.notifyAll();
		return true;
	}

	/**
	 * @return false if the keyboard is not hooked
	 */
	public static synchronized boolean unhookKeyboard() {
		if (listener == null) return false;
		listener = null;
		return true;
	}

	private static void readKeys() {
		String file = System.getProperty("standin.ps2keyboard.input");
		try (BufferedReader in = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in))) {
			int hook = waitForHook(0);
			for (String line; (line = in.readLine()) != null; ) {
				if (line.length() == 0) {
					hook = waitForHook(hook);
					continue;
				}
				for (int i = 0; i < line.length(); i++) press(line.charAt(i));
				press('\n');
			}
		} catch (IOException | InterruptedException e) {
			System.err.println("[PS2Keyboard] " + e);
		}
	}

	/** Waits until the keyboard is hooked by a hook later than the given one, and returns that hook. */
	private static synchronized int waitForHook(int after) throws InterruptedException {
		while (listener == null || hookCount == after) PS2Keyboard.class.wait();
		return hookCount;
	}

	private static void press(int keyCode) throws InterruptedException {
		PS2KeyboardListener hooked = hookedListener(keyCode);
		if (hooked == null) {
			System.err.println("[PS2Keyboard] key " + keyCode + " is not in the key table: left to the system");
			return;
		}
		hooked.ps2KeyData(keyCode, true);
		synchronized (PS2Keyboard.class) {
			if (listener != hooked) return;   // unhooked while the key was down
		}
		hooked.ps2KeyData(keyCode, false);
	}

	/** Waits until the keyboard is hooked; returns the listener if keyCode is in its key table, else null. */
	private static synchronized PS2KeyboardListener hookedListener(int keyCode) throws InterruptedException {
		while (listener == null) PS2Keyboard.class.wait();
		for (int code : keyTable) {
			if (code == keyCode) return listener;
		}
		return null;
	}
}
