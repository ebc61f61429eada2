/*
 * Reads the workouts seeded in TrainingPlanContentProviderManager's database, then saves, reads
 * back, updates and deletes a new one. Four workouts are seeded, so the first saved workout gets
 * id 5, which the test expects on the Workout object and on each read-back interval.
 */
package com.dradatro.android.contentProvider.trainingPlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TrainingPlanContentProviderManagerTest
{
	@Test
	public void seededWorkoutIsReadAndANewOneSavedUpdatedAndDeleted()
	{
		Context context = RuntimeEnvironment.getApplication();
		TrainingPlanContentProviderManager manager = TrainingPlanContentProviderManager.getInstance(context);
		Workout basic = manager.getWorkout(1);
		// The seeded workout 1 is named by the string resource.
		assertEquals(context.getString(R.string.interval_workout_basic), basic.name);
		assertEquals(12, basic.intervals.size());
		assertEquals(20, manager.getWorkout(2).intervals.size());
		assertEquals(4, manager.getWorkouts().size());

		Workout workout = new Workout();
		workout.name = "2x fast";
		workout.workoutType = Workout.WorkoutTypes.INTERVAL;
		workout.calories = 300;
		workout.withWarmUp = true;
		workout.accomplishedAt = Calendar.getInstance();
		// Two time-based intervals of 60000 and 120000 ms.
		for (int i = 1; i <= 2; i++)
		{
			WorkoutInterval interval = new WorkoutInterval();
			interval.base = Workout.WorkoutIntervalItemBase.TIME;
			interval.value = i * 60000;
			interval.intensity = Workout.WorkoutIntensity.FAST;
			workout.intervals.add(interval);
		}
		// saveWorkout writes the new id back into the object.
		manager.saveWorkout(workout);
		assertEquals(5, workout.id);

		Workout read = manager.getWorkout(5);
		assertEquals("2x fast", read.name);
		assertEquals(Workout.WorkoutTypes.INTERVAL, read.workoutType);
		assertEquals(300, read.calories);
		assertEquals(true, read.withWarmUp);
		// The completion time comes back to the millisecond.
		assertEquals(workout.accomplishedAt.getTimeInMillis(), read.accomplishedAt.getTimeInMillis());
		assertEquals(2, read.intervals.size());
		assertEquals(120000, read.intervals.get(1).value);
		assertEquals(Workout.WorkoutIntensity.FAST, read.intervals.get(1).intensity);
		assertEquals(5, read.intervals.get(1).workoutId);

		// Saving with an existing id updates the row instead of inserting: still five workouts,
		// and one interval remains.
		read.name = "1x fast";
		read.intervals.remove(0);
		manager.saveWorkout(read);
		assertEquals(5, read.id);
		assertEquals("1x fast", manager.getWorkout(5).name);
		assertEquals(1, manager.getWorkout(5).intervals.size());
		assertEquals(5, manager.getWorkouts().size());

		// After deletion the workout reads as null and the count is back to four.
		manager.deleteWorkout(5);
		assertNull(manager.getWorkout(5));
		assertEquals(4, manager.getWorkouts().size());
	}
}
