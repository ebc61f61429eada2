/*
 * Checks HeartRateZoneStatistics against six zone levels from 100 to 200 in steps of 20. Single
 * rates are classified into zones first. Then three samples at 5000, 15000 and 25000 ms are added,
 * and the time and distance since the previous sample are expected in the zone of the later
 * sample. Last, autoCorrectSessionTime is expected to put the lead-in before the first sample into
 * that sample's zone, and the tail up to the session end into the last sample's zone.
 */
package com.dradatro.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.data.HeartRateZoneStatistics.HrZone;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.viewmodel.HeartRateZoneSettingsViewModel;
import com.dradatro.android.viewmodel.converter.HRZONEFORMAT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartRateZoneStatisticsTest
{
	@Test
	public void sortsRatesIntoZonesAndAccumulatesTimeAndDistance()
	{
		// Level n acts as the lower bound of zone n and level 6 as the top, as the assertions
		// below show: 119 is still Easy, 120 starts FatBurning, 200 is still RedLine and only 201
		// is TooHigh.
		HeartRateZoneSettingsViewModel levels = new HeartRateZoneSettingsViewModel();
		levels.level1.set(100);
		levels.level2.set(120);
		levels.level3.set(140);
		levels.level4.set(160);
		levels.level5.set(180);
		levels.level6.set(200);
		HeartRateZoneStatistics statistics = new HeartRateZoneStatistics(levels);

		assertEquals(HrZone.TooLow, statistics.getHeartRateZone(50));
		assertEquals(HrZone.Easy, statistics.getHeartRateZone(119));
		assertEquals(HrZone.FatBurning, statistics.getHeartRateZone(120));
		assertEquals(HrZone.RedLine, statistics.getHeartRateZone(200));
		assertEquals(HrZone.TooHigh, statistics.getHeartRateZone(201));
		assertEquals("5+", HRZONEFORMAT.formatValue(HrZone.TooHigh));
		assertEquals("2", HRZONEFORMAT.formatValue(HrZone.FatBurning));

		// Zone 1 later holds only the 5000 ms lead-in, so the first sample books nothing itself.
		// The second books 15000 - 5000 = 10000 ms and 70 - 20 = 50 m into zone 2 for its rate
		// 130. The third books 10000 ms above zone 5 for its rate 205.
		statistics.addHeartRateData(new HeartRateDataNew(110, 0, 5000, 20, 1));
		statistics.addHeartRateData(new HeartRateDataNew(130, 0, 15000, 70, 2));
		statistics.addHeartRateData(new HeartRateDataNew(205, 0, 25000, 120, 3));
		assertEquals(10000, statistics.getZone2().getDuration().intValue());
		assertEquals(50, statistics.getZone2().getDistance().intValue());
		assertEquals(10000, statistics.getAboveZone5().getDuration().intValue());

		// the time before the first and after the last sample goes to their zones
		statistics.autoCorrectSessionTime(30000, 140);
		// The lead-in from 0 to 5000 ms goes to zone 1 for the rate 110. The tail from 25000 to
		// 30000 ms adds 5000 ms to the 10000 above zone 5, and 140 - 120 = 20 m to its 50 m.
		assertEquals(5000, statistics.getZone1().getDuration().intValue());
		assertEquals(15000, statistics.getAboveZone5().getDuration().intValue());
		assertEquals(70, statistics.getAboveZone5().getDistance().intValue());
		assertTrue(statistics.hasValidValues());
	}
}
