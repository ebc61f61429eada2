/*
 * Formats a heart-rate value or range followed by the localized bpm string, choosing the layout
 * from the number of arguments.
 */
package com.dradatro.android.viewmodel.converter;

import com.dradatro.android.roadbike.lite.R;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class HRZONERANGEFORMAT extends Converter<CharSequence> {

	public HRZONERANGEFORMAT(IObservable<?>[] dependents) {
		super(CharSequence.class, dependents);
	}

	@Override
	public CharSequence calculateValue(Object... args) throws Exception {
		CharSequence ret = "";

		// A single Integer prints one value, e.g. 130 followed by the bpm string.
		if (args.length == 1 && args[0] instanceof Integer && (Integer) args[0] != null) {
			Integer bpm = (Integer) args[0];
			ret = String.format("%d %s", bpm, this.getContext().getString(R.string.bpm));
		} else if (args.length == 2 && args[0] != null && args[1] != null) {
			Integer lower = (Integer) args[0];
			Integer upper = (Integer) args[1];
			if (lower == null || upper == null) {
				ret = "-";
				return ret;
			}

			ret = String.format("%d - %d %s", lower, upper - 1, this.getContext().getString(R.string.bpm));
		} else if (args.length == 3 && args[0] != null && args[1] != null && args[2] != null) {
			Integer lower = (Integer) args[0];
			Integer upper = (Integer) args[1];
			if (lower == null || upper == null) {
				ret = "-";
				return ret;
			}

			ret = String.format("%d - %d %s", lower, upper, this.getContext().getString(R.string.bpm));
		} else {
			ret = "-";
		}

		return ret;
	}

}
