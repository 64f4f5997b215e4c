/*
 * Device stand-in: an IBM 4610 printer (with cash drawer, MICR reader and tone) on a serial port, as the jcomm host code
 * (Serial4610Connection/Device and the services above them) sees it. javax.comm.CommPortIdentifier creates it for the
 * port names STANDIN4610, STANDIN4610SST, STANDIN4610B ... (jpos.xml commComPort); the port name keys the settings.
 *
 * It parses the host's byte stream into ESC/GS/DLE commands (all else is print data) and answers in frames
 * [LEN_HI][LEN_LO][S0..S7][data], LEN = 10 + data length: the ID request (GS I), MCT reads (ESC S, so also the chase
 * ESC S 5F, answered once earlier data is "printed"), the MICR read (ESC I); status frames go out only when the status
 * changes. A frame never holds 0x11/0x13 (XON/XOFF): data of 7 or 9 bytes gets a trailing space.
 *
 * Status it keeps: S0 0x20 cover open, 0x40 receipt empty; S1 0x40 buffer empty, low bits 0x07 the document sensors
 * (7 no document, 1 inserted, 0 inserted and registered); S2 0x80 command complete; S6 0x08 drawer open.
 *
 * Settings, system properties standin.<PORTNAME>.<key>:
 *   id=D2D3            ID data bytes 2 and 3 in hex, default 0000 (D2 0x01 MICR present, 0x02 slip prints both
 *                      sides; D3 0x01 narrow receipt)
 *   codePage=858       MCT value 0x50, the printer's code page
 *   drawerCloseAfter=n the drawer closes n ms after it was opened (else only by "close drawer")
 *   micr=L1|L2|...     MICR lines of checks waiting to be fed, taken in turn ('T' transit, 'A' on-us, '$' amount)
 *   cover=open, recEmpty=true, slip=inserted, power=off   the state at start (default: closed, paper, no document, on)
 *   input=FILE         lines appended to FILE while the device runs are what a person does (polled every 100 ms)
 *   record=FILE        everything the host sends is appended: "hex: .." per write and "<station>: text" per line
 *
 * Input file commands (one a line):
 *   close drawer            open cover / close cover      receipt empty / receipt ok
 *   insert                  put a document (the next waiting check, if any) into the slip station
 *   remove                  take the document out
 *   micr <line>             a check with this MICR line waits to be fed (by ESC c 0 4 or "insert")
 *   power off / power on    drop / raise DSR
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;

/**
 * The 4610 printer stand-in. The host's writes are handled at once on the writing thread; a poll thread reads the
 * input file and closes the drawer after drawerCloseAfter.
 */
public class StandIn4610 extends SerialPort {

	private static final int ESC = 0x1B, GS = 0x1D, DLE = 0x10;
	private static final int[] CODE_PAGES = { 437, 858, 863, 860, 865 };
	private static final Map<String, StandIn4610> LAST = new HashMap<String, StandIn4610>();

	private final String portName;
	private final byte[] st = { 0x00, 0x47, (byte) 0x80, 0, 0, 0, 0, 0 };
	private byte[] lastSent = null;
	private final byte[] id = new byte[5];
	private final Map<Integer, Integer> mct = new HashMap<Integer, Integer>();
	private final ArrayDeque<String> checks = new ArrayDeque<String>();
	private String micrLine = null;
	private boolean power, coverOpen, recEmpty, chasePending, message, closed;
	private long drawerCloseAfter = -1, drawerCloseAt = -1;
	private String paperStation = "receipt", printStation = "receipt";
	private int codePage;

	private final ArrayDeque<Byte> in = new ArrayDeque<Byte>();
	private final ByteArrayOutputStream recorded = new ByteArrayOutputStream();
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	private FileWriter record = null;
	private byte[] cmd = new byte[16];
	private int cmdLen, need;
	private final String inputFile;
	private long inputPos;

	private final InputStream inputStream = new InputStream() {
		public int read() {
			synchronized (in) {
				return in.isEmpty() ? -1 : in.poll() & 255;
			}
		}

		public int read(byte[] b, int off, int len) {
			synchronized (in) {
				int n = 0;
				while (n < len && !in.isEmpty())
					b[off + n++] = in.poll();
				return n == 0 && len > 0 ? -1 : n;
			}
		}

		public int available() {
			synchronized (in) {
				return in.size();
			}
		}
	};

