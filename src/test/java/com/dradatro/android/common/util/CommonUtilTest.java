package com.dradatro.android.common.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void convertsUnits()
	{
		assertEquals(1600f, UnitConverter.convert(1000, 8, 5), 0f);
		assertEquals("70 kg", UnitConverter.formatWeight(context, 70f, true));
		assertEquals("154.3 lb", UnitConverter.formatWeight(context, 70f * 2.2046f, false));
	}

	@Test
	public void computesDistanceAndSpeedBetweenFixes()
	{
		Location from = new Location("gps");
		from.setLatitude(48.3);
		from.setLongitude(14.3);
		Location to = new Location(from);
		to.setLatitude(48.309);
		// 0.009 degrees of latitude are about 1000 m; 1000 m in 5 minutes are 12 km/h
		assertEquals(1000f, ComputationUtil.getDistance(from, to), 5f);
		assertEquals(12f, ComputationUtil.calculateSpeed(1000f, 300000L), 1e-4f);
	}
}
