/*
 * Checks IntervalDetailActivity, which builds or edits an interval workout. open starts it for a
 * stored workout, marked editable, or for a new one. pick taps an intensity's change field and
 * returns the dialog's view, whose children are a whole-unit NumberPicker, a fraction NumberPicker
 * and a RadioGroup for the base. The tests cover growing and saving a new workout, using and then
 * deleting a stored one, which resets the current session held in the DradatroViewModel singleton,
 * and a distance in miles that survives the picker round trip.
 */
package com.dradatro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanContentProviderManager;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntervalDetailActivityTest
{
	private static IntervalDetailActivity open(int workoutId)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntervalDetailActivity.class);
		// -1 sends no extras, so the editor starts a new workout; any other id opens that workout
		// as editable.
		if (workoutId != -1)
		{
			intent.putExtra("workoutId", workoutId).putExtra("editableWorkout", true);
		}
		// setup runs the lifecycle through resume, so the views and action bar exist before the
		// test reads them.
		return Robolectric.buildActivity(IntervalDetailActivity.class, intent).setup().get();
	}

	private static String text(IntervalDetailActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aNewWorkoutGrowsByAddAndDoneSavesItUnderANameFromItsCounts()
	{
		IntervalDetailActivity activity = open(-1);
		// A new workout starts with four intervals; add appends a fifth, and the slow count going
		// to 3x shows it is slow.
		assertEquals("4", text(activity, R.id.fragment_interval_total_count));
		// A workout not yet saved has no use button.
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_interval_detail_use).getVisibility());
		activity.findViewById(R.id.fragment_interval_add).performClick();
		assertEquals("5", text(activity, R.id.fragment_interval_total_count));
		assertEquals("3x", text(activity, R.id.fragment_interval_count_slow));

		// the added minute becomes 50 m
		ViewGroup pickers = pick(activity, R.id.fragment_interval_change_slow);
		((RadioGroup) pickers.getChildAt(2)).getChildAt(1).performClick();
		((NumberPicker) pickers.getChildAt(0)).setValue(0);
		((NumberPicker) pickers.getChildAt(1)).setValue(50);
		// In metric units the fraction picker runs to 999 metres, so 0 and 50 give 0.050 km, shown
		// as "0.05 km".
		assertEquals(999, ((NumberPicker) pickers.getChildAt(1)).getMaxValue());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's click handling run before the field's text is read.
		ShadowLooper.idleMainLooper();
		assertEquals("0.05 km", text(activity, R.id.fragment_interval_change_slow));

		activity.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
		assertTrue(activity.isFinishing());
		List<Workout> workouts = TrainingPlanContentProviderManager.getInstance(activity).getWorkouts();
		assertEquals(5, workouts.size());
		Workout saved = workouts.get(4);
		// The name is built from the count of each intensity: 3 slow, 1 steady, 1 fast.
		assertEquals("3x Slow - 1x Steady - 1x Fast", saved.name);
		assertEquals(Workout.WorkoutTypes.INTERVAL, saved.workoutType);
		assertEquals(5, saved.intervals.size());
		// The added interval is the last of five and keeps the distance base and 50 metres chosen
		// in the dialog.
		assertEquals(Workout.WorkoutIntervalItemBase.DISTANCE, saved.intervals.get(4).base);
		assertEquals(50, saved.intervals.get(4).value);
	}

	@Test
	public void deletingTheWorkoutInUseResetsTheSession()
	{
		// the session's use of the workout runs in NavigatorActivityTest
		IntervalDetailActivity activity = open(1);
		// Use makes this workout the session's and turns the interval tile on.
		activity.findViewById(R.id.fragment_interval_detail_use).performClick();
		CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		assertTrue(session.intervalTileActive.get());

		// A fresh editor for the same workout, opened again with editing allowed.
		activity = open(1);
		// clickMenuItem returns true only if the activity handled the item.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_interval_edit_delete));
		ShadowLooper.idleMainLooper();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.confirm_workout_delete), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming removes workout 1 and puts the session back to a basic workout with no
		// interval tile.
		assertNull(TrainingPlanContentProviderManager.getInstance(activity).getWorkout(1));
		assertNull(session.workout.get());
		assertEquals(WorkoutType.Type.BasicWorkout, session.workoutType.get());
		assertFalse(session.intervalTileActive.get());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anImperialDistanceOfOneAndAQuarterMileStaysSo()
	{
		// With 2 here, the editor shows distances in miles, as the "mi" text below bears out.
		DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().unitSystemDistance.set(2);
		// workout 3 is made of distances; the editor opens on its first
		IntervalDetailActivity activity = open(3);
		WorkoutInterval first = TrainingPlanContentProviderManager.getInstance(activity).getWorkout(3).intervals.get(0);
		assertEquals(Workout.WorkoutIntervalItemBase.DISTANCE, first.base);
		// The interval's intensity indexes the slow, steady and fast fields in that order, so it
		// must be 0, 1 or 2.
		int changeId = new int[] { R.id.fragment_interval_change_slow, R.id.fragment_interval_change_steady, R.id.fragment_interval_change_fast }[first.intensity];
		assertEquals(View.VISIBLE, activity.findViewById(changeId).getVisibility());

		ViewGroup pickers = pick(activity, changeId);
		((NumberPicker) pickers.getChildAt(0)).setValue(1);
		((NumberPicker) pickers.getChildAt(1)).setValue(25);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Pickers at 1 and 25 give 1.25 miles.
		assertEquals("1.25 mi", text(activity, changeId));

		// Opening the dialog again shows the stored value unchanged; in miles the fraction runs in
		// hundredths, up to 99.
		pickers = pick(activity, changeId);
		assertEquals(1, ((NumberPicker) pickers.getChildAt(0)).getValue());
		assertEquals(25, ((NumberPicker) pickers.getChildAt(1)).getValue());
		assertEquals(99, ((NumberPicker) pickers.getChildAt(1)).getMaxValue());
	}

	private static ViewGroup pick(IntervalDetailActivity activity, int changeId)
	{
		// The dialog is shown only once the looper has run, so getLatestAlertDialog finds it.
		activity.findViewById(changeId).performClick();
		ShadowLooper.idleMainLooper();
		return (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}
}
