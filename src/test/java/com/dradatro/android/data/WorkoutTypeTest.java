/*
 * Checks the dialog and type strings of WorkoutType, with the Robolectric application as the
 * Context for resource lookup.
 */
package com.dradatro.android.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dradatro.android.data.WorkoutType.SubType;
import com.dradatro.android.data.WorkoutType.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkoutTypeTest
{
	@Test
	public void goalWorkoutsReadInTheirUnits()
	{
		Context context = RuntimeEnvironment.getApplication();
		// The pace goal is the int argument in milliseconds: 330000 ms is 330 s, shown as 5:30 per
		// kilometre.
		assertEquals("5:30 min/km", new WorkoutType(Type.WorkoutWithGoal, SubType.pace, 0f, 330000, null, true).getStringForDialog(context));
		// The time goal is the float argument: 5400000 ms is 90 minutes, shown as 1 h 30 min.
		assertEquals("1 h 30 min", new WorkoutType(Type.WorkoutWithGoal, SubType.time, 5400000f, 0, null, false).getStringForDialog(context));
		assertEquals("Basic workout", new WorkoutType(Type.BasicWorkout, null, 0f, 0, null, true).getWorkoutTypeString(context));
	}
}
