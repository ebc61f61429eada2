/*
 * Checks GradientCalculator, GeoUtils, the value formatters and the sunrise calculator against
 * hand-worked numbers, with Robolectric supplying Location for ground distances.
 */
package com.dradatro.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.dradatro.android.data.GradientZoneData.GradientZone;
import com.dradatro.android.util.sunrisesunset.SunriseSunsetCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
	@Test
	public void slopesFallIntoGradientZonesAtTheBorders()
	{
		// the borders are 1.5 degrees, a slope of about 2.62 percent
		assertEquals(GradientZone.TYPE_FLAT, GradientCalculator.getGradientZone(2.6f));
		// 2.6 and 2.7 sit on either side of the border, and the negative pair checks the descent
		// border the same way; NaN falls into its own not-available zone.
		assertEquals(GradientZone.TYPE_UP, GradientCalculator.getGradientZone(2.7f));
		assertEquals(GradientZone.TYPE_FLAT, GradientCalculator.getGradientZone(-2.6f));
		assertEquals(GradientZone.TYPE_DOWN, GradientCalculator.getGradientZone(-2.7f));
		assertEquals(GradientZone.TYPE_NA, GradientCalculator.getGradientZone(Float.NaN));
	}

	@Test
	public void boundingBoxIsTheSquareOfTheSideOnTheGround()
	{
		GeoUtils.BoundingBox box = GeoUtils.getBoundingBox(48.3f, 14.3f, 10);
		float[] height = new float[1];
		float[] width = new float[1];
		Location.distanceBetween(box.getMinLatitude(), 14.3, box.getMaxLatitude(), 14.3, height);
		// The width is measured along latitude 48.3, where a degree of longitude is shorter by cos
		// 48.3 ≈ 0.665. For the same 10000 m, the box's longitude span is therefore about 1.5
		// times its latitude span.
		Location.distanceBetween(48.3, box.getMinLongitude(), 48.3, box.getMaxLongitude(), width);
		assertEquals(10000, height[0], 50);
		assertEquals(10000, width[0], 50);
		assertEquals(48.3, (box.getMinLatitude() + box.getMaxLatitude()) / 2, 1e-5);
	}

	@Test
	public void formatsMetricAndImperialValuesForTheWatches()
	{
		// 1000 m is 1.00 km or 0.62 miles; durations are in milliseconds, so 3723000 is 1 h 2 min
		// 3 s.
		assertEquals("1.00", ValueFormatterUtil.formatDistance(1000, true));
		assertEquals("0.62", ValueFormatterUtil.formatDistance(1000, false));
		assertEquals("00:05:00", ValueFormatterUtil.formatDuration(300000));
		assertEquals("05:00", ValueFormatterUtil.formatDurationShort(300000));
		assertEquals("01:02:03", ValueFormatterUtil.formatShortDuration(3723000));
		// 5 min per km is 8:02 per mile, 12 km/h is 7.5 mph
		assertEquals("05:00", ValueFormatterUtil.formatPace(300000, true));
		// Per mile, the 300 s per km pace is 300 × 1.609 ≈ 482.8 s, shown as 08:02, so the seconds
		// are cut rather than rounded.
		assertEquals("08:02", ValueFormatterUtil.formatPace(300000, false));
		assertEquals("7.5", ValueFormatterUtil.formatSpeed(12, false));
		// 100 m is 328.1 ft and 20 °C is 68 °F; 12 km/h is 7.46 mph, shown with one decimal.
		assertEquals("328", ValueFormatterUtil.formatElevation(100, false));
		assertEquals("68", ValueFormatterUtil.formatTemperature(20, false));
		assertEquals("00:30:00", DradatroFormatter.formatDuration(1800000, true));
	}

	@Test
	public void sunRisesBeforeItSets()
	{
		Location linz = new Location("test");
		linz.setLatitude(48.3);
		linz.setLongitude(14.3);
		TimeZone zone = TimeZone.getTimeZone("Europe/Vienna");
		Calendar day = new GregorianCalendar(zone);
		// The day is set to local noon, so the check below places noon between sunrise and sunset.
		day.set(2024, Calendar.JUNE, 21, 12, 0);
		SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(linz, zone);
		Calendar sunrise = calculator.getSunrise(day);
		Calendar sunset = calculator.getSunset(day);
		// midsummer at 48.3 N: about 16 hours between sunrise and sunset, around noon
		assertTrue(sunrise.before(day) && day.before(sunset));
		assertEquals(16, (sunset.getTimeInMillis() - sunrise.getTimeInMillis()) / 3600000.0, 0.25);
	}
}
