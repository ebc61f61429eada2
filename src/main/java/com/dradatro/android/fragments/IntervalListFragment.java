package com.dradatro.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.dradatro.android.activities.IntervalDetailActivity;
import com.dradatro.android.adapter.TrainingPlanWorkoutAdapter;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanContentProviderManager;
import com.dradatro.android.data.Workout;

/**
 * Lists the interval workouts; a row opens it in the editor, where only the user's own workouts
 * may be changed.
 */
public class IntervalListFragment extends ListFragment
{
	private TrainingPlanWorkoutAdapter adapter;

	public static IntervalListFragment newInstance()
	{
		return new IntervalListFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		adapter = new TrainingPlanWorkoutAdapter(getActivity());
		setListAdapter(adapter);
	}

	/**
	 * Reads the workouts again, so one saved or deleted in the editor shows on return.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		adapter.setWorkouts(TrainingPlanContentProviderManager.getInstance(getActivity()).getWorkouts());
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		final Workout workout = adapter.getWorkout(position);
		final Intent intent = new Intent(getActivity(), IntervalDetailActivity.class);
		intent.putExtra("workoutId", workout.id);
		intent.putExtra("editableWorkout", !workout.isDefault);
		startActivity(intent);
	}
}
