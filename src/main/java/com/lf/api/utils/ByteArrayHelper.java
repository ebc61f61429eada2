package com.lf.api.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Conversions between the protocol's int arrays (one byte value each), bytes and text.
 */
public final class ByteArrayHelper {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private ByteArrayHelper() {
	}

	public static byte[] toByteArray(int[] data) {
		byte[] bytes = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			bytes[i] = (byte) data[i];
		}
		return bytes;
	}

	/**
	 * The text's UTF-8 bytes after offset empty places (for a header the caller fills in).
	 */
	public static int[] toIntArray(String text, int offset) {
		byte[] bytes = text.getBytes(UTF8);
		int[] data = new int[offset + bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			data[offset + i] = bytes[i] & 0xFF;
		}
		return data;
	}

	/**
	 * The text a Base64 string holds.
	 */
	public static String decode(String base64) {
		return new String(Base64.decode(base64, Base64.NO_WRAP), UTF8);
	}

	/**
	 * The first length bytes in hex, separated by spaces.
	 */
	public static String bytesToString(int length, byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			if (i > 0) {
				text.append(' ');
			}
			text.append(String.format("%02x", bytes[i] & 0xFF));
		}
		return text.toString();
	}
}
