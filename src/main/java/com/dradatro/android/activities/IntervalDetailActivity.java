/*
 * Shows one interval workout in an IntervalDetailFragment and acts as that fragment's action
 * provider. A listener registered through setActionListener receives the menu, done and up actions
 * that save or delete the workout. A workoutId of -1 is treated as a new workout and gets a
 * done/discard bar, while an existing editable workout gets edit menu items. startWorkoutSession
 * loads the workout, sets it up as the current interval session and returns to the navigator.
 */
package com.dradatro.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanContentProviderManager;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.fragments.IntervalDetailFragment;
import com.dradatro.android.fragments.IntervalWorkoutActionProvider;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Activity to show details about a certain workout.
 */
public class IntervalDetailActivity extends DradatroFragmentActivity implements IntervalWorkoutActionProvider
{
	/**
	 * Set through setActionListener. saveWorkout returns a workout id, which the save menu item
	 * stores in workoutId.
	 */
	public static interface IntervalWorkoutActionListener
	{
		public int saveWorkout();
		public void requestDelete();
	}
	
	/**
	 * Remains -1 when the intent has no workoutId extra, and the screen then treats the workout as
	 * new.
	 */
	private int workoutId = -1;
	private IntervalWorkoutActionListener actionListener;
	/**
	 * Defaults to false, so without the extra the edit menu never appears.
	 */
	private boolean editableWorkout = false;	
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		// Missing extras keep both defaults, which gives a new-workout screen that is not
		// editable.
		if (intent != null && getIntent().getExtras() != null)
		{			
			if (intent.getExtras().containsKey("workoutId"))
			{
				workoutId = intent.getExtras().getInt("workoutId");
			}				
			if (intent.getExtras().containsKey("editableWorkout"))
			{
				editableWorkout = intent.getExtras().getBoolean("editableWorkout");
			}			
		}
		
		showFragment(IntervalDetailFragment.newInstance(workoutId, editableWorkout), savedInstanceState);
		
		// A new workout gets the done/discard bar and no up button. An existing workout gets up
		// navigation, which saves before closing.
		if (workoutId == -1)
		{
			showDoneDiscardBar();
			getActionBar().setDisplayHomeAsUpEnabled(false);		
		}
		else
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// The delete and save items exist only for an existing workout that is editable.
		if (workoutId != -1 && editableWorkout)
		{
			final MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_interval_edit, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
			// save data entered so far
			if (actionListener != null)
			{
				actionListener.saveWorkout();		
			}
			
			finish();
		}
		else if (itemId == R.id.menu_interval_edit_delete)
		{
			if (actionListener != null)
			{
				actionListener.requestDelete();
			}			
		}
		else if (itemId == R.id.menu_interval_edit_save)
		{
			// Save closes the screen only when a listener exists, and the returned id replaces
			// workoutId.
			if (actionListener != null)
			{
				workoutId = actionListener.saveWorkout();
				finish();
			}
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}	
		
		return true;
	}

	@Override
	public final void saveSession()
	{
		super.saveSession();
		// Done saves through the listener when one is registered and closes the screen either way.
		if (actionListener != null)
		{
			actionListener.saveWorkout();		
		}
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back only runs the base behaviour and does not save, unlike up and done.
		super.onBackPressed();
	}

	@Override
	public final void discardSession()
	{
		super.discardSession();
		finish();
	}

	@Override
	public final void setActionListener(IntervalWorkoutActionListener listener)
	{
		this.actionListener = listener;		
	}
	
	@Override
	public final void clearActionListener()
	{
		actionListener = null;
	}

	@Override
	public final void startWorkoutSession()
	{
		// start session
		final int workoutId = this.workoutId;
		final Workout workout = TrainingPlanContentProviderManager.getInstance(this).getWorkout(workoutId);
		
		final CurrentSessionViewModel currentSession = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		// The workout, its Interval type and its id are all set on the current session before
		// setIntervalTile is called.
		currentSession.workout.set(workout);
		currentSession.workoutType.set(WorkoutType.Type.Interval);
		currentSession.workoutSubTypeData2.set(workoutId);
		currentSession.setIntervalTile();
		
		// Finish this activity after the workout has been set up.
		finish();
		
		// go back to the navigator activity and reset activity stack
		Intent launchMainActivityIntent = new Intent(this, NavigatorActivity.class);
		// CLEAR_TOP removes any screens stacked above an existing navigator.
		launchMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(launchMainActivityIntent);
	}
}
