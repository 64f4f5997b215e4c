package com.ibm.jpos.services.jcomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.jpos.services.DeviceService;
import com.ibm.jpos.services.DeviceServiceRulesTest;
import com.ibm.jpos.services.MSRParsedData;
import com.ibm.jpos.services.poss.POSSMSRDataParser;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.MSRService15;

/**
 * The MSR on the 4840: a job through the loader and the stand-in reader, then
 * the rules it rests on: track decoding, parsing, tracks to read and error reporting.
 */
public class IBM4840MSRTest implements JposConst, MSRConst {

	/** Records the events delivered to the application. */
	static class Recorder extends DeviceServiceRulesTest.Recorder {
		/** Waits for the next event and takes it. */
		synchronized JposEvent next() throws InterruptedException {
			for (long end = System.currentTimeMillis() + 3000; events.isEmpty() && System.currentTimeMillis() < end;)
				wait(100);
			assertFalse("no event", events.isEmpty());
			return (JposEvent) events.remove(0);
		}
	}

	private File swipes;
	private JposServiceConnection connection;
	private MSRService15 msr;
	private final Recorder recorder = new Recorder();

	@Before
	public void open() throws Exception {
		swipes = File.createTempFile("swipes", ".txt");
		System.setProperty("standin.STANDIN4840.input", swipes.getPath());
		connection = JposServiceLoader.findService("MSR.4840");
		connection.connect();
		msr = (MSRService15) connection.getService();
		msr.open("MSR.4840", recorder);
		msr.claim(1000);
		msr.setDeviceEnabled(true);
	}

	@After
	public void close() throws Exception {
		msr.close();
		connection.disconnect();
		System.clearProperty("standin.STANDIN4840.input");
		swipes.delete();
	}

	/** The user swipes a card at the stand-in; returns the event it gives. */
	private JposEvent swipe(String card) throws Exception {
		msr.setDataEventEnabled(true);
		try (FileWriter out = new FileWriter(swipes, true)) {
			out.write(card + "\n");
		}
		return recorder.next();
	}

	@Test
	public void readsCardsThroughTheLoaderAndTheStandIn() throws Exception {
		msr.setParseDecodeData(true);
		DataEvent data = (DataEvent) swipe("%B4111111111111111^DOE JR/JOHN A.MR^2512101123?|;4111111111111111=2512101999?|;0123?");
		assertEquals(45 | 27 << 8 | 4 << 16, data.getStatus());
		assertEquals("B4111111111111111^DOE JR/JOHN A.MR^2512101123", new String(msr.getTrack1Data()));
		assertEquals("4111111111111111=2512101999", new String(msr.getTrack2Data()));
		assertEquals("0123", new String(msr.getTrack3Data()));
		assertEquals("4111111111111111 2512 101 DOE JOHN A MR JR 999", msr.getAccountNumber() + " " + msr.getExpirationDate()
				+ " " + msr.getServiceCode() + " " + msr.getSurname() + " " + msr.getFirstName() + " " + msr.getMiddleInitial()
				+ " " + msr.getTitle() + " " + msr.getSuffix() + " " + new String(msr.getTrack2DiscretionaryData()));

		// Track 2 cannot be read: an ErrorEvent; with track reporting the good track is kept.
		ErrorEvent error = (ErrorEvent) swipe("B5500000000000004^SMITH/ANNA^2706101|*|");
		assertEquals(JPOS_E_FAILURE, error.getErrorCode());
		assertEquals(JPOS_EL_INPUT, error.getErrorLocus());
		assertEquals("B5500000000000004^SMITH/ANNA^2706101", new String(msr.getTrack1Data()));
		assertEquals(0, msr.getTrack2Data().length);

		msr.setAutoDisable(true);
		data = (DataEvent) swipe("B5500000000000004^SMITH/ANNA^2706101|5500000000000004=2706101|");
		assertEquals(36 | 24 << 8, data.getStatus());
		assertEquals("SMITH ANNA 2706", msr.getSurname() + " " + msr.getFirstName() + " " + msr.getExpirationDate());
		assertFalse(msr.getDeviceEnabled());
	}

	// ---------------------------------------------------------------

	/** Hands the reader's bytes for one card to the Imp, as its connection does; returns the event. */
	private JposEvent read(int... bytes) throws Exception {
		byte[] msrData = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			msrData[i] = (byte) bytes[i];
		msr.setDataEventEnabled(true);
		((IBM4840MSRImp) ((DeviceService) msr).getDeviceServiceImp())
				.IBM4840MSREventOccurred(new IBM4840MSREvent(this, 1, msrData, msrData.length));
		return recorder.next();
	}

