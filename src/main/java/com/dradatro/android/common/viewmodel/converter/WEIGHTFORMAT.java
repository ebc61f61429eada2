/*
 * Formats a weight for binding: params[0] is a Float, params[1] a Boolean flag, and an optional
 * params[2] a String read as a boolean. The value, converted when the flag is false, goes through
 * UnitConverter.formatWeight together with the flag.
 */
package com.dradatro.android.common.viewmodel.converter;

import com.dradatro.android.common.util.UnitConverter;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class WEIGHTFORMAT extends Converter<CharSequence> {

    public WEIGHTFORMAT(IObservable<?>[] dependents) {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {
        return formatValue(args);
    }

    public CharSequence formatValue(Object... params) {

        if (params.length > 0 && params[0] instanceof Float) {
            // A value of -1 marks a missing weight and is shown as empty text.
            if (((Float) params[0]).floatValue() == -1.0f) {
                return "";
            }
        }

        // params[2] must be a String or null, and null parses as false. With three arguments, true
        // or false, the same conversion runs; any count other than two or three returns empty
        // text.
        if (params.length == 2 || (params.length == 3 && !Boolean.parseBoolean((String) params[2]))) {
            float value = (Float) params[0];

            // kilograms to pounds
            if (!(Boolean) params[1]) {
                // With the flag false, a value of 10 becomes 22.046 before formatting.
                value = value * 2.2046f;
            }

            return UnitConverter.formatWeight(getContext(),
                    value,
                    (Boolean) params[1]);
        } else if (params.length == 3) {

            float value = (Float) params[0];

            // kilograms to pounds
            if (!(Boolean) params[1]) {
                value = value * 2.2046f;
            }

            return UnitConverter.formatWeight(getContext(),
                    value,
                    (Boolean) params[1]);
        }
        return "";
    }
}
