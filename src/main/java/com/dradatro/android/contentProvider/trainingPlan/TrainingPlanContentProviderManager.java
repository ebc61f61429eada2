/*
 * Maps rows of the training plan facade's workout and interval tables to Workout and
 * WorkoutInterval objects and back. Reading runs one workout query and then one interval query per
 * workout row, keyed by workout_id. Saving writes the workout row first so that it has an id, then
 * deletes its intervals and inserts them all again under that id. Deleting removes the intervals
 * before the workout.
 */
package com.dradatro.android.contentProvider.trainingPlan;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradatro.android.common.contentProvider.BaseContentProviderManager;
import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lazily created singleton that reads and writes the interval workouts, with their intervals,
 * through the content resolver. Each method runs on the calling thread.
 */
public class TrainingPlanContentProviderManager extends BaseContentProviderManager
{
	/**
	 * Null until the first getInstance call; nothing in this class resets it.
	 */
	private static TrainingPlanContentProviderManager	instance;
	private static Object								instanceLock	= new Object();
	/**
	 * The first caller's context; every resolver call goes through it.
	 */
	final Context										context;

	public static TrainingPlanContentProviderManager getInstance(Context context)
	{
		// The outer check skips the lock once the instance exists; the inner one, under the lock,
		// keeps two threads that both saw null from creating two instances.
		if (instance == null)
		{
			synchronized (instanceLock)
			{
				if (instance == null)
				{
					// Only the first caller's context is kept.
					instance = new TrainingPlanContentProviderManager(context);
				}
			}
		}
		return instance;
	}

	private TrainingPlanContentProviderManager(Context context)
	{
		this.context = context;
	}

	private ContentResolver getResolver()
	{
		return context.getContentResolver();
	}

	/**
	 * The workout with its intervals, or null when there is none of that id.
	 */
	public Workout getWorkout(int id)
	{
		// Uses the same reader as the full list, so a single workout also comes with its
		// intervals; if several rows matched, the one with the lowest _ID is returned, since the
		// reader sorts by _ID.
		List<Workout> workouts = getWorkouts("_ID=?", new String[] { String.valueOf(id) });
		return workouts.isEmpty() ? null : workouts.get(0);
	}

	/**
	 * All workouts with their intervals (by sortOrder, then as they were stored), in the order the
	 * workouts were made.
	 */
	public List<Workout> getWorkouts()
	{
		// A null selection with null arguments matches every row.
		return getWorkouts(null, null);
	}

