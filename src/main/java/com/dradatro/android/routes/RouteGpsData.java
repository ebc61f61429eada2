package com.dradatro.android.routes;

import com.dradatro.android.data.GpsCoordinate;

/**
 * A point of a route with the distance covered up to it and the elevation gained and lost, all
 * in metres.
 */
public class RouteGpsData extends GpsCoordinate
{
	private static final long serialVersionUID = 1L;

	private float distance;

	private float elevationGain;

	private float elevationLoss;

	public RouteGpsData()
	{
		super();
	}

	public RouteGpsData(float longitude, float latitude, float altitude, float distance, float elevationGain, float elevationLoss)
	{
		super(longitude, latitude, altitude);
		this.distance = distance;
		this.elevationGain = elevationGain;
		this.elevationLoss = elevationLoss;
	}

	public float getDistance()
	{
		return distance;
	}

	public void setDistance(float distance)
	{
		this.distance = distance;
	}

	public float getElevationGain()
	{
		return elevationGain;
	}

	public void setElevationGain(float elevationGain)
	{
		this.elevationGain = elevationGain;
	}

	public float getElevationLoss()
	{
		return elevationLoss;
	}

	public void setElevationLoss(float elevationLoss)
	{
		this.elevationLoss = elevationLoss;
	}
}
