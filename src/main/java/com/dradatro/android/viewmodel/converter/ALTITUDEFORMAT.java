package com.dradatro.android.viewmodel.converter;

import gueei.binding.Converter;
import gueei.binding.IObservable;

/**
 * Formats an altitude in metres as whole metres, or as whole feet when not metric. Unlike an
 * elevation gain it may be below zero.
 */
public class ALTITUDEFORMAT extends Converter<CharSequence> {

    public ALTITUDEFORMAT(IObservable<?>[] dependents) {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {
        return formatValue(args[0], (Boolean) args[1]);
    }

    public static CharSequence formatValue(Object altitude, boolean isMetric) {
        if (!(altitude instanceof Number)) {
            return "-";
        }
        float metres = ((Number) altitude).floatValue();
        return String.valueOf(Math.round(isMetric ? metres : metres * 3.28084f));
    }
}
