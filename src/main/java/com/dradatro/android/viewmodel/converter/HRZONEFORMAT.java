/*
 * Renders a heart-rate zone as a short label: 0 for TooLow, 5+ for TooHigh, a dash for Invalid,
 * and the zone's own code for every other zone.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.data.HeartRateZoneStatistics;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class HRZONEFORMAT extends Converter<CharSequence> {

    public HRZONEFORMAT(IObservable<?>[] dependents) {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {


        return formatValue(args[0]);
    }

    public static String formatValue(Object arg) {
        String ret = "";

        // Only args[0] is read. It must be a non-null HrZone, because switching on a null enum
        // throws NullPointerException.
        HeartRateZoneStatistics.HrZone type = (HeartRateZoneStatistics.HrZone) arg;

        switch (type) {
            case TooLow:
                ret = "0";
                break;
            case TooHigh:
                ret = "5+";
                break;
            case Invalid:
                ret = "-";
                break;
            default:
                ret = String.valueOf(type.getCode());

        }

        return ret;
    }

}
