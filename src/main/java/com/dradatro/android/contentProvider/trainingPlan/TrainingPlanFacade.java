/*
 * Defines the SQLite schema and seed data for interval workouts and their intervals, and plugs it
 * into the ContentProviderFacade base class as a named, versioned unit. Two nested table classes
 * hold column-name arrays that the rest of the code reads by position, and build CREATE TABLE and
 * CREATE INDEX text from them. The outer getters gather that text into fresh lists of SQL strings.
 * The constructor derives the authority from the package name, publishes two content URIs in
 * static fields and registers each path with an integer code; getTable and getType map codes and
 * URIs back to the path strings, which double as table names. Four preset workouts, each with a
 * fixed id and a run of interval rows pointing at that id, are emitted as INSERT statements.
 */
package com.dradatro.android.contentProvider.trainingPlan;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.common.util.TableCreateBuilder;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Each new instance recomputes the shared authority and overwrites the two static URIs while it is
 * being constructed, so the static fields hold whatever the most recently built instance produced;
 * contexts from the same package give identical values.
 */
public class TrainingPlanFacade extends ContentProviderFacade
{
	public static Uri CONTENT_URI_TRAINING_PLAN_WORKOUT;
	/**
	 * Same life cycle as the workout URI; its last segment is trainingPlanWorkoutInterval.
	 */
	public static Uri CONTENT_URI_TRAINING_PLAN_WORKOUT_INTERVAL;
	
	/**
	 * Each path has three roles here: the last segment of its content URI, the key handed to
	 * addUriPath, and the SQL table name used by CREATE TABLE, CREATE INDEX, the seed INSERTs and
	 * getTable. Renaming a path renames its table.
	 */
	public static final String PATH_TRAINING_PLAN_WORKOUT = "trainingPlanWorkout";
	/**
	 * Table name and URI segment for interval rows; referenced by the interval table's builder,
	 * its index and every interval INSERT.
	 */
	public static final String PATH_TRAINING_PLAN_WORKOUT_INTERVAL = "trainingPlanWorkoutInterval";

	/**
	 * Match codes paired with the paths in the constructor; getTable and getType switch on them,
	 * so the two values must stay distinct.
	 */
	public static final int CODE_TRAINING_PLAN_WORKOUT = 1;
	/**
	 * Code 2 resolves to the interval path in both getTable and getType.
	 */
	public static final int CODE_TRAINING_PLAN_WORKOUT_INTERVAL = 2;
	
	/**
	 * Shared by every instance but filled per instance, because the flag guarding it is an
	 * instance field; each new instance writes it once, on its first getAuthority call.
	 */
	private static String authority;

	/**
	 * Kept for getCreateInitialDataStatements, which reads the workout titles and descriptions
	 * from string resources through it.
	 */
	private Context context;

	/**
	 * False until this instance's first getAuthority call; after that, later calls return the
	 * cached static value and ignore their Context argument.
	 */
	private boolean authorityResolved = false;

	/**
	 * Schema for the trainingPlanWorkout table, which holds the workout rows that interval rows
	 * point to.
	 */
	public static final class TrainingPlanWorkoutTable
	{
		/**
		 * Order matters: the rest of the code addresses columns by index, e.g. [16] is name and
		 * [21] is measurementSystem, so inserting or moving an entry shifts every later index used
		 * in createTable, the index statement and the seed INSERTs. New names belong at the end.
		 */
		public static final String[] columnNames = new String[] { "_ID", "workout_type", "distance", "time", "kCal", "isDefault",
				"description", "withWarmUp", "withCoolDown", "repeatCount", 
				"workoutGlobalId", "workoutReferenceId", "sportTypeId", "warmupLengthInSeconds", "cooldownLengthInSeconds", "overallDurationInSeconds", "name", 
				"accomplishedAt", "globalSessionId", "trainingDayReferenceId", "trainingPlanReferenceId", "measurementSystem" };
		