	private final OutputStream outputStream = new OutputStream() {
		public void write(int b) {
			received(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) {
			received(b, off, len);
		}
	};

	/**
	 * Creates the device for the port name, with the state given by the settings standin.&lt;portName&gt;.*.
	 */
	public StandIn4610(String portName) throws IOException {
		this.portName = portName;
		String idHex = setting("id", "0000");
		id[2] = (byte) Integer.parseInt(idHex.substring(0, 2), 16);
		id[3] = (byte) Integer.parseInt(idHex.substring(2, 4), 16);
		codePage = Integer.parseInt(setting("codePage", "858"));
		mct.put(0x50, codePage);
		drawerCloseAfter = Long.parseLong(setting("drawerCloseAfter", "-1"));
		for (String l : setting("micr", "").split("\\|"))
			if (l.trim().length() > 0)
				checks.add(l.trim());
		power = !setting("power", "on").equalsIgnoreCase("off");
		coverOpen = setting("cover", "closed").equalsIgnoreCase("open");
		recEmpty = Boolean.parseBoolean(setting("recEmpty", "false"));
		if (setting("slip", "empty").equalsIgnoreCase("inserted"))
			insert();
		sensors();
		String rec = setting("record", null);
		if (rec != null)
			record = new FileWriter(rec, true);
		inputFile = setting("input", null);
		if (inputFile != null)
			inputPos = new java.io.File(inputFile).length();
		Thread t = new Thread(this::poll, "StandIn4610 " + portName);
		t.setDaemon(true);
		t.start();
		synchronized (LAST) {
			LAST.put(portName, this);
		}
	}

	/**
	 * Returns every byte the host has sent to the last device created for the port name (empty if none).
	 */
	public static byte[] recorded(String portName) {
		StandIn4610 d;
		synchronized (LAST) {
			d = LAST.get(portName);
		}
		if (d == null)
			return new byte[0];
		synchronized (d) {
			return d.recorded.toByteArray();
		}
	}

	private String setting(String key, String def) {
		return System.getProperty("standin." + portName + "." + key, def);
	}

	// ---- javax.comm ----

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) {
	}

	public void setFlowControlMode(int flowControl) {
	}

	public synchronized boolean isDSR() {
		return power;
	}

	public synchronized void close() {
		closed = true;
		flushLine();
		try {
			if (record != null)
				record.close();
		} catch (IOException e) {
		}
		record = null;
	}

	// ---- the host's bytes ----

	private synchronized void received(byte[] b, int off, int len) {
		recorded.write(b, off, len);
		if (record != null) {
			StringBuilder sb = new StringBuilder("hex:");
			for (int i = off; i < off + len; i++)
				sb.append(String.format(" %02X", b[i] & 255));
			log(sb.toString());
		}
		if (!power)
			return;
		for (int i = off; i < off + len; i++)
			feed(b[i] & 255);
		status();
	}

	/**
	 * Adds one byte to the command being collected, or to the text when no command is open.
	 */
	private void feed(int b) {
		if (cmdLen == 0) {
			if (b != ESC && b != GS && b != DLE) {
				text(b);
				return;
			}
			need = 0;
		}
		if (cmdLen == cmd.length)
			cmd = Arrays.copyOf(cmd, cmdLen * 2);
		cmd[cmdLen++] = (byte) b;
		if (need == 0)
			need = length();
		if (need > 0 ? cmdLen >= need : need < 0 && b == 0 && cmdLen > (cmd[1] == 'k' ? 3 : 2)) {
			command();
			cmdLen = 0;
		}
	}

