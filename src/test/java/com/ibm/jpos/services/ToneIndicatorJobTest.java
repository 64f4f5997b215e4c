/*
 * Drives the 4610 SST tone indicator, found by logical name through JposServiceLoader, through one
 * long sequence of steps. It sets both tones, sounds them synchronously and checks the bytes
 * StandIn4610 recorded. It then checks that an interrupt during a synchronous sound neither
 * shortens the sound nor is lost, and that an asynchronous sound ends in an OutputCompleteEvent
 * carrying its OutputID. The later steps cover refusal of zero cycles, checkHealth, clearOutput,
 * release, reopening and soundImmediate.
 */
package com.ibm.jpos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.OutputCompleteEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.ToneIndicatorService15;
import standin.StandIn4610;

/**
 * The tone indicator of the 4610 SST printer, through the loader, jpos.xml and the stand-in.
 */
public class ToneIndicatorJobTest implements JposConst {

	@Test
	public void soundsTheTonesOfTheProperties() throws Exception {
		JposServiceConnection connection = JposServiceLoader.findService("ToneIndicator.4610SST");
		connection.connect();
		ToneIndicatorService15 tone = (ToneIndicatorService15) connection.getService();
		DeviceServiceRulesTest.Recorder app = new DeviceServiceRulesTest.Recorder();
		tone.open("ToneIndicator.4610SST", app);
		tone.claim(1000);
		tone.setDeviceEnabled(true);
		// Each tone lasts 250 ms, so one cycle takes at least 500 ms, which the timing check below
		// relies on.
		tone.setTone1Pitch(880);
		tone.setTone1Duration(250);
		tone.setTone1Volume(40);
		tone.setTone2Pitch(1760);
		tone.setTone2Duration(250);
		tone.setTone2Volume(30);
		tone.sound(1, 0);
		String sent = DeviceServiceRulesTest.hex(StandIn4610.recorded("STANDIN4610SST"));
		// Both tone sequences must be the last bytes sent on the port, tone 1's before tone 2's.
		assertTrue(sent, sent.endsWith("1B070299" + "1B0702A9"));
		// an interrupt neither cuts a synchronous sound short nor is lost
		Thread caller = Thread.currentThread();
		// Interrupts this thread 100 ms into the next sound, well within its two 250 ms tones.
		new Thread(() -> { try { Thread.sleep(100); } catch (InterruptedException e) { } caller.interrupt(); }).start();
		long start = System.currentTimeMillis();
		tone.sound(1, 0);
		// Thread.interrupted reports the flag and also clears it, so the interrupt is not carried
		// into the later steps.
		assertTrue(Thread.interrupted());
		assertTrue(System.currentTimeMillis() - start >= 500);
		tone.setAsyncMode(true);
		tone.sound(1, 0);
		// The OutputID of the asynchronous sound just queued; the 1.5 s sleep lets it finish and
		// deliver its OutputCompleteEvent as the last event.
		int id = tone.getOutputID();
		Thread.sleep(1500);
		assertEquals(id, ((OutputCompleteEvent) app.events.lastElement()).getOutputID());
		try {
			// A cycle count of zero must be refused with JPOS_E_ILLEGAL.
			tone.sound(0, 0);
			fail();
		} catch (JposException e) {
			assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
		}
		// Three asynchronous cycles are still playing while checkHealth runs and clearOutput then
		// drops them.
		tone.sound(3, 0);
		Thread.sleep(100);
		tone.checkHealth(JPOS_CH_INTERNAL);
		assertEquals("Internal HCheck: Successful", tone.getCheckHealthText());
		tone.clearOutput();
		tone.release();
		tone.close();
		tone.open("ToneIndicator.4610SST", app);
		tone.setDeviceEnabled(true);
		tone.soundImmediate();
		tone.close();
		connection.disconnect();
	}
}
