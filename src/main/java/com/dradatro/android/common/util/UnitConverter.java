package com.dradatro.android.common.util;

import android.content.Context;

import com.dradatro.android.common.R;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.text.NumberFormat;

/**
 * Unit conversions and unit texts.
 */
public final class UnitConverter
{
	private UnitConverter()
	{
	}

	/**
	 * Scales the value by numerator / denominator: convert(1000, 8, 5) gives 1600.
	 */
	public static float convert(float value, int numerator, int denominator)
	{
		return value * numerator / denominator;
	}

	/**
	 * The weight, already in the unit system's unit, with one decimal and "kg" or "lb".
	 */
	public static String formatWeight(Context context, float weight, boolean metric)
	{
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(1);
		return format.format(weight) + " " + context.getString(metric ? R.string.kg_short : R.string.lb_short);
	}

	/**
	 * Metres in kilometres, or in miles when the user's unit system is imperial.
	 */
	public static double convertDistance(double meters)
	{
		boolean metric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
		return metric ? meters / 1000 : meters / 1609.344;
	}
}
