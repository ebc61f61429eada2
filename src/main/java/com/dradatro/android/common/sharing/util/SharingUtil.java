package com.dradatro.android.common.sharing.util;

import android.text.TextUtils;

/**
 * Builds the texts that are shared.
 */
public final class SharingUtil
{
	private SharingUtil()
	{
	}

	/**
	 * The message followed by the link; without a link, the message alone.
	 */
	public static String buildShareText(String message, String url)
	{
		if (TextUtils.isEmpty(url))
		{
			return message;
		}
		return TextUtils.isEmpty(message) ? url : message + " " + url;
	}
}
