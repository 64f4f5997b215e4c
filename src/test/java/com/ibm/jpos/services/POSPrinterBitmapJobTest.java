package com.ibm.jpos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import com.ibm.jpos.services.ibmprinter.DirectIOBitmapInfo;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.POSPrinterService15;
import standin.StandIn4610;

/**
 * Bitmaps, logos and directIO of the 4610 printer, through the loader, jpos.xml and the stand-in
 * (with a flipper and a document in the slip station).
 */
public class POSPrinterBitmapJobTest implements POSPrinterConst, JposConst {

	/**
	 * A class rule, so the folder and its images last for every test and are deleted afterwards.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	static JposServiceConnection connection;
	static POSPrinterService15 ptr;
	static String stripes, square;
	static int mark;

	@BeforeClass
	public static void open() throws Exception {
		stripes = image("stripes.bmp", "bmp", 20, 10);
		square = image("square.gif", "gif", 12, 12);
		System.setProperty("standin.STANDIN4610.id", "0200");
		System.setProperty("standin.STANDIN4610.slip", "inserted");
		connection = JposServiceLoader.findService("POSPrinter.4610");
		connection.connect();
		ptr = (POSPrinterService15) connection.getService();
		ptr.open("POSPrinter.4610", new DeviceServiceRulesTest.Recorder());
		ptr.claim(1000);
		ptr.setDeviceEnabled(true);
	}

	@AfterClass
	public static void close() throws Exception {
		ptr.close();
		connection.disconnect();
		System.clearProperty("standin.STANDIN4610.id");
		System.clearProperty("standin.STANDIN4610.slip");
	}

	/** Stripes: black where (x + y) % 3 == 0; square: a black frame. */
	static boolean black(String file, int x, int y, int w, int h) {
		// The same rule draws the images and gives the expected dots, so writer and checker cannot
		// drift apart.
		return file.endsWith(".bmp") ? (x + y) % 3 == 0 : x == 0 || y == 0 || x == w - 1 || y == h - 1;
	}

	static String image(String name, String format, int w, int h) throws Exception {
		File f = new File(dir.getRoot(), name);
		BufferedImage i = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				i.setRGB(x, y, black(f.getName(), x, y, w, h) ? 0 : 0xFFFFFF);
		ImageIO.write(i, format, f);
		return f.getPath();
	}

	@Before
	public void mark() {
		// Discards the bytes sent by earlier tests.
		sent();
	}

	/** What the host sent since the last call, in hex. */
	static String sent() {
		byte[] all = StandIn4610.recorded("STANDIN4610");
		// Only the bytes after mark, so checks cannot match output left by an earlier call.
		byte[] b = Arrays.copyOfRange(all, mark, all.length);
		mark = all.length;
		return DeviceServiceRulesTest.hex(b);
	}

	/** Compares the ESC * bands in hex with the file scaled to w dots (rows packed 8 dots a byte). */
	static void assertRaster(String hex, String file, int iw, int ih, int w) {
		// The height is scaled in proportion and cols is bytes per row rounded up; for stripes 20
		// by 10 at width 40, h is 10 * 40 / 20 = 20 and cols is (40 + 7) / 8 = 5.
		int h = ih * w / iw, cols = (w + 7) / 8, row = 0;
		// Walks band headers that follow each other directly and stops at the first band that is
		// not followed by another "1B2A".
		for (int i = hex.indexOf("1B2A"); i >= 0 && hex.startsWith("1B2A", i); row += 8) {
			assertEquals(String.format("1B2A02%02X01", cols), hex.substring(i, i + 10));
			for (int r = 0; r < 8; r++)
				for (int x = 0; x < cols * 8; x++) {
					// The byte for row r and dot x is two hex characters at offset 10 + 2 * (r *
					// cols + x / 8) from the header.
					int b = Integer.parseInt(hex.substring(i + 10 + 2 * (r * cols + x / 8), i + 12 + 2 * (r * cols + x / 8)), 16);
					// Dots past the scaled width or height must be white; a source pixel is chosen
					// by scaling, x * iw / w.
					boolean want = row + r < h && x < w && black(file, x * iw / w, (row + r) * ih / h, iw, ih);
					// The leftmost dot is the high bit of its byte.
					assertEquals("dot " + x + "," + (row + r), want, (b >> (7 - x % 8) & 1) == 1);
				}
			// A header is 10 hex characters and a band is 8 rows of cols bytes, 16 * cols
			// characters.
			i += 10 + 16 * cols;
		}
		// Rows are padded up to a multiple of 8; a height of 20 needs three bands, 24 rows.
		assertEquals((h + 7) / 8 * 8, row);
	}

	static void refused(int code, int extended, ThrowingRunnable call) {
		JposException e = assertThrows(JposException.class, call);
		// Code and extended code are compared as one string so a failure shows both.
		assertEquals(code + "/" + extended, e.getErrorCode() + "/" + e.getErrorCodeExtended());
	}