		/**
		 * Builds the CREATE TABLE text by adding the columns in array order, index 0 through 21,
		 * through TableCreateBuilder.
		 */
		public static String createTable()
		{
			// The _ID column name is read from the interval table's array, whose entry 0 is the
			// same string "_ID". It gets the explicit type integer and two true flags; description
			// and name are typed text, sportTypeId gets a default of "1", and the other columns
			// use the builder's one-argument form.
			return new TableCreateBuilder(PATH_TRAINING_PLAN_WORKOUT)
			.addColumn(TrainingPlanWorkoutIntervalTable.columnNames[0], "integer", true, true, null)
			.addColumn(TrainingPlanWorkoutTable.columnNames[1]) // workout_type
			.addColumn(TrainingPlanWorkoutTable.columnNames[2]) // distance
			.addColumn(TrainingPlanWorkoutTable.columnNames[3]) // time
			.addColumn(TrainingPlanWorkoutTable.columnNames[4]) // kCal
			.addColumn(TrainingPlanWorkoutTable.columnNames[5]) // isDefault
			.addColumn(TrainingPlanWorkoutTable.columnNames[6], "text") // description
			.addColumn(TrainingPlanWorkoutTable.columnNames[7]) // withWarmUp
			.addColumn(TrainingPlanWorkoutTable.columnNames[8]) // withCoolDown
			.addColumn(TrainingPlanWorkoutTable.columnNames[9]) // repeatCount
			.addColumn(TrainingPlanWorkoutTable.columnNames[10]) // workoutGlobalId
			.addColumn(TrainingPlanWorkoutTable.columnNames[11]) // workoutReferenceId
			.addColumnWithDefault(TrainingPlanWorkoutTable.columnNames[12], "1") // sportTypeId
			.addColumn(TrainingPlanWorkoutTable.columnNames[13]) // warmupLengthInSeconds
			.addColumn(TrainingPlanWorkoutTable.columnNames[14]) // cooldownLengthInSeconds
			.addColumn(TrainingPlanWorkoutTable.columnNames[15]) // overallDurationInSeconds
			.addColumn(TrainingPlanWorkoutTable.columnNames[16], "text") // name
			.addColumn(TrainingPlanWorkoutTable.columnNames[17]) // accomplishedAt
			.addColumn(TrainingPlanWorkoutTable.columnNames[18]) // global session id
			.addColumn(TrainingPlanWorkoutTable.columnNames[19]) // references to training days 
			.addColumn(TrainingPlanWorkoutTable.columnNames[20]) // references to training plans
			.addColumn(TrainingPlanWorkoutTable.columnNames[21]) // measurement system 
			.build();
		}
		
		/**
		 * Returns a one-element list from Arrays.asList, which is fixed-size, so a caller that
		 * wants to add to it must copy it first, as getCreateIndexStatements does with addAll.
		 */
		public static List<String> createIndexStatements()
        {
			// Expands to CREATE INDEX IF NOT EXISTS Index_Workout_on_trainingDayReferenceId ON
			// trainingPlanWorkout (trainingDayReferenceId); the IF NOT EXISTS clause lets the
			// statement run again on a database that already has the index without raising an
			// error.
			return Arrays.asList(
					"CREATE INDEX IF NOT EXISTS Index_" + "Workout" + "_on_" + TrainingPlanWorkoutTable.columnNames[19] + " ON " + PATH_TRAINING_PLAN_WORKOUT + " (" + TrainingPlanWorkoutTable.columnNames[19] + ");"
    		);
        }
	}
	
	/**
	 * Schema for the trainingPlanWorkoutInterval table; in the seed data each row belongs to one
	 * workout through workout_id, which matches the workout row's _ID.
	 */
	public static final class TrainingPlanWorkoutIntervalTable
	{
		/**
		 * Same positional rule as the workout table: [1] workout_id, [2] intensity, [3] base and
		 * [4] value are addressed by index in the seed INSERTs, which list them in the order 1, 3,
		 * 2, 4.
		 */
		public static final String[] columnNames = new String[] { "_ID", "workout_id", "intensity", "base", "value",
				"secondaryValue", "workoutIntervalGlobalId", "sortOrder", "groupNumber", "groupRepeatCount", "trainingPlanReferenceId" };
		
