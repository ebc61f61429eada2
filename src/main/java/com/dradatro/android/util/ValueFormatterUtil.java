/*
 * Converts session figures to plain numeric strings and gives each unit label through a separate
 * getter, so callers join value and unit themselves. Durations and paces go through
 * DradatroFormatter; the other values use Locale.US formatting or rounding. A value method and its
 * unit getter must get the same metric flag, or the number and label will disagree.
 */
package com.dradatro.android.util;

import java.util.Locale;

/**
 * Session values as plain text with literal units, for the watches. Distances come in metres,
 * paces in milliseconds per kilometre, speeds in km/h, elevations in metres and temperatures in
 * degrees Celsius; the imperial flag converts them.
 */
public final class ValueFormatterUtil
{
	/**
	 * This is the international mile. Dividing kilometres by it gives miles, and multiplying a
	 * per-kilometre pace by it gives a per-mile pace.
	 */
	private static final float KM_PER_MILE = 1.609344f;
	private static final float FEET_PER_METER = 3.28084f;

	private ValueFormatterUtil()
	{
	}

	public static String formatDuration(long milliseconds)
	{
		return DradatroFormatter.formatDuration(milliseconds, true);
	}

	/**
	 * Leaves the hours out while there are none.
	 */
	public static String formatShortDuration(long milliseconds)
	{
		return DradatroFormatter.formatDuration(milliseconds, false);
	}

	public static String formatDurationShort(long milliseconds)
	{
		return formatShortDuration(milliseconds);
	}

	/**
	 * Example: 5000 m with metric false is 5 / 1.609344 = 3.11, so the result is "3.11". Locale.US
	 * keeps the dot as the decimal separator in any device locale.
	 */
	public static String formatDistance(float meters, boolean metric)
	{
		float kilometers = meters / 1000.0f;
		return String.format(Locale.US, "%.2f", metric ? kilometers : kilometers / KM_PER_MILE);
	}

	public static String formatPace(float millisecondsPerKilometer, boolean metric)
	{
		// Example: a pace of 300000 ms/km (5:00) becomes 482803 ms per mile. The long cast drops
		// the fraction, and hours appear only when there are some.
		return DradatroFormatter.formatDuration((long) (metric ? millisecondsPerKilometer : millisecondsPerKilometer * KM_PER_MILE), false);
	}

	public static String formatSpeed(float kilometersPerHour, boolean metric)
	{
		return String.format(Locale.US, "%.1f", metric ? kilometersPerHour : kilometersPerHour / KM_PER_MILE);
	}

	public static String formatElevation(float meters, boolean metric)
	{
		// Rounds to the nearest whole metre or foot. For example, 100 m with metric false is
		// 328.084, which gives "328".
		return String.valueOf(Math.round(metric ? meters : meters * FEET_PER_METER));
	}

	public static String formatTemperature(float celsius, boolean metric)
	{
		// Example: 20 °C with metric false is 20 * 9 / 5 + 32 = 68, which gives "68".
		return String.valueOf(Math.round(metric ? celsius : celsius * 9.0f / 5.0f + 32.0f));
	}

	public static String formatCalories(float calories)
	{
		return String.valueOf(Math.round(calories));
	}

	public static String formatHeartRate(int heartRate)
	{
		return String.valueOf(heartRate);
	}

	public static String getDistanceUnit(boolean metric)
	{
		return metric ? "km" : "mi";
	}

	public static String getSpeedUnit(boolean metric)
	{
		return metric ? "km/h" : "mph";
	}

	public static String getElevationUnit(boolean metric)
	{
		return metric ? "m" : "ft";
	}

	public static String getTemperatureUnit(boolean metric)
	{
		return metric ? "\u00b0C" : "\u00b0F";
	}

	public static String getCaloriesUnit()
	{
		return "kcal";
	}

	public static String getHeartRateUnit()
	{
		return "bpm";
	}
}
