package com.dradatro.android.common.util;

import android.location.Location;

/**
 * Distances and speeds between fixes.
 */
public final class ComputationUtil
{
	private ComputationUtil()
	{
	}

	/**
	 * Distance in metres on the ellipsoid.
	 */
	public static float calculateDistance(Location from, Location to)
	{
		float[] results = new float[1];
		Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), results);
		return results[0];
	}

	public static float getDistance(Location from, Location to)
	{
		return calculateDistance(from, to);
	}

	/**
	 * Speed in km/h of metres covered in milliseconds: 1000 m in 300000 ms gives 12.
	 */
	public static float calculateSpeed(float meters, long milliseconds)
	{
		return meters * 3600.0f / milliseconds;
	}
}
