/*
 * Checks that the ANT+ heart rate sensor delivers data only after its access request is granted,
 * and ignores data once stopped. grantLastRequest grants the request that start made, and
 * receiveHeartRate pushes a reading through it.
 */
package com.dradatro.android.sensor.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dradatro.android.sensor.Sensor.SourceType;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntHeartRateSensorTest
{
	@Test
	public void aGrantedMonitorDeliversItsHeartRateUntilStopped()
	{
		AntHeartRateSensor sensor = new AntHeartRateSensor(RuntimeEnvironment.getApplication());
		sensor.start();
		// no ANT service here: the request is refused
		assertNull(sensor.pcc);
		assertNull(sensor.get());

		// Only after this grant does the sensor hold data.
		AntPlusHeartRatePcc pcc = AntPlusHeartRatePcc.grantLastRequest();
		pcc.receiveHeartRate(80);
		assertEquals(80, sensor.get().getHeartRateData().getHeartRate());
		assertSame(SourceType.HEART_RATE_ANTPLUS, sensor.get().getHeartRateData().getSourceType());

		sensor.stop();
		assertFalse(sensor.isActive());
		// A reading after stop leaves the last value, 80, in place.
		pcc.receiveHeartRate(90);
		assertEquals(80, sensor.get().getHeartRateData().getHeartRate());
	}
}
