/*
 * Binding converter that returns VISIBLE only when the workout type in args[1] is not Interval and
 * the second value from DeviceUtils.getDisplayDimensions is at least 960; otherwise it returns
 * GONE. args[0] is not read.
 */
package com.dradatro.android.viewmodel.converter;

import android.view.View;

import com.dradatro.android.common.util.DeviceUtils;
import com.dradatro.android.data.WorkoutType;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class BIGSCREENVISIBILITYCONVERTER extends Converter<Integer> {

	public BIGSCREENVISIBILITYCONVERTER(IObservable<?>[] dependents) {
		super(Integer.class, dependents);
	}

	@Override
	public Integer calculateValue(Object... args) throws Exception {
		int[] displayDim = DeviceUtils.getDisplayDimensions(getContext());
		if ((WorkoutType.Type) args[1] != WorkoutType.Type.Interval && displayDim[1] >= 960)
		{
			return View.VISIBLE;
		}

		return View.GONE;
	}
}
