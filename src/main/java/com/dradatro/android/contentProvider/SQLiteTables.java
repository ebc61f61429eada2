/*
 * Builds the schema of the app's own database from "name type" column strings. createTable splits
 * each string, makes the first column the key and hands the rest to TableCreateBuilder. qualify
 * keeps only the names and prefixes the table, for projections. The session and photo column lists
 * feed both their CREATE statements and their ALL_COLUMNS arrays, so a column added to one of
 * those lists shows up in both.
 */
package com.dradatro.android.contentProvider;

import com.dradatro.android.common.util.TableCreateBuilder;

import java.util.Arrays;
import java.util.List;

/**
 * The tables of DradatroContentProvider's own paths, each column given with its type. Each table's
 * key is its first column.
 */
public final class SQLiteTables
{
	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private SQLiteTables()
	{
	}

	/**
	 * Sessions of every user; sessions/# joins routes on routeId = routes.globalRouteId, so its
	 * columns are named with the table.
	 */
	public static final class SessionTable
	{
		/**
		 * Package-visible so getCreateTableStatements builds the table from the same list that
		 * ALL_COLUMNS is derived from; the first entry, "_ID integer", becomes the key.
		 */
		static final String[]			columns		= { "_ID integer", "userId integer", "routeId text", "serverSessionId integer", "sportType integer",
				"workoutType integer", "distance real", "runtime integer", "calories integer", "numberOfCheeringsReceived integer", "elevationGain real",
				"elevationLoss real", "avgSpeed real", "maxSpeed real", "avgPulse integer", "maxPulse integer", "pauseInMillis integer", "feelingId integer",
				"surfaceId integer", "weatherId integer", "temperature real", "note text", "isIndoor integer", "firstLatitude real", "firstLongitude real",
				"startTime integer", "month integer", "year integer" };

		/**
		 * For example, "distance real" becomes "session.distance", in the same order as columns.
		 */
		public static final String[]	ALL_COLUMNS	= qualify("session", columns);
	}

	/**
	 * Photos taken during a session; sessionGeotagsServerId joins session for its serverSessionId.
	 */
	public static final class GeoTaggedPhotosTable
	{
		static final String[]			columns		= { "_ID integer", "internalSessionId integer", "latitude real", "longitude real", "timestamp integer",
				"distance real", "duration integer", "photoWidth integer", "photoHeight integer", "note text", "photoFile text" };

		/**
		 * The 11 photo columns qualified by their table, plus the joined session's serverSessionId
		 * last, so a cursor over this projection has 12 columns with serverSessionId at index 11.
		 */
		public static final String[]	ALL_COLUMNS	= concat(qualify("geotaggedPhoto", columns), "session.serverSessionId");
	}

	/**
	 * The CREATE statements of all 14 tables.
	 */
	static List<String> getCreateTableStatements()
	{
		// The list has a fixed size, and its order is the order in which onCreate runs the
		// statements; only the two tables whose lists also feed ALL_COLUMNS take them from a
		// field.
		return Arrays.asList(
				createTable("session", SessionTable.columns),
				createTable("geotaggedPhoto", GeoTaggedPhotosTable.columns),
				createTable("gps", "_ID integer", "internalSessionId integer", "longitude real", "latitude real", "altitude real", "accuracy integer",
						"runTime integer", "distance real", "systemTimestamp integer", "locationTimestamp integer", "speed real", "elevationGain real",
						"elevationLoss real"),
				createTable("heartRate", "_ID integer", "internalSessionId integer", "heartRate integer", "timestamp integer", "duration integer", "distance real"),
				createTable("speed", "_ID integer", "internalSessionId integer", "speed real", "timestamp integer", "duration integer", "distance real"),
				createTable("elevation", "_ID integer", "internalSessionId integer", "elevation real", "timestamp integer", "duration integer", "distance real"),
				createTable("cadence", "_ID integer", "internalSessionId integer", "cadence integer", "timestamp integer", "duration integer", "distance real"),
				createTable("heartRateZones", "_ID integer", "internalSessionId integer", "zone integer", "duration integer", "distance real"),
				createTable("gradientZones", "_ID integer", "internalSessionId integer", "zoneType text", "average real", "min real", "max real", "bottomLevel real",
						"topLevel real", "duration integer", "distance real"),
				createTable("workout", "_ID integer", "internalSessionId integer", "workoutType integer", "workoutSubTypeData1 integer", "workoutSubTypeData2 integer"),
				createTable("routes", "_id integer", "globalRouteId text", "name text", "deleted integer", "tags text"),
				createTable("routeSearchHistory", "_id integer", "name text", "description text", "latitude real", "longitude real"),
				createTable("heartRateZoneSettings", "_ID integer", "restHr integer", "maxHr integer"),
				createTable("sensorUsageStatistic", "_ID integer", "internalSessionId integer", "sourceType integer", "timestamp integer"));
	}

	/**
	 * Each column is given as its name and its type.
	 */
	private static String createTable(String table, String... columns)
	{
		// Splitting on the space gives name and type, e.g. "_ID integer" gives "_ID" and
		// "integer"; a string without a space leaves key[1] out of range and throws, as does an
		// empty column list.
		String[] key = columns[0].split(" ");
		TableCreateBuilder builder = new TableCreateBuilder(table).addKeyColumn(key[0], key[1], true, true, null);
		// Starts at 1 because column 0 is already the key.
		for (int i = 1; i < columns.length; i++)
		{
			String[] column = columns[i].split(" ");
			// Only the first two parts are used, so a type must be one word.
			builder.addColumn(column[0], column[1]);
		}
		return builder.build();
	}

	private static String[] qualify(String table, String[] columns)
	{
		String[] result = new String[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			// Keeps the name before the first space and drops the type.
			result[i] = table + "." + columns[i].split(" ")[0];
		}
		return result;
	}

	private static String[] concat(String[] columns, String column)
	{
		// copyOf leaves the new last slot null until the next line fills it.
		String[] result = Arrays.copyOf(columns, columns.length + 1);
		result[columns.length] = column;
		return result;
	}
}
