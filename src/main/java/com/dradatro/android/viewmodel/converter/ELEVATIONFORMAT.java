/*
 * Formats an elevation as whole metres or feet, optionally followed by a unit label, for both the
 * binding and direct static callers.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.CommonUtils;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class ELEVATIONFORMAT extends Converter<CharSequence>
{
    public ELEVATIONFORMAT(IObservable<?>[] dependents)
    {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception
    {

        return formatValue(args);
    }

    public static CharSequence formatValue(Object... args)
    {
        CharSequence ret = null;

        if (!CommonUtils.isValid(args))
        {
            return ret;
        }

        // shortValue drops any fraction and narrows to the short range, so 123.9 becomes 123.
        short elevation = ((Number) args[0]).shortValue();

        String unit = "";
        // Only a third argument supplies the unit. With it, 250 metric and m give 250 m; without
        // it, the result is just 250.
        if (args.length == 3)
        {
            unit = (String) args[2];
        }

        boolean isMetric = ((Boolean) args[1]).booleanValue();
        if (!isMetric)
        {
            // Metres to feet when not metric, e.g. 100 becomes 328, cast back to a short.
            elevation = (short) (elevation * 3.28084f);
        }

        if (unit.equals(""))
        {
            ret = String.valueOf(elevation);
        }
        else
        {
            ret = elevation + " " + unit;
        }

        return ret;
    }

}
