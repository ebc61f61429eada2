/*
 * Holds one position as three floats, which only the full constructor sets. The no-argument
 * constructor leaves all three at 0, and there are no setters, so only subclasses and classes in
 * this package can change the protected fields afterwards.
 */
package com.dradatro.android.data;

import java.io.Serializable;

/**
 * A point: longitude and latitude in degrees, altitude in metres.
 */
public class GpsCoordinate implements Serializable
{
	/**
	 * A fixed version, so that Java serialization accepts instances written with the same value.
	 */
	private static final long serialVersionUID = 1L;

	protected float longitude;

	protected float latitude;

	protected float altitude;

	public GpsCoordinate()
	{
	}

	public GpsCoordinate(float longitude, float latitude, float altitude)
	{
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
	}

	public float getLongitude()
	{
		return longitude;
	}

	public float getLatitude()
	{
		return latitude;
	}

	public float getAltitude()
	{
		return altitude;
	}
}
