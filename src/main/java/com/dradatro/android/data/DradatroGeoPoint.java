package com.dradatro.android.data;

/**
 * A point in microdegrees, e.g. a corner of the route search's area.
 */
public class DradatroGeoPoint
{
	private final int	latitudeE6;
	private final int	longitudeE6;

	public DradatroGeoPoint(int latitudeE6, int longitudeE6)
	{
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6()
	{
		return latitudeE6;
	}

	public int getLongitudeE6()
	{
		return longitudeE6;
	}
}
