/*
 * Holds one weather reading timestamped through SensorData: wind, temperature, humidity, a
 * condition code, and the day's sunrise and sunset. isNight compares the current clock to the
 * sunrise and sunset times.
 */
package com.dradatro.android.data;

import com.dradatro.android.common.util.CommonConstants;

import java.util.Calendar;

public class WeatherData extends SensorData
{
	/**
	 * Thirty minutes, so the half hour after sunset and before sunrise still counts as day.
	 */
	private static final long SUNRISE_SUNSET_OFFSET_MILLIS = 30 * 60 * 1000;
	private Float windSpeed;
	private CommonConstants.Direction windDirection;
	private int condition;
	private Float degreeCelsius;
	private Calendar sunRise;
	private Calendar sunSet;
	private Float relativeHumidity;

	public WeatherData(long timestamp, Float windSpeed, CommonConstants.Direction windDirection, Float degreeCelsius, int condition, Calendar sunRise, Calendar sunSet, Float relativeHumidity)
	{
		super();
		setTimestamp(timestamp);
		this.windSpeed = windSpeed;
		this.windDirection = windDirection;
		this.condition = condition;
		this.degreeCelsius = degreeCelsius;
		this.sunRise = sunRise;
		this.sunSet = sunSet;
		this.relativeHumidity = relativeHumidity;
	}

	public Float getWindSpeed()
	{
		return windSpeed;
	}

	public void setWindSpeed(Float windSpeed)
	{
		this.windSpeed = windSpeed;
	}

	public Float getDegreeCelsius()
	{
		return degreeCelsius;
	}

	public void setDegreeCelsius(Float degreeCelsius)
	{
		this.degreeCelsius = degreeCelsius;
	}

	public int getCondition()
	{
		return condition;
	}

	public void setCondition(int condition)
	{
		this.condition = condition;
	}

	public Calendar getSunRise()
	{
		return sunRise;
	}

	public void setSunRise(Calendar sunRise)
	{
		this.sunRise = sunRise;
	}

	public Calendar getSunSet()
	{
		return sunSet;
	}

	public void setSunSet(Calendar sunSet)
	{
		this.sunSet = sunSet;
	}

	public CommonConstants.Direction getWindDirection()
	{
		return windDirection;
	}

	public void setWindDirection(CommonConstants.Direction windDirection)
	{
		this.windDirection = windDirection;
	}

	public boolean isNight()
	{
		long currentTime = System.currentTimeMillis();
		// Night means more than 30 minutes after sunSet or more than 30 minutes before sunRise.
		// With sunset at 20:00 and sunrise at 06:00 on today's date, 20:31 and 05:29 are night but
		// 20:15 is not. Absolute times are compared, so the result depends on the dates the
		// calendars hold, not just their time of day; a null calendar throws NullPointerException.
		return currentTime > sunSet.getTimeInMillis() + SUNRISE_SUNSET_OFFSET_MILLIS || currentTime < sunRise.getTimeInMillis() - SUNRISE_SUNSET_OFFSET_MILLIS;
	}

	public Float getRelativeHumidity()
	{
		return relativeHumidity;
	}

	public void setRelativeHumidity(Float relativeHumidity)
	{
		this.relativeHumidity = relativeHumidity;
	}

}
