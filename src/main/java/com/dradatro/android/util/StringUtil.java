package com.dradatro.android.util;

import android.util.Base64;

/**
 * String helpers.
 */
public final class StringUtil
{
	private StringUtil()
	{
	}

	/**
	 * Base64 of the bytes, on one line.
	 */
	public static String encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
