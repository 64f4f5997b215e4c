/*
 * Stand-in for a printer device of the point-of-sale subsystem (com.ibm.poss), which is not to be
 * had here. It records every ioctl and every byte it is sent (kept in getRecord() and echoed on
 * System.err), keeps the options set with ioctl 305 and answers ioctl 302 from them, is acquired
 * from ioctl 301 until ioctl 304 (isAcquired), and does what
 * the user puts in the file named by the system property standin.poss.printer.input, one line each
 * (blank lines and lines starting with # are skipped):
 *   option NAME VALUE      the device's option NAME starts as VALUE (read back with ioctl 302)
 *   reply HH HH ...        the bytes (hex) the device answers to the next read
 *   fail IOCTL CODE        the next ioctl IOCTL fails with a PosException of error code CODE
 *   wait MS                the user waits MS milliseconds before the next callback line
 *   dataAvail STATUS ID    the device calls posmPrnDataAvail(STATUS, ID)
 *   fiscalStatus STATUS    the device calls posmPrnFiscalStatus(STATUS)
 *   fiscalError CAUSE CODE the device calls posmPrnFiscalError(CAUSE, CODE)
 * The wait and callback lines run in order on their own thread once the device is first enabled
 * (ioctl 306).
 */
package com.ibm.poss;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class PrinterDevice implements Printer {

	private final Vector<String> record = new Vector<String>();
	private final Hashtable<String, Object> options = new Hashtable<String, Object>();
	private final Vector<byte[]> replies = new Vector<byte[]>();
	private final Vector<int[]> failures = new Vector<int[]>();
	private final Vector<String[]> actions = new Vector<String[]>();
	private Thread actionThread;
	private boolean acquired;

	private PosmPrnDataAvailListener dataAvailListener;
	private PosmPrnFiscalErrorListener fiscalErrorListener;
	private PosmPrnFiscalStatusListener fiscalStatusListener;

	public PrinterDevice() {
		String file = System.getProperty("standin.poss.printer.input");
		if (file == null) return;
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] w = line.trim().split("\\s+");
				if (w[0].length() == 0 || w[0].startsWith("#")) continue;
				if (w[0].equals("option")) {
					options.put(w[1], Integer.valueOf(w[2]));
				} else if (w[0].equals("reply")) {
					byte[] b = new byte[w.length - 1];
					for (int i = 1; i < w.length; i++) b[i - 1] = (byte) Integer.parseInt(w[i], 16);
					replies.add(b);
				} else if (w[0].equals("fail")) {
					failures.add(new int[] { Integer.parseInt(w[1]), Integer.parseInt(w[2]) });
				} else if (w[0].matches("wait|dataAvail|fiscalStatus|fiscalError")) {
					actions.add(w);
				} else {
					throw new IllegalArgumentException("standin.poss.printer.input: " + line);
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("standin.poss.printer.input: " + e.getMessage());
		}
	}

	/** What the device was sent, one line per ioctl or write. */
	public Vector<String> getRecord() {
		return record;
	}

	private void record(String line) {
		record.add(line);
		System.err.println("[poss printer] " + line);
	}

	public void ioctl(int code) throws PosException {
		ioctl(code, new PosArg[0]);
	}

	public synchronized void ioctl(int code, PosArg[] args) throws PosException {
		StringBuilder line = new StringBuilder("ioctl " + code);
		for (PosArg arg : args) line.append(' ').append(arg);
		record(line.toString());
		for (int[] failure : failures) {
			if (failure[0] == code) {
				failures.remove(failure);
				throw new PosException(failure[1], "ioctl " + code + " failed with error " + failure[1]);
			}
		}
		if (code == 305) {
			for (PosArg arg : args) options.put(arg.getName(), arg.getValue());
		} else if (code == 302) {
			for (PosArg arg : args) {
				Object value = options.get(arg.getName());
				arg.setValue(value != null ? value : Integer.valueOf(0));
			}
		} else if (code == 301 || code == 304) {
			acquired = code == 301;
		} else if (code == 306 && actionThread == null) {
			actionThread = new Thread(this::runActions, "poss printer user");
			actionThread.setDaemon(true);
			actionThread.start();
		}
	}

	/** Whether the device is acquired: from ioctl 301 until ioctl 304. */
	public synchronized boolean isAcquired() {
		return acquired;
	}

	public synchronized void write(byte[] data) throws PosException {
		record("write " + hex(data, data.length));
	}

	/**
	 * Copies the next reply the user gave into data.
	 * @return the number of bytes copied; 0 when the user gave no more replies
	 */
	public synchronized int read(byte[] data) throws PosException {
		int n = 0;
		if (!replies.isEmpty()) {
			byte[] reply = replies.remove(0);
			n = Math.min(reply.length, data.length);
			System.arraycopy(reply, 0, data, 0, n);
		}
		record("read " + hex(data, n));
		return n;
	}

	public void setPosmPrnDataAvailListener(PosmPrnDataAvailListener listener) {
		dataAvailListener = listener;
	}

	public void setPosmPrnFiscalErrorListener(PosmPrnFiscalErrorListener listener) {
		fiscalErrorListener = listener;
	}

	public void setPosmPrnFiscalStatusListener(PosmPrnFiscalStatusListener listener) {
		fiscalStatusListener = listener;
	}

	private void runActions() {
		for (String[] w : actions) {
			if (w[0].equals("wait")) {
				try {
					Thread.sleep(Long.parseLong(w[1]));
				} catch (InterruptedException e) {
					return;
				}
			} else if (w[0].equals("dataAvail") && dataAvailListener != null) {
				dataAvailListener.posmPrnDataAvail(Short.parseShort(w[1]), Short.parseShort(w[2]));
			} else if (w[0].equals("fiscalStatus") && fiscalStatusListener != null) {
				fiscalStatusListener.posmPrnFiscalStatus(Integer.parseInt(w[1]));
			} else if (w[0].equals("fiscalError") && fiscalErrorListener != null) {
				fiscalErrorListener.posmPrnFiscalError(Short.parseShort(w[1]), Integer.parseInt(w[2]));
			}
		}
	}

	private static String hex(byte[] data, int length) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < length; i++) s.append(String.format("%02X ", data[i] & 0xFF));
		return s.toString().trim();
	}
}
