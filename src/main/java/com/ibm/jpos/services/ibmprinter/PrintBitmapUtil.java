package com.ibm.jpos.services.ibmprinter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.ibm.jpos.services.DeviceServiceAbstraction;
import com.ibm.jpos.util.Tracer;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Loads bitmaps, checks them against the device and keeps track of what is downloaded to the
 * printer (bitmaps and messages) and in which printer slot.
 *
 * The stream it makes from a bitmap file is: byte 0 the mode (2 print; for a set bitmap the
 * printer slot once it is downloaded), byte 1 the bytes per row, byte 2 the number of 8-row
 * bands, then the bands, each packed by the implementor for its station.
 */
public class PrintBitmapUtil
{
	private static final String className = "PrintBitmapUtil";

	/**
	 * The bitmaps and messages downloaded to the printer
	 */
	public CacheVector cacheVector = new CacheVector();

	/**
	 * The next printer slot for a bitmap
	 */
	public int bitmapIndex = 1;

	/**
	 * The next printer slot for a message
	 */
	public int messageIndex = 1;

	private DeviceServiceAbstraction deviceServiceAbstraction;

	private PrintBitmapUtilImplementor implementor;

	public PrintBitmapUtil(DeviceServiceAbstraction deviceServiceAbstraction, PrintBitmapUtilImplementor implementor)
	{
		this.deviceServiceAbstraction = deviceServiceAbstraction;
		this.implementor = implementor;
	}

	/**
	 * Loads the bitmap of the data, scales it to the width of the data (PTR_BM_ASIS keeps it),
	 * checks its size and stores its stream in the data. A set bitmap with an empty file name
	 * (which removes it) is not loaded.
	 *
	 * @param data the bitmap request
	 * @param type 2 for printBitmap, 16 for setBitmap
	 * @param maxWidth the widest bitmap the station takes, in dots
	 * @exception JposException JPOS_E_NOEXIST if the file does not exist, JPOS_E_EXTENDED with
	 *                JPOS_EPTR_BADFORMAT if it is no image the JDK reads, or JPOS_EPTR_TOOBIG
	 */
	public void validateBitmap(PrintBitmapData data, int type, int maxWidth) throws JposException
	{
		Tracer.trace(4, className, "validateBitmap(" + data.getFileName() + ", " + type + ", " + maxWidth + ")", "Entry");
		int station = data.getStation();
		implementor.checkMode(station, type);
		if (type == 16 && "".equals(data.getFileName()))
		{
			data.setBitmapStream(null);
			Tracer.trace(4, className, "validateBitmap()", "Exit");
			return;
		}

		BufferedImage image = readImage(data.getFileName());
		int width = data.getWidth() == POSPrinterConst.PTR_BM_ASIS ? image.getWidth() : data.getWidth();
		if (width < 1)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Illegal bitmap width: " + width);
		// The height follows the width, so the picture keeps its proportions.
		int height = Math.max(1, (int) Math.round((double) image.getHeight() * width / image.getWidth()));
		int columns = (width + 7) / 8;
		int bands = (height + 7) / 8;
		if (width > maxWidth || width > implementor.getMaxBitmapWidth(station)
				|| height > implementor.getMaxBitmapHeight(station)
				|| bands > implementor.getStationMaxBitmapHeight(station)
				|| (type == 16 ? 3 + columns * 8 * bands > implementor.getMaxSetBitmapSize(station)
						: columns * 8 > implementor.getMaxPrintBitmapSize()))
			throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_TOOBIG, "Bitmap too big: "
					+ width + " x " + height + " dots");

		PrintBitmapImageInfo info = new PrintBitmapImageInfo();
		info.width = width;
		info.height = height;
		info.pixels = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				info.pixels[y * width + x] = isBlack(image.getRGB(x * image.getWidth() / width, y * image.getHeight()
						/ height)) ? ~0 : 0;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(type);
		stream.write(columns);
		stream.write(bands);
		while (!info.done)
			stream.write(implementor.getNextByteForStation(station, info));
		data.setBitmapStream(stream.toByteArray());
		Tracer.trace(4, className, "validateBitmap() = " + width + " x " + height + " dots", "Exit");
	}

	/**
	 * Downloads a set bitmap (validated with type 16) to the printer, in the slot it had or in
	 * the next free one.
	 */
	public void doSetBitmap(SetBitmapData data) throws JposException
	{
		Tracer.trace(4, className, "doSetBitmap(" + data.getBitmapNumber() + ")", "Entry");
		int station = data.getStation();
		CacheVectorEntry entry = cacheVector.get(CacheVector.BITMAP, station, data.getBitmapNumber());
		if (entry == null)
		{
			entry = new CacheVectorEntry(CacheVector.BITMAP, station, data.getBitmapNumber(), bitmapIndex++);
			cacheVector.addElement(entry);
		}
		byte[] stream = data.getBitmapStream();
		stream[0] = (byte) entry.index;
		implementor.downloadData(station, stream, stream.length, data.getBitmapNumber());
		Tracer.trace(4, className, "doSetBitmap() slot " + entry.index, "Exit");
	}

	/**
	 * Downloads a message to the printer, in the slot it had or in the next free one. Messages
	 * belong to no station (-1).
	 */
	public void doSetLogo(int id, String data) throws JposException
	{
		Tracer.trace(4, className, "doSetLogo(" + id + ")", "Entry");
		CacheVectorEntry entry = cacheVector.get(CacheVector.MESSAGE, -1, id);
		if (entry == null)
		{
			entry = new CacheVectorEntry(CacheVector.MESSAGE, -1, id, messageIndex++);
			cacheVector.addElement(entry);
		}
		implementor.downloadData(-1, data, data.length(), entry.index);
		Tracer.trace(4, className, "doSetLogo() slot " + entry.index, "Exit");
	}

	/**
	 * Reads the image file with the JDK's image readers.
	 */
	private BufferedImage readImage(String fileName) throws JposException
	{
		if (fileName == null || !new File(fileName).isFile())
			throw new JposException(JposConst.JPOS_E_NOEXIST, "No bitmap file " + fileName);
		BufferedImage image = null;
		try
		{
			image = ImageIO.read(new File(fileName));
		}
		catch (IOException e)
		{
		}
		if (image == null)
			throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT,
					"Not a bitmap the device service reads: " + fileName);
		return image;
	}

	/**
	 * A pixel prints black when it is more dark than light and not transparent.
	 */
	private static boolean isBlack(int argb)
	{
		int luminance = (299 * ((argb >> 16) & 0xFF) + 587 * ((argb >> 8) & 0xFF) + 114 * (argb & 0xFF)) / 1000;
		return (argb >>> 24) >= 128 && luminance < 128;
	}
}