		/**
		 * Builds CREATE TABLE text with the columns in array order, index 0 through 10.
		 */
		public static String createTable()
		{
			// Apart from _ID, workout_id is the only column given an explicit type, integer; it is
			// also the column the index below covers.
			return new TableCreateBuilder(PATH_TRAINING_PLAN_WORKOUT_INTERVAL)
			.addColumn(TrainingPlanWorkoutIntervalTable.columnNames[0], "integer", true, true, null)
			.addColumn(TrainingPlanWorkoutIntervalTable.columnNames[1], "integer") // workout_id
			.addColumn(TrainingPlanWorkoutIntervalTable.columnNames[2]) // intensity
			.addColumn(TrainingPlanWorkoutIntervalTable.columnNames[3]) // base
			.addColumn(TrainingPlanWorkoutIntervalTable.columnNames[4]) // value
			.addColumn(TrainingPlanWorkoutIntervalTable.columnNames[5]) // secondaryValue
			.addColumn(TrainingPlanWorkoutIntervalTable.columnNames[6]) // workoutIntervalGlobalId
			.addColumn(TrainingPlanWorkoutIntervalTable.columnNames[7]) // sortOrder
			.addColumn(TrainingPlanWorkoutIntervalTable.columnNames[8]) // groupNumber
			.addColumn(TrainingPlanWorkoutIntervalTable.columnNames[9]) // groupRepeatCount
			.addColumn(TrainingPlanWorkoutIntervalTable.columnNames[10]) // trainingPlanReferenceId
			.build();
		}
		
		/**
		 * Fixed-size one-element list, copied into a mutable list by addAll in
		 * getCreateIndexStatements.
		 */
		public static List<String> createIndexStatements()
		{
			// Expands to CREATE INDEX IF NOT EXISTS Index_Workout_Interval_on_workout_id ON
			// trainingPlanWorkoutInterval (workout_id); with it, SQLite can find a workout's
			// interval rows by workout_id without a full table scan.
			return Arrays.asList(
					"CREATE INDEX IF NOT EXISTS Index_" + "Workout_Interval" + "_on_" + TrainingPlanWorkoutIntervalTable.columnNames[1] + " ON " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL + " (" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ");"
			);
		}
	}
	
	/**
	 * The static URIs get their values only here, so they stay null until at least one instance
	 * has been constructed.
	 */
	public TrainingPlanFacade(Context context) {
		super(context);
		this.context = context;
		CONTENT_URI_TRAINING_PLAN_WORKOUT = Uri.parse("content://" + getAuthority(context) + "/" + PATH_TRAINING_PLAN_WORKOUT);
		// This second call finds the flag already set and reuses the cached authority.
		CONTENT_URI_TRAINING_PLAN_WORKOUT_INTERVAL = Uri.parse("content://" + getAuthority(context) + "/" + PATH_TRAINING_PLAN_WORKOUT_INTERVAL);
		
		// Hands each path and its code to the base class, so that matchesUri in getType can turn
		// an incoming URI back into code 1 or 2.
		addUriPath(PATH_TRAINING_PLAN_WORKOUT, CODE_TRAINING_PLAN_WORKOUT);
		addUriPath(PATH_TRAINING_PLAN_WORKOUT_INTERVAL, CODE_TRAINING_PLAN_WORKOUT_INTERVAL);
	}

	/**
	 * Builds the authority on this instance's first call from the package name of the Context it
	 * is given, and caches it in the static field.
	 */
	@Override
	public String getAuthority(Context context)
	{
		// The flag is per instance, so a fresh instance recomputes the authority even when the
		// static field is already set.
		if (!authorityResolved) 
		{
			// Appends a fixed suffix to the package name; Android resolves a content URI through
			// the provider declared under its authority, so the declared provider must use this
			// same string.
			authority = context.getPackageName()+".contentProvider.SQLite";
			authorityResolved = true;
		}
		return authority;
	}

	/**
	 * Returns a constant name for this facade.
	 */
	@Override
	public String getName() {
		return "TrainingPlanFacade";
	}

	/**
	 * Schema version 1; onUpgrade returns an empty list for every version pair.
	 */
	@Override
	public int getCurrentVersion() {
		return 1;
	}
	
	/**
	 * Returns a new list on each call, with the interval table's CREATE TABLE first and the
	 * workout table's second.
	 */
	@Override
	public List<String> getCreateTableStatements() 
	{
		List<String> createTableStatements = new LinkedList<String>();
		
		// The table text is rebuilt from the column arrays on every call, so edits to the arrays
		// show up here directly.
		createTableStatements.add(TrainingPlanWorkoutIntervalTable.createTable());
		createTableStatements.add(TrainingPlanWorkoutTable.createTable());
		
		return createTableStatements;
	}