	@Test
	public void printBitmapSendsTheImageBandByBand() throws Exception {
		// Each row gives width, alignment and the byte expected after 1B61; a numeric alignment of
		// 30 gives the same byte as left.
		int[][] calls = { { PTR_BM_ASIS, PTR_BM_LEFT, 0 }, { PTR_BM_ASIS, PTR_BM_CENTER, 1 },
				{ 40, PTR_BM_RIGHT, 2 }, { PTR_BM_ASIS, 30, 0 } };
		for (int[] c : calls) {
			ptr.printBitmap(PTR_S_RECEIPT, stripes, c[0], c[1]);
			String hex = sent();
			assertTrue(hex, hex.contains("1B61" + String.format("%02X", c[2]) + "1B535F"));
			// PTR_BM_ASIS keeps the file's width of 20 dots.
			assertRaster(hex, stripes, 20, 10, c[0] == PTR_BM_ASIS ? 20 : c[0]);
		}
		ptr.printBitmap(PTR_S_RECEIPT, square, PTR_BM_ASIS, PTR_BM_CENTER);
		assertRaster(sent(), square, 12, 12, 12);
		refused(JPOS_E_NOEXIST, 0, () -> ptr.printBitmap(PTR_S_RECEIPT, dir.getRoot() + "/none.bmp", PTR_BM_ASIS,
				PTR_BM_LEFT));
		// A 600-dot-wide bitmap is refused as too big.
		String wide = image("wide.bmp", "bmp", 600, 4);
		refused(JPOS_E_EXTENDED, JPOS_EPTR_TOOBIG, () -> ptr.printBitmap(PTR_S_RECEIPT, wide, PTR_BM_ASIS,
				PTR_BM_LEFT));
	}

	@Test
	public void setBitmapIsPrintedByEscNumberB() throws Exception {
		ptr.setBitmap(1, PTR_S_RECEIPT, square, PTR_BM_ASIS, PTR_BM_CENTER);
		String hex = sent();
		// The slot is read from the bytes sent after 1D2A rather than assumed.
		int slot = Integer.parseInt(hex.substring(hex.indexOf("1D2A") + 4, hex.indexOf("1D2A") + 6), 16);
		assertTrue(hex, hex.contains(String.format("1D2A%02X0202", slot)));
		// The escape in the text prints bitmap 1 between a and b.
		ptr.printNormal(PTR_S_RECEIPT, "a\u001b|1Bb\n");
		assertTrue(hex = sent(), hex.contains(String.format("611B61011D2F00%02X0A1B610062", slot)));
		// An empty file name removes bitmap 1, so the same text then prints a and b with no bitmap
		// bytes between them.
		ptr.setBitmap(1, PTR_S_RECEIPT, "", PTR_BM_ASIS, PTR_BM_CENTER);
		ptr.printNormal(PTR_S_RECEIPT, "a\u001b|1Bb\n");
		assertTrue(hex = sent(), hex.contains("61620D0A"));
	}

	@Test
	public void logosArePrintedByEscTLAndEscBL() throws Exception {
		ptr.setLogo(PTR_L_TOP, "T\n");
		ptr.setLogo(PTR_L_BOTTOM, "B\n");
		ptr.printNormal(PTR_S_RECEIPT, "\u001b|tLx\n\u001b|bL");
		String hex = sent();
		// The top logo, the line and the bottom logo appear in that order.
		assertTrue(hex, hex.contains("540D0A780D0A420D0A"));
	}

	@Test
	public void directIOCommands() throws Exception {
		ptr.directIO(0, new int[] { 0 }, null);
		assertTrue(sent().contains("1B351B535F"));
		DirectIOBitmapInfo info = new DirectIOBitmapInfo(PTR_S_RECEIPT, square, PTR_BM_ASIS, PTR_BM_LEFT);
		ptr.directIO(2, new int[] { 0 }, info);
		ptr.directIO(1, new int[] { 3 }, info);
		ptr.directIO(2, new int[] { 3 }, info);
		// The regex fixes the order of the three sequences but allows other bytes between them.
		assertTrue(sent().matches("1B2301.*1D2A010202.*1D2F0001.*"));
		ptr.setMapMode(PTR_MM_METRIC);
		// In metric map mode the width 300 is in metric units, so map mode is set back to dots
		// right after.
		ptr.directIO(1, new int[] { 4 }, new DirectIOBitmapInfo(PTR_S_RECEIPT, square, 300, PTR_BM_LEFT));
		ptr.setMapMode(PTR_MM_DOTS);
		assertTrue(sent().contains("1D2A020303"));
		ptr.directIO(2, new int[] { 0 }, info);
		// After directIO 2 with data 0, the same command with data 3 fails with FAILURE.
		refused(JPOS_E_FAILURE, 0, () -> ptr.directIO(2, new int[] { 3 }, info));
		ptr.directIO(4, new int[] { 0 }, null);
		ptr.directIO(3, new int[] { 5 }, "Hi");
		ptr.directIO(4, new int[] { 5 }, null);
		ptr.directIO(5, new int[] { 0 }, null);
		assertTrue(sent().matches(".*1B2302.*1D3A0148691D3A1D5E011B47.*100540"));
		// With FALSE, printNormal no longer sends 1B535F; TRUE restores it before the next checks.
		ptr.directIO(6, new int[] { 0 }, Boolean.FALSE);
		ptr.printNormal(PTR_S_RECEIPT, "x\n");
		assertFalse(sent().contains("1B535F"));
		ptr.directIO(6, new int[] { 0 }, Boolean.TRUE);
		ptr.directIO(7, new int[] { PTR_S_RECEIPT }, "y\n");
		assertTrue(sent().endsWith("790A"));
		// An unknown command number is refused with ILLEGAL.
		refused(JPOS_E_ILLEGAL, 0, () -> ptr.directIO(99, new int[] { 0 }, null));
	}
}
