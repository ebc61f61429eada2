package com.dradatro.android.fragments;

import com.dradatro.android.activities.IntervalDetailActivity;

/**
 * The activity that hosts the interval editor: the editor registers for the menu's save and
 * delete, and asks it to start a session with the workout.
 */
public interface IntervalWorkoutActionProvider
{
	public void setActionListener(IntervalDetailActivity.IntervalWorkoutActionListener listener);

	public void clearActionListener();

	public void startWorkoutSession();
}
