/*
 * Checks the static helpers of DradatroUtils under Robolectric: network state read from the
 * shadowed connectivity service, opening a link as a view intent, the per-intensity counts and
 * totals of a workout's intervals, and the small rounding, lookup and list helpers. Each test
 * builds its own inputs, and only the application context is shared.
 */
package com.dradatro.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DradatroUtilsTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void networkIsAvailableOnlyWhileConnected()
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The default shadow reports a connected network, so the helper answers true before
		// anything is changed; a disconnected active network and then no active network at all
		// both give false.
		assertTrue(DradatroUtils.isNetworkAvailable(context));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		assertFalse(DradatroUtils.isNetworkAvailable(manager));
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(DradatroUtils.isNetworkAvailable(context));
	}

	@Test
	public void openUrlStartsAViewIntent()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DradatroUtils.openUrl(activity, "https://rate.example/app");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://rate.example/app", started.getDataString());
		assertFalse(DradatroUtils.useInlineDoneDiscard(activity));
	}

	@Test
	public void summarisesTheIntervalsOfAWorkout()
	{
		Workout workout = new Workout();
		workout.intervals = new ArrayList<WorkoutInterval>();
		// Worked totals: only the time-based intervals add to the duration, 90000 + 60000 =
		// 150000, and only the distance-based ones add to the distance, 1000 + 400 = 1400. The
		// warm-up is counted in none of slow, steady or fast, which gives 1 0 2.
		workout.intervals.add(interval(Workout.WorkoutIntensity.SLOW, Workout.WorkoutIntervalItemBase.TIME, 90000));
		workout.intervals.add(interval(Workout.WorkoutIntensity.FAST, Workout.WorkoutIntervalItemBase.DISTANCE, 1000));
		workout.intervals.add(interval(Workout.WorkoutIntensity.FAST, Workout.WorkoutIntervalItemBase.TIME, 60000));
		workout.intervals.add(interval(Workout.WorkoutIntensity.WARM_UP, Workout.WorkoutIntervalItemBase.DISTANCE, 400));
		IntervalSummary summary = DradatroUtils.getIntervalSummary(context, workout);
		assertEquals("1 0 2", summary.getSlowCount() + " " + summary.getSteadyCount() + " " + summary.getFastCount());
		assertEquals(150000, summary.getTotalDuration());
		assertEquals(1400, summary.getTotalDistance());
		// 150000 ms is 150 s, shown as two minutes and thirty seconds.
		assertEquals("02:30", DradatroUtils.formatDuration(summary.getTotalDuration()));
	}

	@Test
	public void smallRules()
	{
		// 2012 m are 1.25 miles; half-even rounding of the exact decimal
		assertEquals(1.25, DradatroUtils.roundDecimal(2012 * 0.000621371192, 2, 6), 0);
		// 1.245 is a tie at two places, and half-even keeps the even digit 4, giving 1.24; the
		// 1.2502 of the mile value is no tie and simply drops to 1.25.
		assertEquals(1.24, DradatroUtils.roundDecimal(1.245, 2, 6), 0);
		CharSequence[] values = { "AT", "DE" };
		assertEquals(1, DradatroUtils.indexOf(values, "DE"));
		assertEquals(-1, DradatroUtils.indexOf(values, "CH"));
		// An empty list has no last element, so the helper answers null rather than throwing.
		assertNull(DradatroUtils.getLastElement(new ArrayList<String>()));
	}

	/**
	 * Builds a bare interval with only intensity, base and value set. The value is read as a
	 * duration for a TIME base and as a distance for a DISTANCE base, as the totals above show.
	 */
	private static WorkoutInterval interval(int intensity, int base, int value)
	{
		WorkoutInterval interval = new WorkoutInterval();
		interval.intensity = intensity;
		interval.base = base;
		interval.value = value;
		return interval;
	}
}
