/*
 * Checks WorkoutInterval's short-interval rule at its inclusive limits of 1000 m for
 * distance-based and 300000 ms for time-based intervals, and the colour resource picked per
 * intensity.
 */
package com.dradatro.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;

public class WorkoutIntervalTest
{
	@Test
	public void shortIntervalsGoUpToOneKilometreOrFiveMinutes()
	{
		// Both limits are inclusive: 1000 m and 300000 ms (five minutes) are short, and one unit
		// more is not.
		assertTrue(interval(Workout.WorkoutIntervalItemBase.DISTANCE, 1000).isShortWorkOutInterval());
		assertFalse(interval(Workout.WorkoutIntervalItemBase.DISTANCE, 1001).isShortWorkOutInterval());
		assertTrue(interval(Workout.WorkoutIntervalItemBase.TIME, 300000).isShortWorkOutInterval());
		assertFalse(interval(Workout.WorkoutIntervalItemBase.TIME, 300001).isShortWorkOutInterval());
		// Base 0 with a value of 10 is expected not to be short.
		assertFalse(interval(0, 10).isShortWorkOutInterval());
	}

	@Test
	public void intensityColours()
	{
		assertEquals(R.color.intensity_slow, WorkoutInterval.getIntensityColor(Workout.WorkoutIntensity.SLOW));
		assertEquals(R.color.intensity_fast, WorkoutInterval.getIntensityColor(Workout.WorkoutIntensity.FAST));
		// NOT_SET maps to the platform's black rather than an app colour resource.
		assertEquals(android.R.color.black, WorkoutInterval.getIntensityColor(Workout.WorkoutIntensity.NOT_SET));
	}

	/**
	 * Sets the two public fields directly on a default-constructed interval.
	 */
	private static WorkoutInterval interval(int base, int value)
	{
		WorkoutInterval interval = new WorkoutInterval();
		interval.base = base;
		interval.value = value;
		return interval;
	}
}
