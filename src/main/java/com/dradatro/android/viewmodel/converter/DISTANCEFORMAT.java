/*
 * Formats a distance with a locale NumberFormat, dividing args[0] by 1000 and, when args[1] is
 * false, converting further to miles.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.CommonUtils;

import gueei.binding.Converter;
import gueei.binding.IObservable;

import java.text.NumberFormat;

public class DISTANCEFORMAT extends Converter<CharSequence> {

    public DISTANCEFORMAT(IObservable<?>[] dependents) {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {
        if (!CommonUtils.isValid(args)) {
            return null;
        }

        return formatValue(args);
    }

    public static CharSequence formatValue(Object... args) {

        CharSequence ret = "";

        int decimals = 1;
        NumberFormat formatter = NumberFormat.getInstance();

        float distance = 0;

        // Long and Integer inputs are divided as whole values, e.g. 12345 becomes 12.345. Anything
        // else is cast to Float, so other types throw ClassCastException.
        if (args[0] instanceof Long) {
            distance = ((Long) args[0]).longValue() / 1000.0f;
        } else if (args[0] instanceof Integer) {
            distance = ((Integer) args[0]).intValue() / 1000.0f;
        } else {
            distance = ((Float) args[0]) / 1000.0f;
        }

        boolean isMetric = (Boolean) args[1];
        if (!isMetric) {
            // Kilometres to miles, e.g. 16.09344 becomes 10.0.
            distance = distance / 1.609344f;
        }

        // With four args, args[3] fixes the decimals. Otherwise args[2] is used, lowered to 1 once
        // the converted distance reaches 100.
        if (args.length == 4) {
            decimals = (Integer) args[3];
        } else {
            decimals = (Integer) args[2];

            if (distance >= 100) {
                decimals = 1;
            } else if (distance >= 1000) {
                decimals = 0;
            }
        }

        // Minimum and maximum are equal so trailing zeros stay: 5 with two decimals prints 5.00 in
        // an English locale.
        formatter.setMaximumFractionDigits(decimals);
        formatter.setMinimumFractionDigits(decimals);

        ret = formatter.format(distance);

        return ret;
    }

}