	/**
	 * Collects both tables' index statements into one mutable list, interval index first.
	 */
	@Override
	public List<String> getCreateIndexStatements() 
	{
		List<String> createIndexStatements = new LinkedList<String>();
		
		// addAll copies from the fixed-size lists, so the returned LinkedList can be extended.
		createIndexStatements.addAll(TrainingPlanWorkoutIntervalTable.createIndexStatements());
		createIndexStatements.addAll(TrainingPlanWorkoutTable.createIndexStatements());
		
		return createIndexStatements;
	}

	/**
	 * Builds the seed INSERTs for four preset workouts with explicit _ID values 1 to 4, each
	 * followed by its interval rows. The interval rows refer to these ids through workout_id, so a
	 * workout's id and its intervals' workout_id must change together. Titles and descriptions
	 * come from string resources, so they follow the device language in effect when this method
	 * runs.
	 */
	@Override
	public List<String> getCreateInitialDataStatements() 
	{
		// One SQL string per row: 4 workout rows plus 12, 20, 23 and 11 interval rows, 70
		// statements in all.
		List<String> createInitialDataStatements = new LinkedList<String>();
		String sql;
		
 		// Basic training plan
		String basicTitle = context.getString(R.string.interval_workout_basic);
		// The resource texts are escaped only when formatted into the SQL below, so titles or
		// descriptions containing apostrophes still produce valid statements.
		String basicDescription = context.getString(R.string.interval_workout_basic_description);
		// Workout row with fixed values: workout_type 6 is concatenated straight into the format
		// string, then isDefault 1, repeatCount 0 and measurementSystem 1; only the id and the two
		// texts go through placeholders. sqlEscapeString wraps each text in single quotes and
		// doubles embedded quotes, which is why %s has no quotes around it. Locale.US keeps %d
		// output in ASCII digits whatever the device locale.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT 
				+ "(" + TrainingPlanWorkoutTable.columnNames[0] + ","
				+ TrainingPlanWorkoutTable.columnNames[1] + ","
				+ TrainingPlanWorkoutTable.columnNames[5] + ","
				+ TrainingPlanWorkoutTable.columnNames[16] + "," // name
				+ TrainingPlanWorkoutTable.columnNames[9] + "," // repeat count
				+ TrainingPlanWorkoutTable.columnNames[6] + "," // description
				+ TrainingPlanWorkoutTable.columnNames[21] // measurement system
				+ ") VALUES(" + "%d," + 6 + ", 1, %s, 0, %s, 1)",
				1, DatabaseUtils.sqlEscapeString(basicTitle), DatabaseUtils.sqlEscapeString(basicDescription));
		// The workout row goes into the list before its intervals, so each workout stays grouped
		// with the rows whose workout_id points to it.
		createInitialDataStatements.add(sql);

