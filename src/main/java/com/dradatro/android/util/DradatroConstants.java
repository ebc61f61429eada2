package com.dradatro.android.util;

/**
 * Constants shared by the app's own classes.
 */
public final class DradatroConstants
{
	/**
	 * Exact length of a statute mile in metres.
	 */
	public static final float METERS_PER_MILE = 1609.344f;

	/**
	 * The rounded mile (1.6 km, as UnitConverter.convert(x, 8, 5) also takes it), so that goals
	 * stored as whole metres, such as 1609 m, still show as whole miles when truncated.
	 */
	public static final float f1600 = 1600.0f;

	private DradatroConstants()
	{
	}
}
