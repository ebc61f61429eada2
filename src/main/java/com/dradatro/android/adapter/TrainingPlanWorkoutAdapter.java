/*
 * Lists training-plan workouts, each row showing the name, a generated description and a read-only
 * interval graph. The adapter owns its list: setWorkouts replaces the whole content and notifies
 * the view, and the getters read by position from that list.
 */
package com.dradatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradatro.android.data.Workout;
import com.dradatro.android.layout.IntervalGraphView;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.DradatroUtils;

import java.util.ArrayList;
import java.util.List;

public class TrainingPlanWorkoutAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * Filled only by copying in setWorkouts, so later changes to the caller's list do not reach
	 * the adapter.
	 */
	final List<Workout> workouts = new ArrayList<Workout>();

	public TrainingPlanWorkoutAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.workouts.size();
	}

	@Override
	public Object getItem(int index) {
		return this.workouts.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Row ids come from the workout's own id rather than its position.
		return this.workouts.get(index).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row;

		if (convertView == null) {
			// Rows are inflated only when no recycled view is offered; every field is rebound
			// below in either case.
			row = this.inflater.inflate(R.layout.list_item_workout_interval, null);
		} else {
			row = convertView;
		}

		Workout workout = this.workouts.get(position);

		TextView label = (TextView)row.findViewById(R.id.list_item_workout_interval_name);
		label.setText(workout.name);

		label = (TextView)row.findViewById(R.id.list_item_workout_interval_description);
		label.setText(DradatroUtils.getWorkoutDescription(row.getContext(), workout).getText());

		IntervalGraphView intervalGraph = (IntervalGraphView)row.findViewById(R.id.list_item_workout_interval_graph);
		// Disabled, non-clickable and borderless, the graph serves as a static preview inside the
		// row.
		intervalGraph.setEnabled(false);
		intervalGraph.setClickable(false);
		intervalGraph.setBorder(false);
		intervalGraph.setIntervals(workout.intervals);

		return row;
	}

	public final Workout getWorkout(int position) {
		return this.workouts.get(position);
	}

	/**
	 * Clears before copying, so the new list fully replaces the old one; a null list throws at
	 * addAll after the old entries are gone.
	 */
	public final void setWorkouts(List<Workout> newWorkouts) {
		workouts.clear();
		workouts.addAll(newWorkouts);
		notifyDataSetChanged();
	}

}
