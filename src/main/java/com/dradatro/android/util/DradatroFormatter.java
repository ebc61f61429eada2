package com.dradatro.android.util;

import java.util.Locale;

/**
 * Formats values for the app's screens.
 */
public final class DradatroFormatter
{
	private DradatroFormatter()
	{
	}

	/**
	 * A duration in milliseconds as "hh:mm:ss". Without alwaysShowHours the hours are left out
	 * while there are none ("mm:ss"), e.g. 300000 gives "05:00".
	 */
	public static String formatDuration(long milliseconds, boolean alwaysShowHours)
	{
		long seconds = Math.abs(milliseconds) / 1000;
		long hours = seconds / 3600;
		if (hours == 0 && !alwaysShowHours)
		{
			return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
	}
}
