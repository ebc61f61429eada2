/*
 * Maps the workout type in args[0] to a view visibility, reading the screen size from DeviceUtils
 * on every call. INTERVALSHORTHDPICONVERTER uses the same 900 bound the other way round, so for an
 * interval workout exactly one of the two gives VISIBLE.
 */
package com.dradatro.android.viewmodel.converter;

import android.view.View;

import com.dradatro.android.common.util.DeviceUtils;
import com.dradatro.android.data.WorkoutType;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class INTERVALLONGHDPICONVERTER extends Converter<Integer> {

	public INTERVALLONGHDPICONVERTER(IObservable<?>[] dependents) {
		super(Integer.class, dependents);
	}

	@Override
	public Integer calculateValue(Object... args) throws Exception {
		int[] screenSize = DeviceUtils.getScreenSize(getContext());
		// Shown only for interval workouts when screenSize[1] is at least 900.
		return (((WorkoutType.Type) args[0] == WorkoutType.Type.Interval) && screenSize[1] >= 900) ? View.VISIBLE : View.GONE;
	}

}
