package com.ibm.jpos.services.jcomm;

/**
 * The header of one track block in what the 4840 RS-232 magnetic stripe reader
 * sends for a card. A card is one block per track read, then the END byte:
 * <pre>
 *   header      HEADER | TRACK_ERROR (the track could not be read) | the track bit
 *               (1, 2, 4: ISO track 1, 2, 3; 8: track J)
 *   track data  the track's bytes, each below 0x80, up to the next byte with the HEADER bit
 * </pre>
 * Track 1 is sent as 6-bit values (character - 0x20), tracks 2 and 3 as 4-bit
 * values (character - 0x30), without their sentinels.
 */
public class Rs232MsrDataHdr
{
	/** Set in a header byte and in END only. */
	public static final int HEADER = 0x80;
	/** Set in the header of a track that could not be read. */
	public static final int TRACK_ERROR = 0x40;
	/** The track bit of a header. */
	public static final int TRACK_BITS = 0x0F;
	/** Ends a card: a header of no track. */
	public static final int END = HEADER;

	private int track = 0;
	private boolean trackError = false;
	private int length;
	private int trackIndex;

	/**
	 * Reads the header at offset and finds the end of its track data. Past the
	 * end of the data there is a header of no track with no data.
	 */
	public Rs232MsrDataHdr(byte[] msrData, int offset)
	{
		if (offset < msrData.length && (msrData[offset] & HEADER) != 0)
		{
			track = msrData[offset] & TRACK_BITS;
			trackError = (msrData[offset] & TRACK_ERROR) != 0;
		}
		trackIndex = offset + 1;
		while (trackIndex < msrData.length && (msrData[trackIndex] & HEADER) == 0)
			trackIndex++;
		length = trackIndex - offset - 1;
	}

	/** @return the track bit: 1, 2, 4 or 8 (track J); 0 for no track. */
	public int getTrack()
	{
		return track;
	}

	/** @return the number of data bytes after the header. */
	public int getLength()
	{
		return length;
	}

	public boolean getTrackError()
	{
		return trackError;
	}

	/** @return the offset of the next header. */
	public int getTrackIndex()
	{
		return trackIndex;
	}
}
