/*
 * Checks PrintBitmapUtil against Device, a small implementor that fixes the size limits and
 * records each download it is asked for. Test images are drawn into a BufferedImage, written as
 * PNG into a temporary folder and passed to validateBitmap inside a SetBitmapData, which fills the
 * data's bitmap stream. Device keeps the last PrintBitmapImageInfo it saw, so the scaled pixels
 * can be inspected afterwards. The tests cover the stream layout, proportional scaling with the
 * black-pixel rule, the error codes for bad or oversized bitmaps, and how doSetBitmap and
 * doSetLogo assign printer slots kept in cacheVector.
 */
package com.ibm.jpos.services.ibmprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * The size rules, the stream and the printer slots of PrintBitmapUtil, with the impact packing.
 */
public class PrintBitmapUtilTest implements POSPrinterConst, JposConst {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** 40 x 24 dots, 3 bands, 30 bytes a band, 34 bytes a set bitmap; records the calls. */
	static class Device implements PrintBitmapUtilImplementor {
		/**
		 * Replaced on each getNextByteForStation call, so after validateBitmap it holds the image
		 * the last stream was built from.
		 */
		PrintBitmapImageInfo info;
		Vector calls = new Vector();
		public void checkMode(int station, int mode) throws JposException {
			// Only modes 2 and 16 are accepted; any other mode fails with JPOS_E_ILLEGAL, as the
			// mode-1 case below expects.
			if (mode != 2 && mode != 16)
				throw new JposException(JPOS_E_ILLEGAL);
		}
		public int getMaxBitmapWidth(int station) { return 40; }
		public int getMaxBitmapHeight(int station) { return 24; }
		public int getStationMaxBitmapHeight(int station) { return 3; }
		public int getMaxPrintBitmapSize() { return 30; }
		public int getMaxSetBitmapSize(int station) { return 34; }
		/**
		 * Uses the impact packing for every station and keeps the info for the assertions.
		 */
		public short getNextByteForStation(int station, PrintBitmapImageInfo info) {
			this.info = info;
			return info.getNextByteForImpact(info);
		}
		/**
		 * The expected strings show the slot carried in the first byte of the downloaded bitmap.
		 */
		public void downloadData(int station, byte[] bitmap, int size, int number) {
			calls.add(station + " " + number + " slot " + bitmap[0]);
		}
		/**
		 * Message downloads record station, text and slot; the expected strings show station -1.
		 */
		public void downloadData(int station, String data, int size, int slot) {
			calls.add(station + " " + data + " slot " + slot);
		}
	}

	Device device = new Device();
	PrintBitmapUtil util = new PrintBitmapUtil(null, device);