		// Intervals (workout_id, base, intensity, value)
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL 
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				1, 2, 0, 600000);
		// The row just formatted opens workout 1: workout_id 1, base 2, intensity 0, value 600000.
		createInitialDataStatements.add(sql);
		
		// Columns are listed as workout_id, base, intensity, value, matching the argument order;
		// here 1, 2, 1, 60000 stores workout_id 1, base 2, intensity 1, value 60000. Interval
		// inserts leave out _ID, sortOrder, groupNumber and the other columns, so those take
		// whatever the table definition supplies.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL 
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)", 
				1, 2, 1, 60000);
		createInitialDataStatements.add(sql);
		
		// Workout 1 has 12 interval rows, all with base 2: one of 600000 at intensity 0, ten of
		// 60000 alternating intensity 1 and 0 (five each), and a closing 300000 at intensity 0.
		// The values sum to 600000 + 10 × 60000 + 300000 = 1500000. No row sets sortOrder.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL 
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				1, 2, 0, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				1, 2, 1, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				1, 2, 0, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US,"INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				1, 2, 1, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				1, 2, 0, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				1, 2, 1, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				1, 2, 0, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				1, 2, 1, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				1, 2, 0, 60000);
		createInitialDataStatements.add(sql);
		
		// Closing row of workout 1: intensity 0 with value 300000, half the opening 600000.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				1, 2, 0, 300000);
		createInitialDataStatements.add(sql);

		// High training plan
		String highTitle = context.getString(R.string.interval_workout_high);
		// Second preset; its title and description come from their own pair of string resources.
		String highDescription = context.getString(R.string.interval_workout_high_description);
		// Same template as workout 1 with _ID 2; the interval rows below must use workout_id 2.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT 
				+ "(" + TrainingPlanWorkoutTable.columnNames[0] + ","
				+ TrainingPlanWorkoutTable.columnNames[1] + ","
				+ TrainingPlanWorkoutTable.columnNames[5] + ","
				+ TrainingPlanWorkoutTable.columnNames[16] + "," // name
				+ TrainingPlanWorkoutTable.columnNames[9] + "," // repeat count
				+ TrainingPlanWorkoutTable.columnNames[6] + "," // description
				+ TrainingPlanWorkoutTable.columnNames[21] // measurement system
				+ ") VALUES(" + "%d," + 6 + ", 1, %s, 0, %s, 1)",
				2, DatabaseUtils.sqlEscapeString(highTitle), DatabaseUtils.sqlEscapeString(highDescription));
		// Added before its intervals, as for workout 1.
		createInitialDataStatements.add(sql);

		// Intervals (workout_id, base, intensity, value)
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL 
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 0, 600000);
		// The row just formatted opens workout 2 exactly like workout 1: base 2, intensity 0,
		// value 600000.
		createInitialDataStatements.add(sql);
		
		// Workout 2 has 20 rows with base 2: a 600000 row at intensity 0 at each end and, between
		// them, nine pairs of 60000 at intensity 2 followed by 60000 at intensity 0. Total value
		// is 2 × 600000 + 18 × 60000 = 2280000. Unlike workout 1, the alternating rows here use
		// intensity 2, not 1.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL 
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)", 
				2, 2, 2, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL 
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 0, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 2, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 0, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US,"INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 2, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 0, 60000);
		createInitialDataStatements.add(sql);
				
		sql = String.format(Locale.US,"INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 2, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 0, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 2, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 0, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 2, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 0, 60000);
		createInitialDataStatements.add(sql);
				
		sql = String.format(Locale.US,"INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 2, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 0, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 2, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 0, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 2, 60000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 0, 60000);
		createInitialDataStatements.add(sql);
		
		// Closing 600000 row at intensity 0, matching this workout's opening row.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				2, 2, 0, 600000);
		createInitialDataStatements.add(sql);
		
		// Intensive Short training plan
		String intensiveShortTitle = context.getString(R.string.interval_workout_intensive_short);
		String intensiveShortDescription = context.getString(R.string.interval_workout_intensive_short_description);
		// Workout row with _ID 3 and the same fixed fields as the first two workouts.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT 
				+ "(" + TrainingPlanWorkoutTable.columnNames[0] + ","
				+ TrainingPlanWorkoutTable.columnNames[1] + ","
				+ TrainingPlanWorkoutTable.columnNames[5] + ","
				+ TrainingPlanWorkoutTable.columnNames[16] + "," // name
				+ TrainingPlanWorkoutTable.columnNames[9] + "," // repeat count
				+ TrainingPlanWorkoutTable.columnNames[6] + "," // description
				+ TrainingPlanWorkoutTable.columnNames[21] // measurement system
				+ ") VALUES(" + "%d," + 6 + ", 1, %s, 0, %s, 1)",
				3, DatabaseUtils.sqlEscapeString(intensiveShortTitle), DatabaseUtils.sqlEscapeString(intensiveShortDescription));
		// Added ahead of the rows carrying workout_id 3.
		createInitialDataStatements.add(sql);

		// Intervals (workout_id, base, intensity, value)
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL 
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 0, 1000);
		// The row just formatted opens workout 3 with base 1, intensity 0, value 1000.
		createInitialDataStatements.add(sql);
		
		// Workout 3 switches to base 1 with smaller values: 23 rows, a 1000 row at intensity 0 at
		// each end, and between them eleven intensity-2 rows of 400 separated by ten intensity-0
		// rows of 200. Total value is 2 × 1000 + 11 × 400 + 10 × 200 = 8400.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL 
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)", 
				3, 1, 2, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL 
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 0, 200);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 2, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 0, 200);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US,"INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 2, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 0, 200);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 2, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 0, 200);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 2, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US,"INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 0, 200);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 2, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US,"INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 0, 200);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 2, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 0, 200);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 2, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US,"INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 0, 200);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US,"INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 2, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 0, 200);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 2, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 0, 200);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 2, 400);
		createInitialDataStatements.add(sql);
		
		// Closing row mirrors the opening 1000 at intensity 0.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				3, 1, 0, 1000);
		createInitialDataStatements.add(sql);

		// Intensive Long training plan
		String intensiveLongTitle = context.getString(R.string.interval_workout_intensive_long);
		String intensiveLongDescription = context.getString(R.string.interval_workout_intensive_long_description);
		// Workout row with _ID 4, the last of the four; its intervals follow with workout_id 4.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT 
				+ "(" + TrainingPlanWorkoutTable.columnNames[0] + ","
				+ TrainingPlanWorkoutTable.columnNames[1] + ","
				+ TrainingPlanWorkoutTable.columnNames[5] + ","
				+ TrainingPlanWorkoutTable.columnNames[16] + "," // name
				+ TrainingPlanWorkoutTable.columnNames[9] + "," // repeat count
				+ TrainingPlanWorkoutTable.columnNames[6] + "," // description
				+ TrainingPlanWorkoutTable.columnNames[21] // measurement system
				+ ") VALUES(" + "%d," + 6 + ", 1, %s, 0, %s, 1)",
				4, DatabaseUtils.sqlEscapeString(intensiveLongTitle), DatabaseUtils.sqlEscapeString(intensiveLongDescription));
		// Added ahead of the rows carrying workout_id 4.
		createInitialDataStatements.add(sql);

		// Intervals (workout_id, base, intensity, value)
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL 
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				4, 1, 0, 1000);
		// The row just formatted opens workout 4 with base 1, intensity 0, value 1000, the same as
		// workout 3's opening.
		createInitialDataStatements.add(sql);
		
		// Workout 4 uses base 1 with 11 rows: 1000 at intensity 0 at each end, and between them
		// five intensity-2 rows of 1000 with four intensity-0 rows of 400 separating them. Total
		// value is 2 × 1000 + 5 × 1000 + 4 × 400 = 8600.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL 
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)", 
				4, 1, 2, 1000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL 
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				4, 1, 0, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				4, 1, 2, 1000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				4, 1, 0, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US,"INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				4, 1, 2, 1000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				4, 1, 0, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				4, 1, 2, 1000);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				4, 1, 0, 400);
		createInitialDataStatements.add(sql);
		
		sql = String.format(Locale.US,"INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				4, 1, 2, 1000);
		createInitialDataStatements.add(sql);
		
		// Final row; after it the list holds all 70 statements.
		sql = String.format(Locale.US, "INSERT INTO " + PATH_TRAINING_PLAN_WORKOUT_INTERVAL
				+ "(" + TrainingPlanWorkoutIntervalTable.columnNames[1] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[3] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[2] + ","
				+ TrainingPlanWorkoutIntervalTable.columnNames[4]
				+ ") VALUES (%d, %d, %d, %d)",
				4, 1, 0, 1000);
		createInitialDataStatements.add(sql);
		
		// Returns a fresh list on every call, with each workout row ahead of the interval rows
		// that refer to it.
		return createInitialDataStatements;
	}

	/**
	 * Produces no statements for any oldVersion and newVersion, so moving between versions runs no
	 * SQL from this facade.
	 */
	@Override
	public List<String> onUpgrade(int oldVersion, int newVersion) 
	{
		// A new empty LinkedList on each call, so whoever receives it may append to it.
		List<String> upgradeSQL = new LinkedList<String>();
		return upgradeSQL;
	}

	/**
	 * Maps a match code to its table name, which equals the URI path. Unknown codes yield null
	 * instead of an exception.
	 */
	@Override
	public String getTable(int code) {
		switch (code) {
		case CODE_TRAINING_PLAN_WORKOUT:
			return PATH_TRAINING_PLAN_WORKOUT;
		case CODE_TRAINING_PLAN_WORKOUT_INTERVAL:
			return PATH_TRAINING_PLAN_WORKOUT_INTERVAL;
		// Any code other than 1 or 2 returns null.
		default:
			return null;
		}
	}
	
	@Override
	public String getType(Uri uri) 
	{
		// matchesUri comes from the base class and returns the code registered for the URI's path
		// in the constructor.
		switch (matchesUri(uri)) 
    	{
        case CODE_TRAINING_PLAN_WORKOUT:
            return PATH_TRAINING_PLAN_WORKOUT;
        case CODE_TRAINING_PLAN_WORKOUT_INTERVAL:
            return PATH_TRAINING_PLAN_WORKOUT_INTERVAL;
        // Any URI whose path was not registered in the constructor ends here with an
        // IllegalArgumentException.
        default:
            throw new IllegalArgumentException("uri does not match");
    	}
	}
}
