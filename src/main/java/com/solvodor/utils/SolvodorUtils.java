package com.solvodor.utils;

public class SolvodorUtils {

	/**
	 * Reverses the byte order: the device's header ints are little-endian, while DataOutputStream
	 * writes and byteArrayToInt reads big-endian.
	 */
	public static int swap32(int value) {
		return Integer.reverseBytes(value);
	}

	/**
	 * Reads the 4 bytes at offset as a big-endian int.
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
				| ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}
}
