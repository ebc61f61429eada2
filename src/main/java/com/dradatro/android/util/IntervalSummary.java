package com.dradatro.android.util;

import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;

import java.util.List;

/**
 * Counts of a workout's slow, steady and fast intervals, and the total time of its time
 * intervals (ms) and distance of its distance intervals (m).
 */
public class IntervalSummary
{
	private int slowCount;
	private int steadyCount;
	private int fastCount;
	private int totalDuration;
	private int totalDistance;

	IntervalSummary(List<WorkoutInterval> intervals)
	{
		for (WorkoutInterval interval : intervals)
		{
			switch (interval.intensity)
			{
				case Workout.WorkoutIntensity.SLOW:
					slowCount++;
					break;
				case Workout.WorkoutIntensity.STEADY:
					steadyCount++;
					break;
				case Workout.WorkoutIntensity.FAST:
					fastCount++;
					break;
			}
			if (interval.base == Workout.WorkoutIntervalItemBase.TIME)
			{
				totalDuration += interval.value;
			}
			else if (interval.base == Workout.WorkoutIntervalItemBase.DISTANCE)
			{
				totalDistance += interval.value;
			}
		}
	}

	public int getSlowCount()
	{
		return slowCount;
	}

	public int getSteadyCount()
	{
		return steadyCount;
	}

	public int getFastCount()
	{
		return fastCount;
	}

	public int getTotalDuration()
	{
		return totalDuration;
	}

	public int getTotalDistance()
	{
		return totalDistance;
	}
}
