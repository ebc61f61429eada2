/*
 * Checks that SessionTimeFilter with a 60000 ms interval lets through only the first event
 * strictly past each boundary, and that resetNextFireTime starts over from the first boundary.
 */
package com.dradatro.android.events.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.events.sensor.SessionTimeEvent;

import org.junit.Test;

public class SessionTimeFilterTest
{
	@Test
	public void passesTheFirstTickPastEachIntervalBoundary()
	{
		SessionTimeFilter filter = new SessionTimeFilter(60000);
		assertFalse(filter.isRelevantEvent(new SessionTimeEvent(0, 60000)));
		// 125000 passes and skips the 120000 boundary, so the next boundary is 180000. 180000
		// itself does not pass, and 180001 does.
		assertTrue(filter.isRelevantEvent(new SessionTimeEvent(0, 125000)));
		assertFalse(filter.isRelevantEvent(new SessionTimeEvent(0, 180000)));
		assertTrue(filter.isRelevantEvent(new SessionTimeEvent(0, 180001)));
		filter.resetNextFireTime();
		// After the reset, 61000 is past the first boundary again.
		assertTrue(filter.isRelevantEvent(new SessionTimeEvent(0, 61000)));
	}
}
