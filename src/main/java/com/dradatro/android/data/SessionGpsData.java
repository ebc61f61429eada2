/*
 * Holds one recorded GPS sample of a session: the coordinate, altitude and distance/elevation
 * totals kept by RouteGpsData, plus run time, the device clock time, the fix's own time, accuracy,
 * speed and the owning session id. The Location constructor converts an Android fix and hands off
 * to the twelve-argument constructor, which passes the shared values to the parent. The other
 * constructors fill fields directly or through the parent's setters. Equality depends only on
 * position and altitude.
 */
package com.dradatro.android.data;

import android.location.Location;

import com.dradatro.android.routes.RouteGpsData;

public class SessionGpsData extends RouteGpsData
{
	private static final long serialVersionUID = 4756773791126500357L;

	private int runTime;

	/**
	 * Wall-clock time supplied by the caller, kept apart from locationTimestamp, which the
	 * Location constructor takes from the fix itself.
	 */
	private long systemTimestamp;

	private long locationTimestamp;

	private int accuracy;

	//in km/h
	private float speed;

	private long internalSessionId;

	public SessionGpsData()
	{
		super();
	}

	public SessionGpsData(Location location, int runTime, int distance, long systemTime, float altitudeGain, float altitudeLoss, long internalSessionId)
	{
		// Location reports speed in metres per second, and multiplying by 3.6 gives km/h, so 5 m/s
		// is stored as 18. Coordinates are narrowed to float, and altitude and accuracy are
		// truncated to int, so an accuracy of 7.9 m is kept as 7.
		this((float)location.getLongitude(), (float)location.getLatitude(), (int)location.getAltitude(), 
				(int)location.getAccuracy(), runTime, distance, systemTime, location.getTime(), location.getSpeed() * 3.6f, altitudeGain, altitudeLoss, 
				internalSessionId);
	}

	public SessionGpsData(int runTime, float distance, long systemtime, long timestamp, float eleGain, float eleLoss, long internalSessionId)
	{
		super();
		this.runTime = runTime;
		setDistance(distance);
		systemTimestamp = systemtime;
		locationTimestamp = timestamp;
		setElevationGain(eleGain);
		setElevationLoss(eleLoss);
	}

	public SessionGpsData(float longitude, float latitude, int altitude, int accuracy, int runTime, float distance, long systemTimestamp,
						  long locationTimestamp, float speed, float altitudeGain, float altitudeLoss, long internalSessionId)
	{
		super(longitude, latitude, altitude, distance, altitudeGain, altitudeLoss);
		this.accuracy = accuracy;
		this.runTime = runTime;
		this.systemTimestamp = systemTimestamp;
		this.locationTimestamp = locationTimestamp;
		this.speed = speed;
		this.internalSessionId = internalSessionId;
	}

	public SessionGpsData(long systemTimestamp, long locationTimestamp, float longitude, float latitude, float altitude,
						  short accuracy, float speed, int runTime, int distance, short elevationGain, short elevationLoss)
	{
		super();
		this.systemTimestamp = systemTimestamp;
		this.locationTimestamp = locationTimestamp;
		// Coordinate fields are assigned directly here instead of through the parent constructor,
		// while distance and elevation still go through the setters.
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.accuracy = accuracy;
		this.speed = speed;
		this.runTime = runTime;
		setDistance(distance);
		setElevationGain(elevationGain);
		setElevationLoss(elevationLoss);
	}

	public GpsCoordinate getGpsCoordinate()
	{
		// The sample itself serves as its coordinate, so changes made through the returned
		// reference change this object.
		return this;
	}
	
	public int getRunTime()
	{
		return runTime;
	}

	public void setRunTime(int runTime)
	{
		this.runTime = runTime;
	}

	public long getSystemTimestamp()
	{
		return systemTimestamp;
	}

	public void setSystemTimestamp(long systemTimestamp)
	{
		this.systemTimestamp = systemTimestamp;
	}

	public void setAccuracy(int accuracy)
	{
		this.accuracy = accuracy;
	}

	public int getAccuracy()
	{
		return accuracy;
	}

	public void setSpeed(float speed)
	{
		this.speed = speed;
	}

	public float getSpeed()
	{
		return speed;
	}

	@Override
	public String toString()
	{
		return systemTimestamp + ": " + longitude + "/" + latitude + "," + altitude + "," + accuracy + "," + speed + " m/s, " +
				runTime + "," + getDistance() + "," + getElevationGain() + "/" + getElevationLoss() + ", " + internalSessionId;
	}

	public void setInternalSessionId(long internalSessionId)
	{
		this.internalSessionId = internalSessionId;
	}

	public long getInternalSessionId()
	{
		return internalSessionId;
	}

	@Override
	public boolean equals(Object o)
	{
		// Two samples at the same longitude, latitude and altitude compare equal even if their
		// times, speeds or session ids differ.
		if (!(o instanceof SessionGpsData)) return false;
		SessionGpsData gpsData = (SessionGpsData) o;
		return this.longitude == gpsData.getLongitude() && this.latitude == gpsData.getLatitude() && this.altitude == gpsData.getAltitude();
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	public long getLocationTimestamp() {
		return this.locationTimestamp;
	}

	public void setLocationTimestamp(long locationTimestamp) {
		this.locationTimestamp = locationTimestamp;
	}


}
