/*
 * Fills the training plan workout adapter with the workouts from the content provider manager and
 * checks the second row. The test expects four workouts, an item id of 2 at position 1, and a name
 * and description from string resources. The row's interval graph leaves a touch alone while
 * disabled. Once enabled, a tap selects an interval and hands the listener the very object held in
 * the adapter's workout.
 */
package com.dradatro.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanContentProviderManager;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.layout.IntervalGraphView;
import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrainingPlanWorkoutAdapterTest
{
	@Test
	public void rowsShowTheSeededWorkoutsAndOnlyAnEnabledGraphSelectsOnTouch()
	{
		Context context = RuntimeEnvironment.getApplication();
		TrainingPlanWorkoutAdapter adapter = new TrainingPlanWorkoutAdapter(context);
		adapter.setWorkouts(TrainingPlanContentProviderManager.getInstance(context).getWorkouts());
		// Four workouts are expected in the seeded data.
		assertEquals(4, adapter.getCount());
		// Position 1 has id 2, so ids are not the same as positions.
		assertEquals(2, adapter.getItemId(1));
		View row = adapter.getView(1, null, new FrameLayout(context));
		assertEquals(context.getString(R.string.interval_workout_high), ((TextView) row.findViewById(R.id.list_item_workout_interval_name)).getText().toString());
		assertEquals(context.getString(R.string.interval_workout_high_description), ((TextView) row.findViewById(R.id.list_item_workout_interval_description)).getText().toString());

		// Final so the anonymous listener can add to it.
		final List<WorkoutInterval> selected = new ArrayList<WorkoutInterval>();
		IntervalGraphView graph = (IntervalGraphView) row.findViewById(R.id.list_item_workout_interval_graph);
		graph.setIntervalSelectionListener(new IntervalGraphView.IntervalSelectionListener()
		{
			public void onWorkoutIntervalSelected(WorkoutInterval interval)
			{
				selected.add(interval);
			}
		});
		// Gives the graph a 200 by 32 size, so touch coordinates fall inside it.
		graph.layout(0, 0, 200, 32);
		// the row's graph only shows: the tap is left to the row
		assertFalse(graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 10, 0)));
		assertEquals(0, selected.size());

		graph.setEnabled(true);
		// The same tap at x 150, y 10, now on an enabled graph.
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 10, 0));
		Workout workout = adapter.getWorkout(1);
		// The workout at position 1 has 20 intervals.
		assertEquals(20, workout.intervals.size());
		// assertSame: the listener receives the very interval object the adapter's workout holds.
		assertSame(workout.intervals.get(15), selected.get(0));
	}
}