	/**
	 * The length of the command in cmd: 0 while it cannot be told yet, -1 for one that ends with a 00 byte.
	 */
	private int length() {
		if (cmdLen < 2)
			return 0;
		int c0 = cmd[0], c1 = cmd[1];
		if (c0 == DLE)
			return 3;
		if (c1 == '*')	// ESC * side columns 01 / GS * mode width height, then width*8*height bytes
			return cmdLen < 5 ? 0 : 5 + (cmd[3] & 255) * 8 * (cmd[4] & 255);
		if (c0 == GS)
			return c1 == ':' ? 2 : c1 == 'k' || c1 == 'P' ? -1 : c1 == '/' || c1 == 'R' || c1 == 'S' ? 4 : 3;
		if (c1 == 'p' || c1 == 'M')
			return 5;
		if (c1 == 7 || c1 == 0 || "$4\\fc".indexOf(c1) >= 0)
			return 4;
		return "x65uz:IqNiv.,@1m27G".indexOf(c1) >= 0 ? 2 : 3;	// ESC G: the service sends it bare
	}

	private void command() {
		int c0 = cmd[0], c1 = cmd[1], a = cmdLen > 2 ? cmd[2] & 255 : 0, b = cmdLen > 3 ? cmd[3] & 255 : 0;
		if (c0 == DLE) {
			if (a == 0x32)	// clear error: the buffer restarts and reports empty again
				pulse();
			else if (a == 0x40)
				message = false;
		} else if (c0 == GS) {
			if (c1 == 'I')
				reply(0x01, id);
			else if (c1 == ':')	// GS : idx data GS : stores a message, nothing is printed
				message = !message;
			else if (c1 == 'k' || c1 == 'P') {
				flushLine();
				log(printStation + ": [barcode " + new String(cmd, c1 == 'k' ? 3 : 2, cmdLen - (c1 == 'k' ? 4 : 3),
						Charset.forName("ISO-8859-1")) + "]");
			}
		} else if (c1 == 'S') {
			if (a == 0x5F && stalled())
				chasePending = true;
			else
				mctReply(a);
		} else if (c1 == 'M')
			mct.put(a, (b << 8) | (cmd[4] & 255));
		else if (c1 == 'p') {
			st[6] |= 0x08;
			if (drawerCloseAfter >= 0)
				drawerCloseAt = System.currentTimeMillis() + drawerCloseAfter;
		} else if (c1 == 'c' && a == '0') {
			paperStation = b == 4 || b == 8 ? "slip" : "receipt";
			if (paperStation.equals("slip") && (st[1] & 7) == 7 && !checks.isEmpty()) {
				insert();	// the check is drawn in and registered
				st[1] &= ~1;
			}
		} else if (c1 == 'c' && a == '1') {
			flushLine();
			printStation = b == 4 || b == 8 ? "slip" : "receipt";
		} else if (c1 == '<') {
			if ((st[1] & 7) != 7)
				st[1] &= ~1;
		} else if (c1 == 'I') {
			if ((st[1] & 7) != 7) {
				byte[] l = (micrLine == null ? "" : micrLine).getBytes(Charset.forName("ISO-8859-1"));
				byte[] data = new byte[Math.min(l.length, 244) + 1];
				System.arraycopy(l, 0, data, 1, data.length - 1);
				reply(0x04, data);
			}
		} else if (c1 == 'i')
			eject();
		else if (c1 == 'm') {
			if (paperStation.equals("slip") && (st[1] & 7) != 7)
				eject();
			else {
				flushLine();
				log(printStation + ": ----- cut -----");
			}
		} else if (c1 == '#')	// clear stored bitmaps/messages; the host waits for command complete
			pulse();
		else if (c1 == 't' && a < CODE_PAGES.length)
			codePage = CODE_PAGES[a];
	}

	private boolean stalled() {
		return coverOpen || recEmpty && printStation.equals("receipt");
	}

	private void mctReply(int location) {
		Integer v = mct.get(location);
		int value = v == null ? 0 : v.intValue();
		reply(0x08, new byte[] { (byte) (value >> 8), (byte) value });
	}

	private void insert() {
		st[1] = (byte) (st[1] & ~7 | 1);
		micrLine = checks.poll();
	}

	private void eject() {
		st[1] |= 7;
		micrLine = null;
	}

	// ---- print data ----

	private void text(int b) {
		if (message)
			return;
		if (b == 0x0A)
			flushLine();
		else if (b >= 0x20)
			line.write(b);
	}

