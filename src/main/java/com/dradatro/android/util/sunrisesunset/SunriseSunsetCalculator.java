package com.dradatro.android.util.sunrisesunset;

import android.location.Location;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Official sunrise and sunset at a place, handed on to the luckycatlabs calculator. Both are null
 * on a day without sunrise or sunset (polar day or night).
 */
public class SunriseSunsetCalculator
{
	private final com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator calculator;

	public SunriseSunsetCalculator(Location location, TimeZone timeZone)
	{
		this.calculator = new com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator(
				new com.luckycatlabs.sunrisesunset.dto.Location(location.getLatitude(), location.getLongitude()), timeZone);
	}

	public Calendar getSunrise(Calendar date)
	{
		return calculator.getOfficialSunriseCalendarForDate(date);
	}

	public Calendar getSunset(Calendar date)
	{
		return calculator.getOfficialSunsetCalendarForDate(date);
	}
}
