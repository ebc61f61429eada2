/*
 * Gives View.VISIBLE for an interval workout when the second value from DeviceUtils.getScreenSize
 * is under 900, and View.GONE otherwise. args[0] must be a WorkoutType.Type, or the cast throws
 * out of calculateValue.
 */
package com.dradatro.android.viewmodel.converter;

import android.view.View;

import com.dradatro.android.common.util.DeviceUtils;
import com.dradatro.android.data.WorkoutType;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class INTERVALSHORTHDPICONVERTER extends Converter<Integer> {

	public INTERVALSHORTHDPICONVERTER(IObservable<?>[] dependents) {
		super(Integer.class, dependents);
	}

	@Override
	public Integer calculateValue(Object... args) throws Exception {
		int[] screenSize = DeviceUtils.getScreenSize(getContext());
		return (((WorkoutType.Type) args[0] == WorkoutType.Type.Interval) && screenSize[1] < 900) ? View.VISIBLE : View.GONE;
	}

}