	private void flushLine() {
		if (line.size() == 0)
			return;
		String s;
		try {
			s = new String(line.toByteArray(), Charset.forName("Cp" + codePage));
		} catch (RuntimeException e) {
			s = new String(line.toByteArray(), Charset.forName("ISO-8859-1"));
		}
		line.reset();
		log(printStation + ": " + s);
	}

	private void log(String s) {
		if (record == null)
			return;
		try {
			record.write(s + System.lineSeparator());
			record.flush();
		} catch (IOException e) {
		}
	}

	// ---- frames ----

	/**
	 * Sends the status if it changed since the last frame (command complete and the S4 reply bits not counted).
	 */
	private void status() {
		if (!power)
			return;
		for (int i = 0; i < 8; i++) {
			int mask = i == 2 ? 0x7F : i == 4 ? 0xF2 : 0xFF;
			if (lastSent == null || ((st[i] ^ lastSent[i]) & mask) != 0) {
				frame(st, new byte[0]);
				return;
			}
		}
	}

	/**
	 * Sends the status changed so far, then a reply frame with the S4 bit set.
	 */
	private void reply(int s4bit, byte[] data) {
		status();
		byte[] s = st.clone();
		s[4] |= s4bit;
		frame(s, data);
	}

	/**
	 * A busy frame (buffer not empty, command not complete) followed by the ready status.
	 */
	private void pulse() {
		status();
		byte[] s = st.clone();
		s[1] &= ~0x40;
		s[2] &= ~0x80;
		frame(s, new byte[0]);
		frame(st, new byte[0]);
	}

	private void frame(byte[] status, byte[] data) {
		if (data.length == 7 || data.length == 9) {
			data = Arrays.copyOf(data, data.length + 1);
			data[data.length - 1] = ' ';
		}
		synchronized (in) {
			in.add((byte) 0);
			in.add((byte) (10 + data.length));
			for (byte x : status)
				in.add(x);
			for (byte x : data)
				in.add(x);
		}
		lastSent = status.clone();
		sendEvent(SerialPortEvent.DATA_AVAILABLE, false, true);
	}

	// ---- what a person does ----

	private void sensors() {
		st[0] = (byte) ((coverOpen ? 0x20 : 0) | (recEmpty ? 0x40 : 0));
	}

	private void poll() {
		while (true) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				if (closed)
					return;
				if (drawerCloseAt >= 0 && System.currentTimeMillis() >= drawerCloseAt)
					act("close drawer");
				if (inputFile == null)
					continue;
				try (RandomAccessFile f = new RandomAccessFile(inputFile, "r")) {
					if (f.length() < inputPos)
						inputPos = 0;	// the file was started anew
					byte[] b = new byte[(int) (f.length() - inputPos)];
					f.seek(inputPos);
					f.readFully(b);
					int end = new String(b, "ISO-8859-1").lastIndexOf('\n');	// only whole lines
					inputPos += end + 1;
					for (String l : new String(b, 0, Math.max(end, 0), "UTF-8").split("\r?\n"))
						act(l.trim());
				} catch (IOException e) {
					// no input file yet
				}
			}
		}
	}

	/**
	 * Carries out one line of the input file.
	 */
	private void act(String l) {
		String c = l.toLowerCase().replaceAll("\\s+", " ");
		if (c.equals("close drawer")) {
			st[6] &= ~0x08;
			drawerCloseAt = -1;
		} else if (c.equals("open cover") || c.equals("close cover"))
			coverOpen = c.startsWith("open");
		else if (c.equals("receipt empty") || c.equals("receipt ok"))
			recEmpty = c.endsWith("empty");
		else if (c.equals("insert")) {
			if ((st[1] & 7) == 7)
				insert();
		} else if (c.equals("remove"))
			eject();
		else if (c.startsWith("micr "))
			checks.add(l.substring(5).trim());
		else if (c.equals("power off") || c.equals("power on")) {
			boolean old = power;
			power = c.endsWith("on");
			if (old != power)
				sendEvent(SerialPortEvent.DSR, old, power);
			lastSent = null;
		} else if (c.length() > 0 && !c.startsWith("#"))
			log("standin: unknown input \"" + l + "\"");
		sensors();
		status();
		if (chasePending && !stalled()) {
			chasePending = false;
			mctReply(0x5F);
		}
	}
}
