package com.dradatro.android.sensor.cadence.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CadenceCounterTest
{
	@Test
	public void ratesComeFromRevolutionsOverEventTimeAcrossWrapsAndFallToZeroWhenTimeStands() throws Exception
	{
		CadenceCounter counter = new CadenceCounter();
		assertEquals(-1, counter.calculateRpm(100, 0));
		assertEquals(120, counter.calculateRpm(102, 1024));
		// the event time wraps: 65000 to 488 is 1024 ticks
		counter.calculateRpm(103, 65000);
		assertEquals(60, counter.calculateRpm(104, 488));
		// no new event: the last rate holds for 3 s, then the crank stands
		assertEquals(60, counter.calculateRpm(104, 488));
		Thread.sleep(3000);
		assertEquals(0, counter.calculateRpm(104, 488));

		// a 16 bit revolution counter wraps too
		CadenceCounter crank = new CadenceCounter();
		crank.calculateRpm(65535, 0);
		assertEquals(180, crank.calculateRpm(2, 1024));
	}
}