	/**
	 * Builds a w x h ARGB image filled row by row, value k going to column k % w and row k / w;
	 * any pixel not given stays 0, which is fully transparent.
	 */
	String image(int w, int h, int... argb) throws Exception {
		BufferedImage i = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int k = 0; k < argb.length; k++)
			i.setRGB(k % w, k / w, argb[k]);
		File f = dir.newFile();
		ImageIO.write(i, "png", f);
		return f.getPath();
	}

	/**
	 * Wraps the file in receipt, left-aligned SetBitmapData; width is a dot count or PTR_BM_ASIS.
	 * validateBitmap, given mode type and station width maxWidth, fills the stream or throws.
	 */
	byte[] stream(String file, int width, int type, int maxWidth) throws JposException {
		PrintBitmapData data = new SetBitmapData(1, PTR_S_RECEIPT, file, width, PTR_BM_LEFT, null);
		util.validateBitmap(data, type, maxWidth);
		return data.getBitmapStream();
	}

	@Test
	public void theStreamHoldsModeColumnsBandsAndEachColumnOfABand() throws Exception {
		int[] px = new int[10 * 9];
		px[0] = px[9] = px[8 * 10] = 0xFF000000;	// three corners black
		// A 10 x 9 image with black pixels at columns and rows (0,0), (9,0) and (0,8), in mode 2
		// on a 40-dot station.
		byte[] s = stream(image(10, 9, px), PTR_BM_ASIS, 2, 40);
		byte[] want = new byte[3 + 2 * 8 * 2];	// 2 bytes a row, 2 bands of 16 columns
		// The header is mode 2, 2 bytes a row (10 dots rounded up to 16) and 2 bands (9 rows need
		// a second band).
		want[0] = want[1] = want[2] = 2;
		// Each column of a band is one byte with the top row in bit 0x80: (0,0) lands at 3, (9,0)
		// at 3 + 9, and (0,8), the first row of the second band, at 3 + 16.
		want[3] = want[3 + 9] = want[3 + 16] = (byte) 0x80;
		assertArrayEquals(want, s);
	}

	@Test
	public void theWidthScalesKeepingProportionsAndDarkOpaquePixelsAreBlack() throws Exception {
		// Opaque black, opaque dark gray, opaque light gray and transparent black; scaling 4 dots
		// to 8 doubles each pixel across and gives 2 rows.
		String file = image(4, 1, 0xFF000000, 0xFF404040, 0xFFC0C0C0, 0x00000000);
		stream(file, 8, 2, 40);
		assertEquals(8, device.info.width);
		assertEquals(2, device.info.height);
		// ~0 is black and 0 white: the two dark opaque pixels give four black columns, while the
		// light gray and the transparent pixel, black in color, give white.
		int[] row = { ~0, ~0, ~0, ~0, 0, 0, 0, 0 };
		for (int k = 0; k < 16; k++)
			assertEquals("pixel " + k, row[k % 8], device.info.pixels[k]);
	}

	@Test
	public void missingUnreadableAndTooBigBitmapsAreRefused() throws Exception {
		File text = dir.newFile();
		new FileWriter(text).append("no image").close();
		String ok = image(16, 16);
		// With an empty name, mode 16 returns a null stream rather than throwing, while the mode-2
		// case below throws JPOS_E_NOEXIST.
		assertNull(stream("", PTR_BM_ASIS, 16, 40));
		// In the 13-dot case the 4 x 8 image is scaled to 13 wide, so 8 * 13 / 4 = 26 rows exceed
		// the limit of 24, and a 32-dot width takes 32 bytes a band, over the limit of 30.
		Object[][] cases = { { "", PTR_BM_ASIS, 2, 40, JPOS_E_NOEXIST },
				{ dir.getRoot() + "/none.bmp", PTR_BM_ASIS, 2, 40, JPOS_E_NOEXIST },
				{ text.getPath(), PTR_BM_ASIS, 2, 40, JPOS_EPTR_BADFORMAT },
				{ ok, PTR_BM_ASIS, 1, 40, JPOS_E_ILLEGAL },
				{ ok, PTR_BM_ASIS, 2, 15, JPOS_EPTR_TOOBIG },	// wider than the station
				{ image(41, 1), PTR_BM_ASIS, 2, 80, JPOS_EPTR_TOOBIG },	// wider than the device
				{ image(4, 8), 13, 2, 40, JPOS_EPTR_TOOBIG },	// 26 rows
				{ image(32, 8), PTR_BM_ASIS, 2, 40, JPOS_EPTR_TOOBIG },	// 32 bytes a band
				{ ok, PTR_BM_ASIS, 16, 40, JPOS_EPTR_TOOBIG } };	// 3 + 2 * 8 * 2 > 34
		for (Object[] c : cases) {
			JposException e = assertThrows(JposException.class,
					() -> stream((String) c[0], (Integer) c[1], (Integer) c[2], (Integer) c[3]));
			// Printer-specific failures come as JPOS_E_EXTENDED, so in that case the extended code
			// is compared instead.
			assertEquals(c[0] + " " + c[1], c[4], e.getErrorCode() == JPOS_E_EXTENDED ? e.getErrorCodeExtended()
					: e.getErrorCode());
		}
		// The same 16 x 16 image scaled to 8 dots wide needs 3 + 1 * 8 * 1 = 11 bytes, within 34,
		// so it must not throw.
		stream(ok, 8, 16, 40);
	}

	@Test
	public void setBitmapsAndMessagesKeepTheirPrinterSlots() throws Exception {
		String file = image(8, 8);
		// Receipt bitmaps 1, 2 and 1 again, then slip bitmap 1, each in mode 16.
		int[][] sets = { { PTR_S_RECEIPT, 1 }, { PTR_S_RECEIPT, 2 }, { PTR_S_RECEIPT, 1 }, { PTR_S_SLIP, 1 } };
		for (int[] s : sets) {
			SetBitmapData data = new SetBitmapData(s[1], s[0], file, PTR_BM_ASIS, PTR_BM_LEFT, null);
			util.validateBitmap(data, 16, 40);
			util.doSetBitmap(data);
		}
		util.doSetLogo(5, "Hi");
		util.doSetLogo(6, "Ho");
		util.doSetLogo(5, "Hu");
		// Receipt bitmaps 1 and 2 get slots 1 and 2, and setting 1 again reuses slot 1; slip
		// bitmap 1 gets slot 3, so bitmap slots are counted across stations. Messages count their
		// own slots: 5 gets 1, 6 gets 2 and 5 again reuses 1.
		assertEquals("[2 1 slot 1, 2 2 slot 2, 2 1 slot 1, 4 1 slot 3, -1 Hi slot 1, -1 Ho slot 2, -1 Hu slot 1]",
				device.calls.toString());
		// cacheVector looks up a slot by kind, station and number, with messages filed under
		// station -1.
		assertEquals(2, util.cacheVector.get(CacheVector.MESSAGE, -1, 6).index);
		assertEquals(3, util.cacheVector.get(CacheVector.BITMAP, PTR_S_SLIP, 1).index);
	}
}
