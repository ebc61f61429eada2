/*
 * Formats a heart rate from args[0] as text, appending the localized bpm string when args[1] asks
 * for it.
 */
package com.dradatro.android.viewmodel.converter;

import android.content.Context;

import com.dradatro.android.roadbike.lite.R;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class HRFORMAT extends Converter<CharSequence> {

    public HRFORMAT(IObservable<?>[] dependents) {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {

        return formatValue(this.getContext(), args);
    }

    public static CharSequence formatValue(Context context, Object... args) {
        CharSequence ret = "";

        Integer hr = (Integer) args[0];
        // Null, zero or negative rates render the placeholder " - ", with its surrounding spaces.
        if (hr == null || hr.intValue() <= 0) {
            return " - ";
        }
        ret = String.valueOf(hr);

        // The unit is added for a Boolean true or an Integer 1 in args[1]. For example, 142 with
        // true gives 142, a space and the bpm string, while 142 alone gives 142.
        if ((args.length > 1) && (((args[1] instanceof Boolean) && (((Boolean) args[1]).booleanValue())) || ((args[1] instanceof Integer) && (((Integer) args[1])
                .intValue() == 1)))) {

            ret = String.format("%d %s", hr, context.getString(R.string.bpm));
        }

        return ret;
    }

}
