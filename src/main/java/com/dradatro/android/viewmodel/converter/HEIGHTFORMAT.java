package com.dradatro.android.viewmodel.converter;

import gueei.binding.Converter;
import gueei.binding.IObservable;

import java.text.NumberFormat;

public class HEIGHTFORMAT extends Converter<CharSequence> {
    public HEIGHTFORMAT(IObservable<?>[] dependents) {
        super(CharSequence.class, dependents);
    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {

        return formatValue(args);
    }

    /**
     * args[0] is the height in metres as a Float, args[1] the metric flag, and args[2] the unit
     * label. An optional String fourth arg that parses as true selects the second branch.
     */
    public static CharSequence formatValue(Object... args) {
        CharSequence ret = "";

        // Boolean.parseBoolean accepts only "true", ignoring case. Any other fourth arg uses this
        // NumberFormat branch.
        if (args.length == 3 || (args.length == 4 && !Boolean.parseBoolean((String) args[3]))) {
            int decimals = 0;
            NumberFormat formatter = NumberFormat.getInstance();

            formatter.setMaximumFractionDigits(decimals);

            boolean isMetric = (Boolean) args[1];
            if (!isMetric) {
                float heightIn = (Float) args[0] * 39.37008f; // height <Meter> * Inch/Meter factor --> [IN]
                // Example: 1.80 m is about 70.87 in, which gives 5' 10''. Both feet and inches are
                // truncated.
                int foot = (int) (heightIn / 12); // [FT] (1 FT = 12 IN)
                int inches = (int) (heightIn % 12.0f); // [IN]
                ret = foot + "' " + formatter.format(inches) + "''";
            } else {
                // Centimetres with no fraction digits. NumberFormat rounds here rather than
                // truncating.
                Float cm_float = (Float) args[0] * 100;
                ret = formatter.format(cm_float) + " " + ((String) args[2]);

            }
            return ret;
        } else if (args.length == 4) {
            boolean isMetric = (Boolean) args[1];
            if (!isMetric) {
                float heightIn = (Float) args[0] * 39.37008f; // height <Meter> * Inch/Meter factor --> [IN]
                int foot = (int) (heightIn / 12); // [FT] (1 FT = 12 IN)
                int inches = (int) (heightIn % 12.0f); // [IN]
                ret = foot + "' " + inches + "''";
            } else {
                // Floored to whole centimetres, but the double prints with ".0", e.g. 1.8 m gives
                // "180.0" and then the unit.
                double cm = Math.floor((Float) args[0] * 100);
                ret = cm + " " + ((String) args[2]);
            }
        }
        return ret;
    }
}
