/*
 * Stores one weather reading as separate SettingObservable values, together with the place and
 * time it was fetched for. updateCache writes every value, and isCacheValid checks a given
 * location and the current time against the stored place and timestamp. The getters read single
 * values back. updateTimestamp renews the age without changing the reading or the place.
 */
package com.dradatro.android.viewmodel;

import android.location.Location;

import com.dradatro.android.common.util.CommonConstants.Direction;
import com.dradatro.android.common.util.binding.SettingObservable;

/**
 * The weather last fetched, kept with the settings. It stands for the weather within 10 km of the
 * place it was fetched for, for an hour after its timestamp.
 */
public class WeatherCache
{
	/**
	 * The distance test is inclusive: a location exactly 10000 m away still counts.
	 */
	private static final float MAX_DISTANCE_METERS = 10000f;

	/**
	 * 3,600,000 ms. The age test is strict, so a reading exactly one hour old is stale.
	 */
	private static final long MAX_AGE_MILLIS = 60 * 60 * 1000;

	/**
	 * The coordinates are kept as float, so the doubles passed to updateCache lose precision
	 * beyond about seven significant digits.
	 */
	private final SettingObservable<Float> latitude = new SettingObservable<Float>(Float.class, "weatherCacheLatitude", 0f);

	private final SettingObservable<Float> longitude = new SettingObservable<Float>(Float.class, "weatherCacheLongitude", 0f);

	private final SettingObservable<Integer> condition = new SettingObservable<Integer>(Integer.class, "weatherCacheCondition", 0);

	private final SettingObservable<Float> temperature = new SettingObservable<Float>(Float.class, "weatherCacheTemperature", 0f);

	private final SettingObservable<Integer> windSpeed = new SettingObservable<Integer>(Integer.class, "weatherCacheWindSpeed", 0);

	private final SettingObservable<Direction> windDirection = new SettingObservable<Direction>(Direction.class, "weatherCacheWindDirection", Direction.North);

	/**
	 * With the default 0, the age is the whole current epoch time, so a cache that was never
	 * written fails isCacheValid whatever the default coordinates are.
	 */
	private final SettingObservable<Long> timestamp = new SettingObservable<Long>(Long.class, "weatherCacheTimestamp", 0L);

	private final SettingObservable<Float> relativeHumidity = new SettingObservable<Float>(Float.class, "weatherCacheRelativeHumidity", 0f);

	public boolean isCacheValid(Location location)
	{
		float[] distance = new float[1];
		// distanceBetween writes the distance in metres into distance[0]. A null location throws a
		// NullPointerException here.
		Location.distanceBetween(latitude.get(), longitude.get(), location.getLatitude(), location.getLongitude(), distance);
		// Example: a reading taken 30 minutes ago and 5 km away is valid; one 61 minutes old or 12
		// km away is not.
		return System.currentTimeMillis() - timestamp.get() < MAX_AGE_MILLIS && distance[0] <= MAX_DISTANCE_METERS;
	}

	public void updateCache(double latitude, double longitude, int condition, float temperature, int windSpeed, Direction windDirection, long timestamp,
			float relativeHumidity)
	{
		this.latitude.set((float) latitude);
		this.longitude.set((float) longitude);
		this.condition.set(condition);
		this.temperature.set(temperature);
		this.windSpeed.set(windSpeed);
		this.windDirection.set(windDirection);
		this.relativeHumidity.set(relativeHumidity);
		this.timestamp.set(timestamp);
	}

	public void updateTimestamp(long timestamp)
	{
		this.timestamp.set(timestamp);
	}

	public int getCondition()
	{
		return condition.get();
	}

	public float getTemerature()
	{
		return temperature.get();
	}

	public float getWindSpeed()
	{
		// The stored int is widened to float on return.
		return windSpeed.get();
	}

	public Direction getWindDirection()
	{
		return windDirection.get();
	}

	public float getRelativeHumidity()
	{
		return relativeHumidity.get();
	}
}
