/*
 * Returns the smaller of a number and a text maximum, as the same boxed type, for Long, Integer,
 * Float and Double. Any other value passes through untouched.
 */
package com.dradatro.android.viewmodel.converter;

import gueei.binding.Converter;
import gueei.binding.IObservable;

/**
 * Caps a number at a maximum given as text, keeping the number's type: MAX(value, '999').
 */
public class MAX extends Converter<Object> {

    public MAX(IObservable<?>[] dependents) {
        super(Object.class, dependents);
    }

    @Override
    public Object calculateValue(Object... args) throws Exception {
        return formatValue(args[0], (String) args[1]);
    }

    public static Object formatValue(Object value, String max) {
        if (value instanceof Long) {
            // The maximum is parsed on every call, and text that does not parse throws
            // NumberFormatException.
            return Math.min((Long) value, Long.parseLong(max));
        } else if (value instanceof Integer) {
            // The comparison is done in long, then cast back. The result is never above the int
            // value, so the cast cannot overflow. Example: 1500 with "999" gives 999.
            return (int) Math.min((Integer) value, Long.parseLong(max));
        } else if (value instanceof Float) {
            return Math.min((Float) value, Float.parseFloat(max));
        } else if (value instanceof Double) {
            return Math.min((Double) value, Double.parseDouble(max));
        }
        // Null, Short, BigDecimal and any other type come back unchanged.
        return value;
    }
}
