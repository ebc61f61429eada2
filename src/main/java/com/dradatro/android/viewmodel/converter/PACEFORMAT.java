/*
 * Formats a pace in milliseconds as h:mm:ss or m:ss text from a value, a metric flag and a pattern
 * name. A false metric flag multiplies the value by 1.609344 before formatting, and
 * formatDiffValue puts a sign in front of the same text.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.debug.Log;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class PACEFORMAT extends Converter<CharSequence> {

	/**
	 * The patterns are positional: HHMMSS takes hours, minutes, separator, seconds and separator
	 * in that argument order.
	 */
	public static final String HHMMSS = "%1$02d%3$s%2$02d%5$s%4$02d";
	public static final String MMMSS = "%1$d%2$s%3$02d";
	public static final String MMSS = "%1$02d%2$s%3$02d";
	
	public PACEFORMAT(IObservable<?>[] dependents) {
		super(CharSequence.class, dependents);
	}

	@Override
	public CharSequence calculateValue(Object... args) throws Exception {
		return formatValue(args);
	}
	
	public static CharSequence formatValue(Object... args) {
		// If the value or the flag can't be read, the error is logged and whatever was added so
		// far is formatted, so an unreadable value formats as zero. Example: 300000 with metric
		// false becomes 482803.2, or 482.8 s, printed "08:02" for "mm:ss".
		Float result = 0.0f;

		try {
			if(args[0] instanceof Long)
				result += (Long) args[0];
			else
				result += ((Number) args[0]).floatValue();
			
			if (!((Boolean) args[1])) {
				result *= 1.609344f;
			}
		} catch (Exception e) {
			Log.e("dradatro", "paceFormat, ex", e);
		}

		return getDurationText(result, (String) args[2]);
	}

	public static CharSequence formatDiffValue(Object... args) {
		Float result = 0.0f;

		try {
			if(args[0] instanceof Long)
				result += (Long) args[0];
			else
				result += ((Number) args[0]).floatValue();
		} catch (Exception e) {
			Log.w("dradatro", "" + e.toString());
		}

		String paceString = "";
		// getDurationText drops the sign, so it is restored here. Zero counts as not positive, so
		// -15000 gives "-00:15" and 0 gives "-00:00".
		paceString = (result > 0.0f ? "+" : "-") + formatValue(args);

		return (paceString);
	}

	private static String getDurationText(Float duration, String type) {
		int h, m, s;
		duration = duration / 1000;

		// Each part is taken as an absolute value, so a negative duration prints like its positive
		// twin.
		h = Math.abs((int)(duration/3600));
		m = Math.abs((int)(duration/60 % 60));
		s = Math.abs((int)(duration%60));
		String durationText = null;
	
		if (type.equalsIgnoreCase("hh:mm:ss"))
		{
			durationText = String.format(HHMMSS, h, m, ":", s, ":");
		}
		else if (type.equalsIgnoreCase("mm:ss"))
		{
			if(h == 0)
			{
				durationText = String.format(PACEFORMAT.MMSS, m, ":", s);	
			}
			else
			{
				// Past an hour, minutes run on unpadded and are capped at 999, so 5999 s prints
				// "99:59".
				durationText = String.format(PACEFORMAT.MMMSS, Math.min(999, h*60 + m), ":", s);
			}
		}
		else if (type.equalsIgnoreCase("long"))
		{
			
		}
		return durationText;
	}

}
