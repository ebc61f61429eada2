/*
 * Checks IntervalActivity's list and where it leads: the seeded workouts are listed, a tap opens
 * IntervalDetailActivity for that workout as read-only, and the menu opens a blank editor or the
 * interval zone border settings. After a workout is saved straight into the training plan store, a
 * pause and resume shows it in the list.
 */
package com.dradatro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanContentProviderManager;
import com.dradatro.android.data.Workout;
import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntervalActivityTest
{
	@Test
	public void theListShowsTheWorkoutsAndOpensTheEditor()
	{
		ActivityController<IntervalActivity> controller = Robolectric.buildActivity(IntervalActivity.class).setup();
		IntervalActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// A fresh database holds four seeded workouts.
		assertEquals(4, list.getCount());

		// Passes the adapter's id for row 0; the editor gets it as workoutId 1.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(IntervalDetailActivity.class.getName(), editor.getComponent().getClassName());
		// -1 as the default makes a missing extra fail the check.
		assertEquals(1, editor.getIntExtra("workoutId", -1));
		// a seeded workout may only be used
		assertFalse(editor.getBooleanExtra("editableWorkout", true));

		shadowOf(activity).clickMenuItem(R.id.menu_intervals_add_interval_workout);
		editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(IntervalDetailActivity.class.getName(), editor.getComponent().getClassName());
		// The add item starts the editor with no extras at all, which it takes as a new workout.
		assertNull(editor.getExtras());
		shadowOf(activity).clickMenuItem(R.id.menu_intervals_edit_settings);
		assertEquals(SettingsIntervalZoneBorders.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// a workout saved in the editor shows on return
		Workout workout = new Workout();
		workout.name = "1x Fast";
		// Saved through the manager directly, without going through the editor.
		TrainingPlanContentProviderManager.getInstance(activity).saveWorkout(workout);
		// Going through onPause and onResume reloads the list, so the count goes from 4 to 5.
		controller.pause().resume();
		assertEquals(5, list.getCount());
	}
}
