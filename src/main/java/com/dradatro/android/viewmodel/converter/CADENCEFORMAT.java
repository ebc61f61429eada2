/*
 * Formats a cadence integer as locale-formatted text, clamped to the range 0 to 999, for both the
 * binding and direct static callers.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.CommonUtils;

import gueei.binding.Converter;
import gueei.binding.IObservable;

import java.text.NumberFormat;

public class CADENCEFORMAT extends Converter<CharSequence> {

    public CADENCEFORMAT(IObservable<?>[] dependents) {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {
        return formatValue(args);
    }

    public static CharSequence formatValue(Object... args) {
        CharSequence ret = null;

        // Returns null rather than text when CommonUtils.isValid rejects the args.
        if (!CommonUtils.isValid(args)) {
            return ret;
        }

        NumberFormat formatter = NumberFormat.getInstance();

        Integer cadence = (Integer) args[0];
        // Clamping examples: -5 becomes 0 and 1200 becomes 999.
        cadence = cadence < 0 ? 0 : cadence;
        cadence = Math.min(999, cadence);

        ret = formatter.format(cadence);

        return ret;
    }

}
