package com.ibm.jpos.util;

/**
 * A growable array of bytes for building printer commands. Every append returns this buffer,
 * so calls can be chained.
 */
public class ByteBuffer {

	private byte[] bytes = new byte[64];
	private int count = 0;

	public ByteBuffer() {
	}

	/**
	 * Appends the low 8 bits of value.
	 */
	public ByteBuffer append(int value) {
		ensure(1);
		bytes[count++] = (byte) value;
		return this;
	}

	/**
	 * Appends one byte.
	 */
	public ByteBuffer append(byte value) {
		return append((int) value);
	}

	/**
	 * Appends all bytes of data.
	 */
	public ByteBuffer append(byte[] data) {
		ensure(data.length);
		System.arraycopy(data, 0, bytes, count, data.length);
		count += data.length;
		return this;
	}

	/**
	 * Returns a copy of the bytes appended so far.
	 */
	public byte[] getBytes() {
		byte[] result = new byte[count];
		System.arraycopy(bytes, 0, result, 0, count);
		return result;
	}

	private void ensure(int more) {
		if (count + more > bytes.length) {
			byte[] grown = new byte[Math.max(bytes.length * 2, count + more)];
			System.arraycopy(bytes, 0, grown, 0, count);
			bytes = grown;
		}
	}
}
