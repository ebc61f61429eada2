/*
 * Checks two location filters and two speed filters on fixes placed along one meridian, so the
 * distances and times between fixes are easy to read. fix converts metres north into latitude at
 * 111226.3 metres per degree and sets accuracy, time and a speed in km/h. speed runs one fix
 * through a filter and returns the filtered speed. Each test walks a filter through an ordered
 * series of fixes, so every assertion depends on the ones before it.
 */
package com.dradatro.android.sensor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.location.Location;
import android.location.LocationManager;

import com.dradatro.android.data.LocationData;
import com.dradatro.android.sensor.Filter;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.sensor.location.filter.CDFFilter;
import com.dradatro.android.sensor.location.filter.GeneralLocationFilter;
import com.dradatro.android.sensor.speed.DynamicAverageFilter;
import com.dradatro.android.sensor.speed.MedianSpeedFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationFiltersTest
{
	/**
	 * A fix at the given metres north of 48° N, with its speed in km/h.
	 */
	private static LocationData fix(long time, double metresNorth, float accuracy, float kmh)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.0 + metresNorth / 111226.3);
		location.setLongitude(15.44);
		location.setAccuracy(accuracy);
		location.setTime(time);
		LocationData data = new LocationData(time, location, SourceType.LOCATION_GPS);
		data.setSpeed(kmh);
		return data;
	}

	private static float speed(Filter filter, long time, float kmh)
	{
		// Position and accuracy stay fixed, so only time and speed vary for the speed filters.
		return ((LocationData) filter.apply(fix(time, 0, 5f, kmh))).getSpeed();
	}

	@Test
	public void inaccurateDuplicateTooEarlyAndImpossiblyAcceleratingFixesAreDropped()
	{
		GeneralLocationFilter filter = new GeneralLocationFilter();
		filter.setSessionType(1);
		filter.updateState(true, false);

		assertNotNull(filter.apply(fix(10000, 0, 5f, 20f)));
		// Dropped in turn: a fix 11 m on with 50 m accuracy, a repeat of the first fix, and one
		// only 1 s after the first.
		assertNull(filter.apply(fix(12000, 11, 50f, 20f)));
		assertNull(filter.apply(fix(10000, 0, 5f, 20f)));
		assertNull(filter.apply(fix(11000, 5, 5f, 20f)));
		// 11 m in 2 s is 5.5 m/s, or 19.8 km/h, which the next step starts from.
		assertNotNull(filter.apply(fix(12000, 11, 5f, 20f)));
		// from 19.8 km/h to 108 km/h within 2 s is more than 10 m/s²
		assertNull(filter.apply(fix(14000, 71, 5f, 20f)));
		// A further 11 m in 2 s keeps the speed at 19.8 km/h and is accepted.
		assertNotNull(filter.apply(fix(14000, 22, 5f, 20f)));
		// a new session starts from standstill, whatever speed the last one ended at
		assertNotNull(filter.apply(fix(16000, 60, 5f, 60f)));
		filter.updateState(false, false);
		filter.updateState(true, false);
		// After the pause and restart, a fix at the same place 4 s later is accepted. So is one 1
		// m on, 1.5 s after it, although 1 s was too early before.
		assertNotNull(filter.apply(fix(20000, 60, 5f, 0f)));
		assertNotNull(filter.apply(fix(21500, 61, 5f, 0f)));
	}

	@Test
	public void speedsAreTheMedianAndTheTimeWeightedAverageOfTheirWindows()
	{
		MedianSpeedFilter median = new MedianSpeedFilter(3000L);
		// The 3000 ms window holds 20, 20 and 90, whose median is 20, so the outlier does not
		// show.
		assertEquals(20f, speed(median, 0, 20f), 0.01f);
		assertEquals(20f, speed(median, 1000, 20f), 0.01f);
		assertEquals(20f, speed(median, 2000, 90f), 0.01f);
		// the samples before 4000 are out of the window
		assertEquals(30f, speed(median, 7000, 30f), 0.01f);

		DynamicAverageFilter average = new DynamicAverageFilter();
		average.relaxMinSpeed(1.0f);
		assertEquals(20f, speed(average, 0, 20f), 0.01f);
		assertEquals(20f, speed(average, 1000, 20f), 0.01f);
		// 22 matches weighting each speed by the time since the one before: (20 × 1000 + 23 ×
		// 2000) / 3000 = 22.
		assertEquals(22f, speed(average, 3000, 23f), 0.01f);
		average.updateState(true, false);
		// After the state update the first 0.5 km/h comes back unchanged; the 1 km/h minimum given
		// to relaxMinSpeed shows from the next sample on.
		assertEquals(0.5f, speed(average, 4000, 0.5f), 0.01f);
		// an average below 1 km/h is none
		assertEquals(0f, speed(average, 5000, 0.5f), 0.01f);
	}

	@Test
	public void theCdfFilterHoldsThePositionOfSlowOrCloseFixes()
	{
		CDFFilter filter = new CDFFilter();
		filter.updateState(true, false);
		// The first fix gives the position later fixes are measured from.
		filter.apply(fix(0, 0, 5f, 18f));

		// 3 m on is within 40 m²
		LocationData held = (LocationData) filter.apply(fix(2000, 3, 5f, 18f));
		// The latitude stays that of the first fix, while the time is the new fix's own.
		assertEquals(48.0, held.getLocation().getLatitude(), 1e-9);
		assertEquals(2000, held.getLocation().getTime());
		// 20 m from the held position is far enough, so this fix's latitude comes through and
		// becomes the position that is held next.
		assertEquals(48.0 + 20 / 111226.3, ((LocationData) filter.apply(fix(4000, 20, 5f, 18f))).getLocation().getLatitude(), 1e-9);
		// 2 km/h is below 0.8 m/s
		assertEquals(48.0 + 20 / 111226.3, ((LocationData) filter.apply(fix(6000, 40, 5f, 2f))).getLocation().getLatitude(), 1e-9);
	}
}
