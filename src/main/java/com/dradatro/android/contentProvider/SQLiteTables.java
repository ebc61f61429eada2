package com.dradatro.android.contentProvider;

import com.dradatro.android.common.util.TableCreateBuilder;

import java.util.Arrays;
import java.util.List;

/**
 * The tables of DradatroContentProvider's own paths. Each table's key is its first column; the
 * other columns are untyped, as in the facades' tables.
 */
public final class SQLiteTables
{
	private SQLiteTables()
	{
	}

	/**
	 * Sessions of every user; sessions/# joins routes on routeId = routes.globalRouteId, so its
	 * columns are named with the table.
	 */
	public static final class SessionTable
	{
		static final String[]			columns		= { "_ID", "userId", "routeId", "serverSessionId", "sportType", "workoutType", "distance", "runtime", "calories",
				"numberOfCheeringsReceived", "elevationGain", "elevationLoss", "avgSpeed", "maxSpeed", "avgPulse", "maxPulse", "pauseInMillis", "feelingId",
				"surfaceId", "weatherId", "temperature", "note", "isIndoor", "firstLatitude", "firstLongitude", "startTime", "month", "year" };

		public static final String[]	ALL_COLUMNS	= qualify("session", columns);
	}

	/**
	 * Photos taken during a session; sessionGeotagsServerId joins session for its serverSessionId.
	 */
	public static final class GeoTaggedPhotosTable
	{
		static final String[]			columns		= { "_ID", "internalSessionId", "latitude", "longitude", "timestamp", "distance", "duration", "photoWidth",
				"photoHeight", "note", "photoFile" };

		public static final String[]	ALL_COLUMNS	= concat(qualify("geotaggedPhoto", columns), "session.serverSessionId");
	}

	/**
	 * The CREATE statements of all 14 tables.
	 */
	static List<String> getCreateTableStatements()
	{
		return Arrays.asList(
				createTable("session", SessionTable.columns),
				createTable("geotaggedPhoto", GeoTaggedPhotosTable.columns),
				createTable("gps", "_ID", "internalSessionId", "longitude", "latitude", "altitude", "accuracy", "runTime", "distance", "systemTimestamp",
						"locationTimestamp", "speed", "elevationGain", "elevationLoss"),
				createTable("heartRate", "_ID", "internalSessionId", "heartRate", "timestamp", "duration", "distance"),
				createTable("speed", "_ID", "internalSessionId", "speed", "timestamp", "duration", "distance"),
				createTable("elevation", "_ID", "internalSessionId", "elevation", "timestamp", "duration", "distance"),
				createTable("cadence", "_ID", "internalSessionId", "cadence", "timestamp", "duration", "distance"),
				createTable("heartRateZones", "_ID", "internalSessionId", "zone", "duration", "distance"),
				createTable("gradientZones", "_ID", "internalSessionId", "zoneType", "average", "min", "max", "bottomLevel", "topLevel", "duration", "distance"),
				createTable("workout", "_ID", "internalSessionId", "workoutType", "workoutSubTypeData1", "workoutSubTypeData2"),
				createTable("routes", "_id", "globalRouteId", "name", "deleted", "tags"),
				createTable("routeSearchHistory", "_id", "name", "description", "latitude", "longitude"),
				createTable("heartRateZoneSettings", "_ID", "restHr", "maxHr"),
				createTable("sensorUsageStatistic", "_ID", "internalSessionId", "sourceType", "timestamp"));
	}

	private static String createTable(String table, String... columns)
	{
		TableCreateBuilder builder = new TableCreateBuilder(table).addKeyColumn(columns[0], "integer", true, true, null);
		for (int i = 1; i < columns.length; i++)
		{
			builder.addColumn(columns[i]);
		}
		return builder.build();
	}

	private static String[] qualify(String table, String[] columns)
	{
		String[] result = new String[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			result[i] = table + "." + columns[i];
		}
		return result;
	}

	private static String[] concat(String[] columns, String column)
	{
		String[] result = Arrays.copyOf(columns, columns.length + 1);
		result[columns.length] = column;
		return result;
	}
}
