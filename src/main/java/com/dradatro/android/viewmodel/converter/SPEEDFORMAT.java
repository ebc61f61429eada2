/*
 * Formats a speed as text with NumberFormat in the default locale. Negative and NaN values become
 * 0, the value is capped at 999, and it is divided by 1.609344 when the metric flag is false.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.common.util.CommonUtils;

import gueei.binding.Converter;
import gueei.binding.IObservable;

import java.text.NumberFormat;

public class SPEEDFORMAT extends Converter<CharSequence> {

	public SPEEDFORMAT(IObservable<?>[] dependents) {
		super(CharSequence.class, dependents);
	}

	@Override
	public CharSequence calculateValue(Object... args) throws Exception {
		// A unit is appended only when four arguments are given. Otherwise a trailing space
		// remains. Invalid arguments give null, as formatValue does.
		String unitString = args.length == 4 ? (String)args[3] : "";
		return CommonUtils.areArgumentsValid(args) ? formatValue(args) + " " + unitString : null;
	}
	
	public static CharSequence formatValue(Object... args) {
		if (!CommonUtils.areArgumentsValid(args)) {
			return null;
		}

		NumberFormat nf = NumberFormat.getInstance();
		Float result = (Float)args[0];
		// Fraction digits are chosen from the raw value, before the clamps and the conversion.
		// With metric false, 120 prints "75" while 12.34 prints "7.7". NaN keeps one digit and
		// prints "0.0".
		if (result >= 100.0f) {
			nf.setMaximumFractionDigits(0);
		} else {
			nf.setMaximumFractionDigits(1);
			nf.setMinimumFractionDigits(1);
		}
		
		result = Float.isNaN(result) || (result < 0.0f) ? 0.0f : result;
		result = Math.min(999.0f, result);
		
		if (!((Boolean) args[1])) {
			result /= 1.609344f;
		}
		return nf.format(result);
	}

}
