/*
 * Checks VoiceFeedbackFilter on session data events against the shared voice feedback settings.
 * The filter picks up setting changes made after it was built. Each distance or time boundary
 * passes once, a command event passes, and reset starts the boundaries over. A second test checks
 * the threshold of SessionDistanceFilter.
 */
package com.dradatro.android.events.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.common.util.binding.SettingObservable;
import com.dradatro.android.data.SessionData;
import com.dradatro.android.events.sensor.SessionDistanceEvent;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.DradatroVoiceFeedbackSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceFeedbackFilterTest
{
	/**
	 * Wraps a distance in metres and a duration in milliseconds in SessionData; the other two
	 * values stay zero.
	 */
	private static boolean passes(VoiceFeedbackFilter filter, int distance, int duration)
	{
		return filter.isRelevantEvent(new SessionDataEvent(new SessionData(distance, duration, 0f, 0)));
	}

	@Test
	public void feedbackComesAtEachDistanceOrTimeBoundaryOnceAndWhenForced()
	{
		DradatroVoiceFeedbackSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings();
		// Five minutes, so the time boundaries fall at 300000 ms, 600000 ms and so on.
		settings.timeInterval.set(5);
		VoiceFeedbackFilter filter = new VoiceFeedbackFilter();

		// every kilometre by default, and every five minutes
		assertFalse(passes(filter, 999, 60000));
		assertTrue(passes(filter, 1000, 60000));
		assertFalse(passes(filter, 1999, 299999));
		// 1999 m has not reached 2000 m, so this pass comes from the 300000 ms boundary.
		assertTrue(passes(filter, 1999, 300000));
		assertFalse(passes(filter, 1999, 599999));
		assertTrue(filter.isRelevantEvent(new SessionDataEvent("command")));

		// half a mile: the next boundary after 1000 m is 1608 m
		SettingObservable.updateSetting("UnitSystem", 2);
		settings.distanceInterval.set(500);
		// Half a mile is about 804 m. With the 1000 m boundary already passed, the next multiple
		// is 2 × 804 = 1608.
		assertFalse(passes(filter, 1607, 599999));
		assertTrue(passes(filter, 1608, 599999));

		filter.reset();
		// After reset, the first half-mile boundary at 804 m passes even at duration 0.
		assertTrue(passes(filter, 804, 0));
	}

	@Test
	public void theDistanceFilterPassesOnceMoreThanAKilometrePastTheLastBoundary()
	{
		SessionDistanceFilter filter = new SessionDistanceFilter(5);
		// 1000 does not pass but 1500 does; then 2000 does not and 2001 does, so the threshold is
		// strict.
		assertFalse(filter.isRelevantEvent(new SessionDistanceEvent(1000)));
		assertTrue(filter.isRelevantEvent(new SessionDistanceEvent(1500)));
		assertFalse(filter.isRelevantEvent(new SessionDistanceEvent(2000)));
		assertTrue(filter.isRelevantEvent(new SessionDistanceEvent(2001)));
	}
}