	private List<Workout> getWorkouts(String selection, String[] selectionArgs)
	{
		List<Workout> workouts = new ArrayList<Workout>();
		// A null projection returns every column, which the lookups by name below need.
		Cursor c = getResolver().query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT, null, selection, selectionArgs, "_ID");
		// A null cursor ends the loop at once and yields an empty list.
		while (c != null && c.moveToNext())
		{
			Workout workout = new Workout();
			// Each column is found by name, so a missing column throws instead of reading the
			// wrong index.
			workout.id = getInt(c, "_ID");
			workout.workoutType = getInt(c, "workout_type");
			workout.distance = getInt(c, "distance");
			workout.time = getInt(c, "time");
			workout.calories = getInt(c, "kCal");
			// Flags are stored as integers; only 1 reads as true.
			workout.isDefault = getInt(c, "isDefault") == 1;
			workout.description = c.getString(c.getColumnIndexOrThrow("description"));
			workout.withWarmUp = getInt(c, "withWarmUp") == 1;
			workout.withCoolDown = getInt(c, "withCoolDown") == 1;
			workout.repeatCount = getInt(c, "repeatCount");
			workout.workoutGlobalId = getInt(c, "workoutGlobalId");
			workout.workoutReferenceId = getInt(c, "workoutReferenceId");
			workout.sportTypeId = getInt(c, "sportTypeId");
			workout.warmupLengthInSeconds = getInt(c, "warmupLengthInSeconds");
			workout.cooldownLengthInSeconds = getInt(c, "cooldownLengthInSeconds");
			workout.overallDurationInSeconds = getInt(c, "overallDurationInSeconds");
			workout.name = c.getString(c.getColumnIndexOrThrow("name"));
			// When accomplishedAt is null the field keeps its value from the new Workout;
			// otherwise the stored milliseconds become a Calendar in the default time zone.
			if (!c.isNull(c.getColumnIndexOrThrow("accomplishedAt")))
			{
				workout.accomplishedAt = Calendar.getInstance();
				workout.accomplishedAt.setTimeInMillis(c.getLong(c.getColumnIndexOrThrow("accomplishedAt")));
			}
			workout.globalSessionId = getInt(c, "globalSessionId");
			workout.trainingDayReferenceId = getInt(c, "trainingDayReferenceId");
			workout.trainingPlanReferenceId = getInt(c, "trainingPlanReferenceId");
			workout.measurementSystem = getInt(c, "measurementSystem");
			// One more query per workout, run while the workout cursor is still open.
			workout.intervals = getIntervals(workout.id);
			workouts.add(workout);
		}
		CursorHelper.closeCursor(c);
		return workouts;
	}

	private List<WorkoutInterval> getIntervals(int workoutId)
	{
		List<WorkoutInterval> intervals = new ArrayList<WorkoutInterval>();
		// Intervals that share a sortOrder fall back to _ID order.
		Cursor c = getResolver().query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT_INTERVAL, null, "workout_id=?", new String[] { String.valueOf(workoutId) },
				"sortOrder, _ID");
		while (c != null && c.moveToNext())
		{
			WorkoutInterval interval = new WorkoutInterval();
			interval.id = getInt(c, "_ID");
			interval.workoutId = getInt(c, "workout_id");
			interval.intensity = getInt(c, "intensity");
			interval.base = getInt(c, "base");
			interval.value = getInt(c, "value");
			interval.secondaryValue = getInt(c, "secondaryValue");
			interval.workoutIntervalGlobalId = c.getLong(c.getColumnIndexOrThrow("workoutIntervalGlobalId"));
			interval.sortOrder = getInt(c, "sortOrder");
			interval.groupNumber = getInt(c, "groupNumber");
			interval.groupRepeatCount = getInt(c, "groupRepeatCount");
			interval.trainingPlanReferenceId = getInt(c, "trainingPlanReferenceId");
			intervals.add(interval);
		}
		CursorHelper.closeCursor(c);
		return intervals;
	}

	private static int getInt(Cursor c, String column)
	{
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	/**
	 * Updates the stored workout or, when it has none yet, inserts it and sets its id; either way
	 * its intervals replace the stored ones.
	 */
	public void saveWorkout(Workout workout)
	{
		// Every column except _ID is written, so the same values serve both the update and the
		// insert.
		ContentValues values = new ContentValues();
		values.put("workout_type", Integer.valueOf(workout.workoutType));
		values.put("distance", Integer.valueOf(workout.distance));
		values.put("time", Integer.valueOf(workout.time));
		values.put("kCal", Integer.valueOf(workout.calories));
		values.put("isDefault", Boolean.valueOf(workout.isDefault));
		values.put("description", workout.description);
		values.put("withWarmUp", Boolean.valueOf(workout.withWarmUp));
		values.put("withCoolDown", Boolean.valueOf(workout.withCoolDown));
		values.put("repeatCount", Integer.valueOf(workout.repeatCount));
		values.put("workoutGlobalId", Integer.valueOf(workout.workoutGlobalId));
		values.put("workoutReferenceId", Integer.valueOf(workout.workoutReferenceId));
		values.put("sportTypeId", Integer.valueOf(workout.sportTypeId));
		values.put("warmupLengthInSeconds", Integer.valueOf(workout.warmupLengthInSeconds));
		values.put("cooldownLengthInSeconds", Integer.valueOf(workout.cooldownLengthInSeconds));
		values.put("overallDurationInSeconds", Integer.valueOf(workout.overallDurationInSeconds));
		values.put("name", workout.name);
		// A null Calendar is stored as NULL, which getWorkouts reads back by leaving
		// accomplishedAt unset.
		values.put("accomplishedAt", workout.accomplishedAt == null ? null : Long.valueOf(workout.accomplishedAt.getTimeInMillis()));
		values.put("globalSessionId", Integer.valueOf(workout.globalSessionId));
		values.put("trainingDayReferenceId", Integer.valueOf(workout.trainingDayReferenceId));
		values.put("trainingPlanReferenceId", Integer.valueOf(workout.trainingPlanReferenceId));
		values.put("measurementSystem", Integer.valueOf(workout.measurementSystem));
		// An id of 0 or less counts as new and skips the update; a positive id whose row is gone
		// updates 0 rows and is inserted as well. Example: id 5 with no row 5 updates 0 rows, the
		// insert returns a URI ending in 9, and workout.id becomes 9.
		if (workout.id <= 0 || getResolver().update(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT, values, "_ID=?", new String[] { String.valueOf(workout.id) }) == 0)
		{
			// parseId reads the row id from the end of the returned URI, and the long is narrowed
			// to int.
			workout.id = (int) ContentUris.parseId(getResolver().insert(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT, values));
		}

		// Intervals are replaced, not matched, so deleting first drops intervals taken out of the
		// list; every saved interval gets a new id.
		deleteIntervals(workout.id);
		for (WorkoutInterval interval : workout.intervals)
		{
			// Copies the final parent id onto each interval, which matters most for a workout that
			// was just inserted.
			interval.workoutId = workout.id;
			ContentValues intervalValues = new ContentValues();
			intervalValues.put("workout_id", Integer.valueOf(interval.workoutId));
			intervalValues.put("intensity", Integer.valueOf(interval.intensity));
			intervalValues.put("base", Integer.valueOf(interval.base));
			intervalValues.put("value", Integer.valueOf(interval.value));
			intervalValues.put("secondaryValue", Integer.valueOf(interval.secondaryValue));
			intervalValues.put("workoutIntervalGlobalId", Long.valueOf(interval.workoutIntervalGlobalId));
			intervalValues.put("sortOrder", Integer.valueOf(interval.sortOrder));
			intervalValues.put("groupNumber", Integer.valueOf(interval.groupNumber));
			intervalValues.put("groupRepeatCount", Integer.valueOf(interval.groupRepeatCount));
			intervalValues.put("trainingPlanReferenceId", Integer.valueOf(interval.trainingPlanReferenceId));
			interval.id = (int) ContentUris.parseId(getResolver().insert(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT_INTERVAL, intervalValues));
		}
	}

	/**
	 * Deletes the workout with its intervals.
	 */
	public void deleteWorkout(int id)
	{
		// In this order, a failure between the two calls leaves a workout without intervals rather
		// than intervals without a workout.
		deleteIntervals(id);
		getResolver().delete(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT, "_ID=?", new String[] { String.valueOf(id) });
	}

	private void deleteIntervals(int workoutId)
	{
		// Matching no rows is not an error; the call simply deletes nothing.
		getResolver().delete(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT_INTERVAL, "workout_id=?", new String[] { String.valueOf(workoutId) });
	}
}
