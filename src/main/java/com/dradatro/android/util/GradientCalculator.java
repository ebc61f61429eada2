package com.dradatro.android.util;

import com.dradatro.android.data.GradientData;
import com.dradatro.android.data.GradientZoneData.GradientZone;

/**
 * Sorts a slope into its gradient zone.
 */
public final class GradientCalculator
{
	private GradientCalculator()
	{
	}

	/**
	 * The zone of a slope given in percent: its angle in degrees below the lower flat border is
	 * down, above the upper border up, otherwise flat; no slope (NaN) has no zone.
	 */
	public static GradientZone getGradientZone(float slope)
	{
		if (Float.isNaN(slope))
		{
			return GradientZone.TYPE_NA;
		}
		double degrees = Math.toDegrees(Math.atan(slope / 100.0));
		if (degrees < GradientData.GRADIENT_ZONE_12)
		{
			return GradientZone.TYPE_DOWN;
		}
		if (degrees > GradientData.GRADIENT_ZONE_23)
		{
			return GradientZone.TYPE_UP;
		}
		return GradientZone.TYPE_FLAT;
	}
}