	/** Reads a card whose tracks 1 to 3 the reader sends as ASCII; "*" is a track error. */
	private JposEvent read(String... tracks) throws Exception {
		Vector bytes = new Vector();
		for (int i = 0; i < tracks.length; i++) {
			boolean error = tracks[i].equals("*");
			bytes.add(Rs232MsrDataHdr.HEADER | (error ? Rs232MsrDataHdr.TRACK_ERROR : 0) | 1 << i);
			for (int k = 0; !error && k < tracks[i].length(); k++)
				bytes.add((int) tracks[i].charAt(k));
		}
		return read(bytes.stream().mapToInt(b -> (Integer) b).toArray());
	}

	private String tracks() throws JposException {
		return new String(msr.getTrack1Data()) + "|" + new String(msr.getTrack2Data()) + "|" + new String(msr.getTrack3Data());
	}

	@Test
	public void decodesSixAndFourBitTracksAndKeepsAsciiTracks() throws Exception {
		// Raw: B4^ on track 1 (6-bit), 4=2 on track 2 and 9 on track 3 (4-bit).
		int[] raw = { 0x81, 0x22, 0x14, 0x3E, 0x82, 0x04, 0x0D, 0x02, 0x84, 0x09 };
		read(raw);
		assertEquals("\"\u0014>|\u0004\r\u0002|\t", tracks());
		msr.setDecodeData(true);
		read(raw);
		assertEquals("B4^|4=2|9", tracks());
		// A track 1 without format code A or B, or with any byte above 6 bits, is taken as ASCII; so
		// is a track 2 or 3 with any byte above 4 bits.
		read(0x81, 0x14, 0x11, 0x82, 0x34, 0x3D);
		assertEquals("\u0014\u0011|4=|", tracks());
		read("B4^", "4=2", "9");
		assertEquals("B4^|4=2|9", tracks());
	}

	@Test
	public void readsOnlyTheTracksToRead() throws Exception {
		msr.setTracksToRead(MSR_TR_2);
		assertEquals(2 << 8, ((DataEvent) read("B1", "22", "333")).getStatus());
		assertEquals("|22|", tracks());
		msr.setTracksToRead(MSR_TR_1_2_3_4);
		assertEquals(2 | 2 << 8 | 3 << 16, ((DataEvent) read("B1", "22", "333")).getStatus());
		// An error on a track not read does not matter.
		msr.setTracksToRead(MSR_TR_1_3);
		assertTrue(read("B1", "*", "333") instanceof DataEvent);
		try {
			msr.setTracksToRead(MSR_TR_NONE);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
		}
	}

	@Test
	public void reportsTrackErrorsByCardOrByTrack() throws Exception {
		read("B1", "22", "333");
		msr.setErrorReportingType(MSR_ERT_CARD);
		assertTrue(read("B4", "*", "444") instanceof ErrorEvent);
		assertEquals("B1|22|333", tracks());
		msr.setErrorReportingType(MSR_ERT_TRACK);
		assertTrue(read("B4", "*", "444") instanceof ErrorEvent);
		assertEquals("B4||444", tracks());
		// A card with no data at all is an error too.
		assertTrue(read(new int[0]) instanceof ErrorEvent);
		try {
			msr.setErrorReportingType(2);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
		}
	}

	/** Parses a decoded track; returns the fields set, by name. */
	private static String parse(int track, String data) throws Exception {
		Map fields = new TreeMap();
		MSRParsedData target = (MSRParsedData) Proxy.newProxyInstance(MSRParsedData.class.getClassLoader(),
				new Class[] { MSRParsedData.class }, (proxy, method, args) -> fields.put(method.getName().substring(3),
						args[0] instanceof byte[] ? new String((byte[]) args[0]) : args[0]));
		new POSSMSRDataParser(new ByteArrayInputStream(data.getBytes())).start(track, target);
		return fields.toString();
	}

	@Test
	public void parsesTrackOneAndTrackTwo() throws Exception {
		assertEquals("{AccountNumber=4111111111111111, ExpirationDate=2512, FirstName=JOHN, MiddleInitial=A, ServiceCode=101, "
				+ "Suffix=JR, Surname=DOE, Title=MR, Track1DiscretionaryData=123}",
				parse(1, "B4111111111111111^DOE JR/JOHN ALLEN.MR^2512101123"));
		assertEquals("{AccountNumber=55, ExpirationDate=27, FirstName=ANNA, MiddleInitial=, ServiceCode=, Suffix=, "
				+ "Surname=SMITH, Title=, Track1DiscretionaryData=}", parse(1, "B55^SMITH/ANNA  ^27"));
		assertEquals("{AccountNumber=4111111111111111, ExpirationDate=2512, ServiceCode=101, Track2DiscretionaryData=999}",
				parse(2, "4111111111111111=2512101999"));
		assertEquals("{}", parse(2, "4111111111111111"));
	}
}
