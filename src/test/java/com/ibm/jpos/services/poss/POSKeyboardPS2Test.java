/*
 * Runs the POS keyboard service over the PS/2 keyboard hook, first through the loader with typed
 * input read from a temp file named by a system property, then built directly from a registry
 * entry that names its own key map. KeyRecorder turns each DataEvent into the POS key code,
 * negated for a release, and re-enables data events so the next key can arrive. The map tests
 * check how a key map file is parsed, and the last test calls the service's key callback directly
 * and counts the queued events.
 */
package com.ibm.jpos.services.poss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import com.ibm.jpos.services.POSKeyboardService;
import com.ibm.jpos.services.ServiceInstanceFactory;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSKeyboardConst;
import jpos.config.simple.SimpleEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;
import jpos.services.POSKeyboardService15;

/**
 * The POS keyboard on the PS/2 keyboard stand-in: the job through the loader, then the key map rules.
 */
public class POSKeyboardPS2Test implements JposConst, POSKeyboardConst {

	/** Notes POSKeyData and POSKeyEventType at each DataEvent and asks for the next one. */
	static class KeyRecorder implements EventCallbacks {
		final Vector<Integer> keys = new Vector<Integer>();
		POSKeyboardService15 service;
		public void fireDataEvent(DataEvent e) {
			try {
				// A key-up is stored as the negative POS code, so key 7 pressed and released under
				// down-up reporting reads as [7, -7].
				keys.add(service.getPOSKeyData() * (service.getPOSKeyEventType() == KBD_KET_KEYUP ? -1 : 1));
				// Delivering a DataEvent clears DataEventEnabled, so without this line each wait
				// would see only the first key.
				service.setDataEventEnabled(true);
			} catch (JposException x) {
				throw new RuntimeException(x);
			}
		}
		public void fireDirectIOEvent(DirectIOEvent e) {}
		public void fireErrorEvent(ErrorEvent e) {}
		public void fireOutputCompleteEvent(OutputCompleteEvent e) {}
		public void fireStatusUpdateEvent(StatusUpdateEvent e) {}
		public BaseControl getEventSource() {
			return (BaseControl) Proxy.newProxyInstance(BaseControl.class.getClassLoader(), new Class[] { BaseControl.class }, (p, m, a) -> null);
		}

		/**
		 * Polls up to 100 times at 20 ms, about two seconds, then compares and clears, so an extra
		 * or a missing key fails the assertion and the next wait starts empty.
		 */
		void waitFor(Integer... expected) throws InterruptedException {
			for (int i = 0; i < 100 && keys.size() < expected.length; i++) Thread.sleep(20);
			assertEquals(Arrays.asList(expected), keys);
			keys.clear();
		}
	}

	private static File write(String text) throws Exception {
		File file = File.createTempFile("kbd", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("US-ASCII"));
		return file;
	}

	@Test
	public void keysGiveDataEventsWithTheirPOSCodes() throws Exception {
		// '1' '2' 'x' Enter; a pause until the next enable; '3' Enter. The shipped map has no 'x'.
		System.setProperty("standin.ps2keyboard.input", write("12x\n\n3\n").getPath());
		JposServiceConnection connection = JposServiceLoader.findService("POSKeyboard.PS2");
		connection.connect();
		KeyRecorder recorder = new KeyRecorder();
		recorder.service = (POSKeyboardService15) connection.getService();
		recorder.service.open("POSKeyboard.PS2", recorder);
		recorder.service.claim(0);
		recorder.service.setDeviceEnabled(true);
		recorder.service.setDataEventEnabled(true);
		// '1' and '2' map to POS keys 1 and 2 and Enter maps to 11; 'x' is left to the system and
		// gives no event.
		recorder.waitFor(1, 2, 11);
		// The blank line in the input holds back '3' until the keyboard is hooked again, which
		// this disable and enable cycle brings about.
		recorder.service.setDeviceEnabled(false);
		recorder.service.setDeviceEnabled(true);
		recorder.waitFor(3, 11);
		recorder.service.close();
		connection.disconnect();
	}

	private static POSKeyboardService open(String keyMapFile) throws JposException {
		SimpleEntry entry = new SimpleEntry((jpos.config.JposRegPopulator) null);
		entry.addProperty("serviceClass", POSKeyboardService.class.getName());
		entry.addProperty("impClass", POSKeyboardPS2Imp.class.getName());
		entry.addProperty("keyMapFile", keyMapFile);
		// Builds the service without the loader, so the test chooses keyMapFile.
		POSKeyboardService service = (POSKeyboardService) new ServiceInstanceFactory().createInstance("Kbd", entry);
		service.open("Kbd", new KeyRecorder());
		return service;
	}

	@Test
	public void mapRules() throws Exception {
		// Blank lines and extra spaces or tabs are skipped, so 65 maps to 7 and 66 maps to 8.
		SystemPOSKeyboardMap map = new SystemPOSKeyboardMap(write("65 7\n\n  66\t8 \n").getPath());
		int[] keys = map.getSystemKeyCodes();
		Arrays.sort(keys);
		assertEquals("[65, 66]", Arrays.toString(keys));
		assertEquals(8, map.getPOSKeyCode(66).intValue());
		assertNull(map.getPOSKeyCode(67));
		// The shipped map, found on the class path: '0' is POS key 10.
		assertEquals(10, new SystemPOSKeyboardMap("poskeyboard.map").getPOSKeyCode('0').intValue());
		// A line needs exactly two fields and a numeric POS code; a missing code, a letter or a
		// third field each throws IllegalArgumentException.
		for (String bad : new String[] { "65\n", "65 A\n", "65 7 9\n" }) {
			try {
				new SystemPOSKeyboardMap(write(bad).getPath());
				fail(bad);
			} catch (IllegalArgumentException e) {
			}
		}
		try {
			open("no-such.map");
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_NOSERVICE, e.getErrorCode());
		}
	}

	@Test
	public void releasesGiveDataEventsOnlyForDownUp() throws Exception {
		POSKeyboardService service = open(write("65 7\n").getPath());
		POSSPOSKeyboardServiceImp imp = (POSSPOSKeyboardServiceImp) service.getDeviceServiceImp();
		// Data events are never enabled here, so events stay queued and getDataCount counts them:
		// the press of 65 queues one, its release queues none under the default event types, and
		// 66 is not in the map.
		imp.ps2KeyData(65, true);
		imp.ps2KeyData(65, false);
		imp.ps2KeyData(66, true);
		assertEquals(1, service.getDataCount());
		service.setEventTypes(KBD_ET_DOWN_UP);
		// Under KBD_ET_DOWN_UP the release of 65 queues a second event.
		imp.ps2KeyData(65, false);
		assertEquals(2, service.getDataCount());
		try {
			service.setEventTypes(3);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
		}
		service.close();
	}
}
