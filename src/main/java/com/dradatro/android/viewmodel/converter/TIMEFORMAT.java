package com.dradatro.android.viewmodel.converter;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import gueei.binding.Converter;
import gueei.binding.IObservable;

/**
 * Formats milliseconds. Patterns: "hh:mm:ss" (hours, minutes, seconds of a duration), "hh:mm:ssV"
 * (the same, the hours left out while there are none), "mm:ss" (all of the duration in minutes and
 * seconds) and "time" (the time of day of a timestamp).
 */
public class TIMEFORMAT extends Converter<CharSequence> {

    public TIMEFORMAT(IObservable<?>[] dependents) {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {
        return formatValue(args[0], (String) args[1]);
    }

    public static CharSequence formatValue(Object milliseconds, String pattern) {
        long ms = ((Number) milliseconds).longValue();
        if (pattern.equals("time")) {
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(ms));
        }
        long seconds = Math.abs(ms) / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        if (pattern.equals("mm:ss") || (pattern.equals("hh:mm:ssV") && h == 0)) {
            return String.format(Locale.US, "%02d:%02d", seconds / 60, s);
        }
        return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
    }
}
