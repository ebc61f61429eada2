package com.dradatro.android.util;

/**
 * Geographic helpers on a spherical earth.
 */
public final class GeoUtils
{
	private static final double EARTH_RADIUS_KM = 6371.0d;

	/**
	 * A latitude/longitude rectangle in degrees.
	 */
	public static class BoundingBox
	{
		private final double minLatitude;
		private final double maxLatitude;
		private final double minLongitude;
		private final double maxLongitude;

		BoundingBox(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude)
		{
			this.minLatitude = minLatitude;
			this.maxLatitude = maxLatitude;
			this.minLongitude = minLongitude;
			this.maxLongitude = maxLongitude;
		}

		public double getMinLatitude()
		{
			return minLatitude;
		}

		public double getMaxLatitude()
		{
			return maxLatitude;
		}

		public double getMinLongitude()
		{
			return minLongitude;
		}

		public double getMaxLongitude()
		{
			return maxLongitude;
		}
	}

	private GeoUtils()
	{
	}

	/**
	 * The square of the given side length (km) centred on the point. The longitude span widens
	 * with the latitude, so that the box is as wide as it is high on the ground.
	 */
	public static BoundingBox getBoundingBox(float latitude, float longitude, int sideLengthKm)
	{
		double halfSideKm = sideLengthKm / 2.0d;
		double deltaLatitude = Math.toDegrees(halfSideKm / EARTH_RADIUS_KM);
		double deltaLongitude = Math.toDegrees(halfSideKm / (EARTH_RADIUS_KM * Math.cos(Math.toRadians(latitude))));
		return new BoundingBox(latitude - deltaLatitude, latitude + deltaLatitude, longitude - deltaLongitude, longitude + deltaLongitude);
	}
}
