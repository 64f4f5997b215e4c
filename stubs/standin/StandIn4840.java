/*
 * Stand-in for the IBM 4840's RS-232 magnetic stripe reader, which is not to be had here. It is the
 * serial port that javax.comm.CommPortIdentifier opens for a port name STANDIN4840...; it sends, for
 * each card the user swipes, what the reader sends: one block per track, then the end byte (the
 * layout is com.ibm.jpos.services.jcomm.Rs232MsrDataHdr). The reader reads nothing from the host.
 *
 * The user swipes cards through system properties (PORT is the port name, e.g. STANDIN4840):
 *   standin.PORT.cards     cards separated by '~', swiped one after another, each after the interval
 *   standin.PORT.interval  ms before each of these cards (default 1000)
 *   standin.PORT.input     a file; each line appended to it while the port is open is a card swiped
 * A card is its tracks 1, 2 and 3 separated by '|', as printed characters, e.g.
 *   B4111111111111111^DOE/JOHN A.MR^25121010000|4111111111111111=2512101|
 * An empty track is not on the card, a track "*" cannot be read (a track error), and start and end
 * sentinels (%, ;, ?) are dropped as the reader drops them.
 */
package standin;

import com.ibm.jpos.services.jcomm.Rs232MsrDataHdr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;

/**
 * A 4840 magnetic stripe reader on a serial port.
 */
public class StandIn4840 extends SerialPort implements Runnable {

	private final String portName;

	/** What the reader sent and the host has not read yet. */
	private byte[] sent = new byte[0];
	private int readPos = 0;

	private volatile boolean closed = false;
	private final Thread swiper;

	/** The input file and the end of what was in it, or swiped from it. */
	private final File input;
	private long inputPos;

	private final InputStream inputStream = new InputStream() {
		public int read() {
			synchronized (StandIn4840.this) {
				return readPos < sent.length ? sent[readPos++] & 0xFF : -1;
			}
		}

		public int available() {
			synchronized (StandIn4840.this) {
				return sent.length - readPos;
			}
		}
	};

	public StandIn4840(String portName) {
		this.portName = portName;
		input = setting("input") == null ? null : new File(setting("input"));
		inputPos = input == null ? 0 : input.length();
		swiper = new Thread(this, "StandIn4840 " + portName);
		swiper.setDaemon(true);
		swiper.start();
	}

	private String setting(String key) {
		return System.getProperty("standin." + portName + "." + key);
	}

	/**
	 * Swipes the cards of the setting, then each line appended to the input file.
	 */
	public void run() {
		try {
			String cards = setting("cards");
			String interval = setting("interval");
			if (cards != null)
				for (String card : cards.split("~")) {
					Thread.sleep(interval == null ? 1000 : Long.parseLong(interval));
					swipe(card);
				}
			while (input != null && !closed) {
				Thread.sleep(100);
				swipeAppendedLines();
			}
		} catch (InterruptedException | IOException e) {
			if (!closed)
				System.err.println("StandIn4840: " + e);
		}
	}

	/**
	 * Swipes each complete line appended to the input file since the last call.
	 */
	private void swipeAppendedLines() throws IOException {
		if (input.length() <= inputPos)
			return;
		try (RandomAccessFile in = new RandomAccessFile(input, "r")) {
			in.seek(inputPos);
			byte[] appended = new byte[(int) (in.length() - inputPos)];
			in.readFully(appended);
			String text = new String(appended, StandardCharsets.ISO_8859_1);
			int end = text.lastIndexOf('\n') + 1;
			for (String line : text.substring(0, end).split("\r?\n"))
				if (line.length() > 0)
					swipe(line);
			inputPos += end;
		}
	}

	/**
	 * Sends the blocks of the card's tracks and the end byte.
	 */
	private void swipe(String card) {
		if (closed)
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] tracks = card.split("\\|", -1);
		for (int i = 0; i < tracks.length && i < 3; i++) {
			String track = tracks[i].replaceAll("^[%;]|\\?$", "");
			if (track.length() == 0)
				continue;
			boolean error = track.equals("*");
			out.write(Rs232MsrDataHdr.HEADER | (error ? Rs232MsrDataHdr.TRACK_ERROR : 0) | (1 << i));
			// Track 1 holds 6-bit characters from 0x20, tracks 2 and 3 4-bit characters from 0x30.
			for (int k = 0; !error && k < track.length(); k++)
				out.write(i == 0 ? (track.charAt(k) - 0x20) & 0x3F : (track.charAt(k) - 0x30) & 0x0F);
		}
		out.write(Rs232MsrDataHdr.END);
		synchronized (this) {
			ByteArrayOutputStream unread = new ByteArrayOutputStream();
			unread.write(sent, readPos, sent.length - readPos);
			unread.write(out.toByteArray(), 0, out.size());
			sent = unread.toByteArray();
			readPos = 0;
		}
		sendEvent(SerialPortEvent.DATA_AVAILABLE, false, true);
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * The reader takes no commands: what the host writes is dropped.
	 */
	public OutputStream getOutputStream() {
		return OutputStream.nullOutputStream();
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) {
	}

	public void setFlowControlMode(int flowControl) {
	}

	/** The reader is connected and powered. */
	public boolean isDSR() {
		return true;
	}

	public void close() {
		closed = true;
		swiper.interrupt();
	}
}
