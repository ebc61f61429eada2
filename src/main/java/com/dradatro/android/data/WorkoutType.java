/*
 * Describes one workout setup and turns it into localized text: its kind, an optional goal kind
 * with two goal values, a description resource name, a database id and a unit flag.
 * getWorkoutString chooses text by kind. For goal workouts it goes through
 * getWorkoutWithGoalString, which joins getSubType1DataFormatted for subTypeData1 and
 * getSubType2DataFormatted for subTypeData2; both use getTimeString for times. getStringForDialog
 * instead fills format strings from a resource array picked by isMetric. Both enums map integer
 * codes back to constants through a map built once per enum.
 */
package com.dradatro.android.data;

import android.content.Context;

import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.DradatroConstants;
import com.dradatro.android.viewmodel.DradatroViewModel;

import gueei.binding.Utility;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class WorkoutType {

	/**
	 * Workout kinds with explicit integer codes that differ from declaration order, e.g.
	 * BasicWorkout is 2 and WorkoutWithGoal is 1; getType resolves by code, so changing a code
	 * changes which constant that number yields.
	 */
	public enum Type {

		BasicWorkout(2), WorkoutWithGoal(1), ManualEntry(3), GhostMode(4), @Deprecated
		Route(5), Indoor(6), Interval(7), @Deprecated
		StoryRun(8);

		private int code = -1;
		private static final Map<Integer, Type> lookup = new HashMap<Integer, Type>();
		static {
			for (Type s : EnumSet.allOf(Type.class)) {
				lookup.put(s.getCode(), s);
			}
		}

		private Type(int code) {
			this.code = code;
		}

		public final int getCode() {
			return code;
		}

		/**
		 * Returns null for a code with no constant, e.g. 0 or 9.
		 */
		public static Type getType(int code) {
			return lookup.get(code);
		}
	}

	/**
	 * Goal kinds with codes 0 to 5, resolved by code through getSubType, which returns null for
	 * any other value.
	 */
	public enum SubType {
		distanceTime(0), pace(1), distance(2), time(3), calories(4), LifeFitness(5);

		private int code = -1;
		private static final Map<Integer, SubType> lookup = new HashMap<Integer, SubType>();
		static {
			for (SubType s : EnumSet.allOf(SubType.class)) {
				lookup.put(s.getCode(), s);
			}
		}

		private SubType(int code) {
			this.code = code;
		}

		public final int getCode() {
			return code;
		}

		public static SubType getSubType(int code) {
			return lookup.get(code);
		}
	}

	private Type workoutType;
	private SubType subType;
	/**
	 * Meaning depends on subType: metres for distance goals, milliseconds for time goals and a
	 * count for calorie goals, as the formatting methods below treat it.
	 */
	private float subTypeData1 = 0;
	/**
	 * Read as a time in milliseconds by every formatter that uses it, e.g. the time part of
	 * distanceTime or the pace value.
	 */
	private int subTypeData2 = 0;
	private String description;
	/**
	 * Stays -1 until setDbId is called.
	 */
	private int dbId = -1;
	private boolean isDefaultWorkout = false;
	/**
	 * Controls getSubType2DataFormatted and getStringForDialog; getSubType1DataFormatted ignores
	 * it and reads the user settings instead.
	 */
	private boolean isMetric = false;

	public WorkoutType() {
		// Takes the unit flag from the view model singleton's user settings, so those settings
		// must exist; kind and goal start as null, which leaves toString unusable until both are
		// set.
		this(null, null, 0, 0, "",DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
	}

	public WorkoutType(Type workoutType, SubType subType, float subTypeData1, int subTypeData2, String description,boolean isMetric) {
		this.workoutType = workoutType;
		this.subType = subType;
		this.subTypeData1 = subTypeData1;
		this.subTypeData2 = subTypeData2;
		this.description = description;
		this.isMetric = isMetric;
	}

	/**
	 * Returns a plain name for the kind; a null kind and kinds without a case, GhostMode among
	 * them, give an empty string.
	 */
	public String getWorkoutTypeString(Context ctx) {
		String workoutTypeString = "";
		if (workoutType == null) {
			return workoutTypeString;
		}
		switch (workoutType) {
			case BasicWorkout:
				workoutTypeString = ctx.getString(R.string.basic_workout);
				break;
			case WorkoutWithGoal:
				workoutTypeString = ctx.getString(R.string.goal);
				break;
			case ManualEntry:
				workoutTypeString = ctx.getString(R.string.manual_entry);
				break;
			case Route:
				workoutTypeString = ctx.getString(R.string.route);
				break;
			case Interval:
				workoutTypeString = ctx.getString(R.string.interval);
				break;
			case StoryRun:
				workoutTypeString = ctx.getString(R.string.story_running);
				break;
			case Indoor:
				workoutTypeString = getIndoorTypeString(ctx);
				break;
			default:
				break;

		}
		return workoutTypeString;
	}

	/**
	 * Differs from getWorkoutTypeString only for goal workouts, which show their goal values, and
	 * StoryRun, which uses another string resource.
	 */
	public String getWorkoutString(Context ctx) {
		String workoutString = "";
		if (workoutType == null) {
			return workoutString;
		}
		switch (workoutType) {
			case BasicWorkout:
			case ManualEntry:
			case Route:
			case Interval:
			case GhostMode:
				workoutString = getWorkoutTypeString(ctx);
				break;
			case WorkoutWithGoal:
				workoutString = getWorkoutWithGoalString(ctx);
				break;
			case StoryRun:
				workoutString = ctx.getString(R.string.story_run);
				break;
			case Indoor:
				workoutString = getIndoorTypeString(ctx);
				break;
			default:
				break;

		}
		return workoutString;
	}

	/**
	 * Only the LifeFitness sub type has text; any other or null sub type gives an empty string.
	 */
	private String getIndoorTypeString(Context ctx) {
		String indoorWorkoutString = "";
		if (subType == null) {
			return indoorWorkoutString;
		}
		switch (subType) {
			case LifeFitness:
				indoorWorkoutString = ctx.getString(R.string.life_fitness);
				break;
			default:
				break;
		}
		return indoorWorkoutString;
	}

	/**
	 * Pace shows only subTypeData2; otherwise two positive values are joined with " | ", a
	 * positive subTypeData1 alone is shown by itself, and anything else falls back to the goal's
	 * name. Example, metric distanceTime with 5000 and 1800000: "5" plus the short kilometre
	 * string, then " | 00:30:00".
	 */
	private String getWorkoutWithGoalString(Context ctx) {
		if (workoutType == null) {
			return "";
		}
		if (subType == SubType.pace) {
			return getSubType2DataFormatted(ctx);
		}
		else if (subTypeData1 > 0 && subTypeData2 > 0) {
			return getSubType1DataFormatted(ctx) + " | " +getSubType2DataFormatted(ctx);
		} else if (subTypeData1 > 0) {
			return getSubType1DataFormatted(ctx);
		} else if (subTypeData1 <= 0 || subTypeData2 <= 0) {
			return getWorkoutSubTypeString(ctx);
		} else {
			return getWorkoutSubTypeString(ctx);
		}
	}

	private String getSubType1DataFormatted(Context ctx) {
		String subTypeDataString = "";
		if (subType == null) {
			return subTypeDataString;
		}

		boolean metric = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

		switch (subType) {
			case distance:
			case distanceTime:
				String unitBig = metric ? ctx.getString(R.string.km_short) : ctx.getString(R.string.miles_short);
				String unitSmall = metric ? ctx.getString(R.string.meter_short) : ctx.getString(R.string.feet_short);
				// Values under 1000 are printed with the small unit (imperial converted to feet), e.g. 800 gives
				// "800.0 m". Larger metric values are truncated to whole kilometres, e.g. 5500
				// gives "5 km". Imperial values are divided by DradatroConstants.METERS_PER_ROUNDED_MILE and also
				// truncated.
				if (subTypeData1 < 1000) {
					subTypeDataString = String.valueOf(metric ? subTypeData1 : subTypeData1 / 0.3048F) + " " + unitSmall;
				} else {
					int distance = metric ? (int) (subTypeData1 / 1000.0F) : (int) (subTypeData1 / DradatroConstants.METERS_PER_ROUNDED_MILE);
					subTypeDataString = String.valueOf(distance) + " " + unitBig;
				}
				break;
			case time:
				// A time goal always shows hours, e.g. 5400000 gives "01:30:00".
				subTypeDataString = getTimeString((int) subTypeData1, true);
				break;
			case calories:
				subTypeDataString = String.valueOf((int) subTypeData1) + " " + ctx.getString(R.string.calories_short);
				break;
			case pace:
				subTypeDataString = getTimeString((int) subTypeData1, false);
				break;
			default:
				break;
		}
		return subTypeDataString;
	}

	/**
	 * Uses integer division, so leftover milliseconds are dropped. Example: 3725000 gives 3725 s,
	 * i.e. "01:02:05". With useHrs false and under an hour, 330000 gives "05:30". Hours are not
	 * wrapped.
	 */
	private String getTimeString(int timeInMillis, boolean useHrs) {
		int timeInSeconds = timeInMillis / 1000;
		int hrs = 0;
		int min = 0;
		int sec = 0;

		hrs = timeInSeconds / 3600;
		min = (timeInSeconds / 60) % 60;
		sec = timeInSeconds % 60;
		if (useHrs || hrs != 0) {
			return String.format("%02d:%02d:%02d", hrs, min, sec);
		} else {
			return String.format("%02d:%02d", min, sec);
		}
	}

	/**
	 * Formats subTypeData2 as a time. For distance, calories and pace in imperial mode it is first
	 * scaled by 1.609344, the kilometres in a mile, and rounded up. Example: 300000 becomes
	 * 482804, i.e. "08:02". A time goal gives an empty string here.
	 */
	private String getSubType2DataFormatted(Context ctx) {
		String subType2DataString = "";
		if (subType == null) {
			return subType2DataString;
		}
		switch (subType) {
			case distance:
			case calories:
			case pace:
				if (isMetric) {
					subType2DataString = getTimeString(subTypeData2, false);
				}
				else {
					subType2DataString = getTimeString(((int) Math
							.ceil(subTypeData2 * 1.609344F)), false);
				}
				break;
			case distanceTime:
				subType2DataString = getTimeString(subTypeData2, true);
				break;
			case time:
				break;
			default:
				subType2DataString = "";
				break;
		}
		return subType2DataString;
	}

	/**
	 * Unlike the other formatters, LifeFitness reaches the default case and returns null rather
	 * than an empty string.
	 */
	public String getWorkoutSubTypeString(Context ctx) {
		if (subType == null) {
			return "";
		}
		switch (subType) {
			case distanceTime:
				return ctx.getString(R.string.distance_and_time);
			case pace:
				return ctx.getString(R.string.pace);
			case distance:
				return ctx.getString(R.string.distance);
			case time:
				return ctx.getString(R.string.time);
			case calories:
				return ctx.getString(R.string.calories);
			default:
				return null;
		}
	}

	public Type getWorkoutType() {
		return workoutType;
	}

	public void setWorkoutType(Type workoutType) {
		this.workoutType = workoutType;
	}

	public SubType getSubType() {
		return subType;
	}

	public void setSubType(SubType subType) {
		this.subType = subType;
	}

	public float getSubTypeData1() {
		return subTypeData1;
	}

	public void setSubTypeData1(float subTypeData1) {
		this.subTypeData1 = subTypeData1;
	}

	public int getSubTypeData2() {
		return subTypeData2;
	}

	public void setSubTypeData2(int subTypeData2) {
		this.subTypeData2 = subTypeData2;
	}

	public String getDescription() {
		// Never returns null; a missing description reads as "".
		return description == null ? "" : description;
	}

	/**
	 * Treats the stored description as the name of a string resource and looks up its id with the
	 * binding library's Utility before loading the text; an empty or null name gives "".
	 */
	public String getDescriptionFormatted(Context ctx) {
		String description = "";
		if (this.description != null && !this.description.equals("")) {
			description = ctx.getString(Utility.resolveResourceId(this.description, ctx, "string"));
			if (description == null) {
				return "";
			}
		}
		return description;
	}

	public void setDescription(String workoutDescription) {
		this.description = workoutDescription;
	}

	@Override
	public String toString() {

		// Dereferences both workoutType and subType, so both must be set before calling.
		return "workoutType: " + workoutType.name() + "(" + workoutType.getCode() + ")" + ", " + "subType: " + subType.name() + "(" + subType.getCode() + "), "
				+ "data1: " + subTypeData1 + ", " + "data2: " + subTypeData2;
	}
	
	/**
	 * Returns a formatted String which can be shown in a dialog
	 */
	public String getStringForDialog(Context ctx) {
		String string = "";
		String[] typeStrings;

		// Non-goal workouts reuse getWorkoutString; only goal workouts use the format arrays
		// below, read by index: 0 distanceTime, 1 pace, 2 distance, 3 time, 4 calories.
		if (workoutType != Type.WorkoutWithGoal) {
			string = getWorkoutString(ctx);
		} else {
			if (isMetric) {
				typeStrings = ctx.getResources().getStringArray(R.array.workout_format_strings_metric);
			}
			else {
				typeStrings = ctx.getResources().getStringArray(R.array.workout_format_strings_imperial);
			}

			// Switching on a null enum throws NullPointerException, so goal workouts need a sub
			// type here.
			switch (subType) {

				case time: {
					// Example: 5400000 ms gives 1 hour, and the remainder 1800000 divided by 60000
					// gives 30 minutes.
					int hours = (int) (subTypeData1 / 3.6E06F);
					int minutes = (int) (subTypeData1 % 3.6E06F) / 60000;
					string = String.format(typeStrings[3], hours, minutes);
					break;
				}
				case distance: {
					string = typeStrings[2];
					// The array and the divisor both follow the isMetric field.
					if (isMetric) {
						string = String.format(string, subTypeData1 / 1000.0F);
					}
					else {
						// Uses METERS_PER_MILE, not the METERS_PER_ROUNDED_MILE divisor in
						// getSubType1DataFormatted, so the two texts can round differently.
						string = String.format(string, subTypeData1 / DradatroConstants.METERS_PER_MILE);
					}
					break;
				}
				case calories: {
					string = typeStrings[4];
					string = String.format(string, (int) subTypeData1);
					break;
				}
				case pace: {
					// Example: 330000 ms gives 5 minutes and 30 seconds.
					int minutes = subTypeData2 / 60000;
					int seconds = (subTypeData2 % 60000) / 1000;
					string = String.format(typeStrings[1], minutes, seconds);
					break;
				}
				case distanceTime: {
					string = typeStrings[0];
					if (isMetric) {
						// The time part is given as whole minutes, truncated, e.g. 2700000 gives
						// 45.
						string = String.format(string, subTypeData1 / 1000.0F, subTypeData2 / 60000);
					}
					else {
						string = String.format(string, subTypeData1 / DradatroConstants.METERS_PER_MILE, subTypeData2 / 60000);
					}
					break;
				}
				default:
					string = "";
					break;
			}
		}
		return string;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public void setDefaultWorkout(boolean isDefaultWorkout) {
		this.isDefaultWorkout = isDefaultWorkout;
	}

	public boolean isDefaultWorkout() {
		return isDefaultWorkout;
	}

	public void setMetric(boolean isMetric) {
		this.isMetric = isMetric;		
	}
	public boolean isMetric() {
		return isMetric;		
	}
}
