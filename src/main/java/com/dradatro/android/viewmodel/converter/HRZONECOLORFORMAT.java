/*
 * Maps the heart-rate zone in args[0] to a color resource id for binding. Each regular zone gets
 * its own color, while the out-of-range zones reuse or fall back to other colors.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.roadbike.lite.R;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class HRZONECOLORFORMAT extends Converter<Integer> {

    public HRZONECOLORFORMAT(IObservable<?>[] dependents) {
        super(Integer.class, dependents);
    }

    @Override
    public Integer calculateValue(Object... args) throws Exception {

        return formatValue(args);
    }

    public static Integer formatValue(Object... args) {
        // Starting value kept for null and for any zone not listed below, such as Invalid, which
        // therefore stay transparent.
        int ret = android.R.color.transparent;

        HeartRateZoneStatistics.HrZone type = (HeartRateZoneStatistics.HrZone) args[0];

        if (type != null) {
            switch (type) {
                case Easy:
                    ret = R.color.heart_rate_zone_easy;
                    break;
                case FatBurning:
                    ret = R.color.heart_rate_zone_fatburning;
                    break;
                case Aerobic:
                    ret = R.color.heart_rate_zone_aerobic;
                    break;
                case Anaerobic:
                    ret = R.color.heart_rate_zone_anaerobic;
                    break;
                case RedLine:
                    ret = R.color.heart_rate_zone_redline;
                    break;
                // TooHigh shares the red-line color, and TooLow uses grey rather than a zone
                // color.
                case TooHigh:
                    ret = R.color.heart_rate_zone_redline;
                    break;
                case TooLow:
                    ret = R.color.grey;
                    break;

            }
        }

        return ret;
    }

}
