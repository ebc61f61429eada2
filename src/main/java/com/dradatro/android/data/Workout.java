package com.dradatro.android.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * this class is the absolute container of a specific workout.
 */
public class Workout
{

	/**
	 * a workout can have different types like distance-&gt;pace display, or it
	 * can be an interval or other types. this class represents the available
	 * types.
	 * 
	 *
	 */
	public interface WorkoutTypes
	{
		/**
		 * Values for workoutType.
		 */
		public static final int DISTANCE_AND_TIME = 1;
		public static final int PACE = 2;
		public static final int DISTANCE = 3;
		public static final int TIME = 4;
		public static final int KCAL = 5;
		public static final int INTERVAL = 6;
	}

	/**
	 * the available measurement systems for a workout.
	 * 
	 *
	 */
	public interface WorkoutAvailableMeasurementSystems
	{
		/**
		 * Values for measurementSystem.
		 */
		public static final int ALL = 1;
		public static final int METRIC = 2;
		public static final int IMPERIAL = 3;
	}

	/**
	 * describes the different types of intervals. you can set the type for
	 * different sorts of intervals.
	 * 
	 *
	 */
	public interface WorkoutIntervalItemType
	{
		/**
		 * Values for WorkoutInterval.type, which defaults to 1, NORMAL.
		 */
		public static final int NORMAL = 1;
		public static final int COOL_DOWN = 2;
		public static final int WARMUP = 3;
	}

	/**
	 * describes the base of a interval. one who wants to do 5km workout has a
	 * workout with one interval. this interval has a base of distance.
	 * 
	 *
	 */
	public interface WorkoutIntervalItemBase
	{
		/**
		 * Values for WorkoutInterval.base. isShortWorkOutInterval reads the interval value in
		 * metres or milliseconds depending on this base.
		 */
		public static final int DISTANCE = 1;
		public static final int TIME = 2;
	}

	public interface TrainingIntervalContraintTypes
	{
		/**
		 * -1 means no constraint is set.
		 */
		public static final int PACE = 0;
		public static final int NOT_SET = -1;
	}

	// this interface defines the interval intensity types
	public interface WorkoutIntensity
	{

		/**
		 * Values for WorkoutInterval.intensity. -1 means not set. getIntensityColor maps only
		 * SLOW, STEADY and FAST to their own colors.
		 */
		public static final int NOT_SET = -1;
		public static final int SLOW = 0;
		public static final int STEADY = 1;
		public static final int FAST = 2;
		public static final int WARM_UP = 3;
		public static final int COOL_DOWN = 4;
		public static final int ACTIVE_BREAK = 5;
		public static final int RACE_DISTANCE = 6;
		public static final int RACE_DURATION = 7;
		public static final int WALK = 8;
		public static final int COMFORTABLE_PACE_RUNNING = 9;
		public static final int RACE_SIMULATION_DISTANCE = 10;
	}	

	// uid for this workout
	public int id;
	// the workout identifier
	public String name;
	// descripion for this workout
	public String description;
	// burned calories for this workout
	public int calories;
	// distance for this workout
	public int distance;
	// time spent on this workout
	public int time;
	// timestamp when this workout was performed
	public Calendar accomplishedAt;
	// repeat count for an interval workout for example "2x"
	public int repeatCount;
	// info if this workout is a default workout
	public boolean isDefault;
	// the workout type (example: interval, ...)
	public int workoutType;
	// the identifier of the referenced workout
	public int workoutReferenceId;
	// the identifier of the traning plan
	public int trainingPlanReferenceId;
	// the training plan day this workout is assigned to
	public int trainingDayReferenceId;
	// indicates whether this workout has a warmup interval
	public boolean withWarmUp;
	// indicates whether this workout has a cooldown interval
	public boolean withCoolDown;
	// measurement system of this workout
	public int measurementSystem;
	// a sportTypeID describes the sporttype this workout is assigned to
	public int sportTypeId = 1;
	// duration of warmup in seconds
	public int warmupLengthInSeconds;
	// duration of cooldown in seconds
	public int cooldownLengthInSeconds;
	// duration of overall training activity including warmup and cooldown
	public int overallDurationInSeconds;
	// list of intervals belonging to this workout
	public List<WorkoutInterval> intervals = new ArrayList<WorkoutInterval>();
	public int globalSessionId;
	public int workoutGlobalId;

}
