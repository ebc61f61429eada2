/*
 * Formats a Float humidity in args[0] as a whole percentage, truncating the fraction, e.g. 65.8
 * becomes 65%. Negative, null or non-Float input shows a dash.
 */
package com.dradatro.android.viewmodel.converter;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class HUMIDITYFORMAT extends Converter<CharSequence> {

    public HUMIDITYFORMAT(IObservable<?>[] dependents) {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {

        Object arg = args[0];
        if (arg instanceof Float) {
            float humidity = (Float) arg;
            if (humidity >= 0) {
                return ((int) humidity) + "%";
            }
        }

        return "-";
    }
}
