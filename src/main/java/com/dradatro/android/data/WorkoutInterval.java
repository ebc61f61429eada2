package com.dradatro.android.data;

import com.dradatro.android.roadbike.lite.R;

/**
 * a workout can have more than one intervals. every interval is represented by
 * an own object and stored seperately in a list. example: 2x 5min; 2x 8km,...
 * 
 *
 */
public class WorkoutInterval
{

	// uid for this interval
	public int id;
	// id of the belonging workout
	public int workoutId;

	// indicates if this is a normal interval or a warmup or cooldown
	public int type = Workout.WorkoutIntervalItemType.NORMAL;
	// the value of this interval, measured in its base
	public int value;
	// secondary value of this interval
	public int secondaryValue;
	// the base of this interval (distance or time)
	public int base;
	// the grouping of intervals within a workout
	public int groupNumber;
	// the repeat count of a specific interval
	public int groupRepeatCount;
	// sort order of the intervals
	public int sortOrder;
	// the global identifier of this intervall
	public long workoutIntervalGlobalId;
	// a workout interval has an intensity. if set to -1 it is not set, set to 0
	// it is slow, etc. 
	public int intensity;
	// id of a trainingplan this workout is associated to
	public int trainingPlanReferenceId;


	/**
	 * asks this workout interval if it is one a short distance or so.
	 * 
	 * @return true for a distance interval up to 1000 or a time interval up to
	 *         5 minutes
	 */
	public boolean isShortWorkOutInterval()
	{

		// Both limits are inclusive, so exactly 1000 or exactly 300000 still counts as short. Any
		// other base returns false.
		switch (base)
		{
		case Workout.WorkoutIntervalItemBase.DISTANCE:
			return this.value > 1000 ? false : true;
		case Workout.WorkoutIntervalItemBase.TIME:
			// 5 * 60 * 1000 = 300000, so a time value is read as milliseconds.
			return this.value > 5 * 60 * 1000 ? false : true;
		}
		return false;
	}
	
	/**
	 * simple method that returns the color mapped to an specific intensity value
	 * 
	 * @param intensity value to match
	 * @return color based on the provided intensity value
	 */
	public static int getIntensityColor(int intensity)
	{
		// Any intensity other than SLOW, STEADY and FAST, including NOT_SET, keeps black.
		// Every case returns a color resource id.
		int result = android.R.color.black;
		switch (intensity)
		{
			case Workout.WorkoutIntensity.SLOW:
				result = R.color.intensity_slow;
				break;
			case Workout.WorkoutIntensity.STEADY:
				result = R.color.intensity_steady;
				break;
			case Workout.WorkoutIntensity.FAST:
				result = R.color.intensity_fast;
				break;

		}

		return result;
	}

}
