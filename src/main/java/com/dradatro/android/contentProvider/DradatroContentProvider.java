/*
 * Exposes the app's SQLite database through content URIs. onCreate builds one URI per table or
 * action under an authority derived from the package name, registers each path with a shared
 * UriMatcher, and then opens the database on internal or external storage according to the
 * "DataLocation" preference. insert, query, update, delete and bulkInsert each turn the URI into a
 * match code, map that code to a table name, and pass any code they don't handle to the base
 * provider. The database helper is a static field, and each data operation returns a failure value
 * while it is null. After writes, change notifications go to the URI's observers, and some session
 * writes also notify the summary URI; query doubles as a control channel through the reOpen,
 * transaction and sessionsDoNotify URIs.
 */
package com.dradatro.android.contentProvider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradatro.android.common.contentProvider.BaseContentProvider;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class DradatroContentProvider extends BaseContentProvider
{
	/**
	 * Static, so every instance of the provider shares one open database. It is null before
	 * openDatabase runs and after closeDatabase, and each data method checks it before touching
	 * the database.
	 */
	private static DradatroSQLiteOpenHelper sqliteHelper;
	
    /**
     * Filled in by onCreate and null until it has run. Callers pass these URIs back into the
     * methods below, where uriMatcher turns them into the SQL_* codes.
     */
    public static Uri sessionsSummaryUri;
    public static Uri sessionsUri;
    public static Uri sessionsNoNotifyUri;
    public static Uri sessionsMonthlyUri;
	public static Uri sessionGpsUri;
	public static Uri sessionHrUri;
	public static Uri sessionSpeedUri;
	public static Uri sessionAltitudeUri;
	public static Uri sessionHrZonesUri;
	public static Uri sessionGradientUri;
	public static Uri sessionCadenceUri;
	public static Uri routesUri;
	public static Uri routesNoNotifyUri;
	public static Uri workoutsUri;
	public static Uri routeSearchHistoryUri;
	public static Uri hrZoneSettingsUri;
	public static Uri sensorUsageStatisticUri;
	public static Uri sportTypesPriorityUri;
	public static Uri sessionGeotagsUri;
	public static Uri sessionGeotagsServerIdUri;
	public static Uri routesServerIdUri;
	
	/**
	 * Package-private. A query on this URI reads nothing and only notifies session observers.
	 */
	static Uri sessionsDoNotifyUri;
	
	public static Uri reOpenUri;
	public static Uri transactionUri;
	
	/**
	 * Filled by onCreate, so until then every URI matches NO_MATCH (-1) and each method falls
	 * through to its default branch and the base provider.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * These two codes are handled only by query; any other method sends them to the base class
	 * through its default branch.
	 */
	private static final int TRANSACTION = 0;
	private static final int REOPEN = 1;
	
	/**
	 * The codes only need to be distinct. The insert and delete log lines print the code rather
	 * than the URI, for example 201 for heart rate.
	 */
	private static final int SQL_SESSIONS_SUMMARY = 101;
	private static final int SQL_SESSIONS = 102;
	private static final int SQL_SESSIONS_ID = 103;
	private static final int SQL_SESSIONS_NO_NOTIFY = 104;
	private static final int SQL_SESSIONS_DO_NOTIFY = 105;
	
	private static final int SQL_SESSION_GPS = 200;
	private static final int SQL_SESSION_HR = 201;
	private static final int SQL_SESSION_SPEED = 202;
	private static final int SQL_SESSION_ALTITUDE = 203;
	private static final int SQL_SESSION_HRZONES = 204;
	private static final int SQL_SESSION_GRADIENT = 205;
	private static final int SQL_SESSION_GEOTAGS = 206;
	private static final int SQL_SESSION_GEOTAGS_SERVERID = 207;
	private static final int SQL_SESSION_CADENCE = 208;
	
	private static final int SQL_WORKOUTS = 300;
	
	private static final int SQL_ROUTES = 400;
	private static final int SQL_ROUTES_GLOBALID = 401;
	private static final int SQL_ROUTES_SERVERID = 402;
	private static final int SQL_ROUTES_NO_NOTIFY = 403;
	
	private static final int SQL_ROUTES_SEARCHHISTORY = 404;
	
	private static final int SQL_HRZONES = 1002;
	
	private static final int SQL_SENSORUSAGEDATA = 1003;
	
	private static final int SQL_SPORTTYPESPRIORITY = 500;
	
	private static final int SQL_SESSIONS_MONTHLY = 501;
	
	/**
	 * Runs at provider start and again on every reOpen query, rebuilding the static URIs and
	 * matcher entries and then reopening the database with the current storage preference.
	 */
	@Override
	public boolean onCreate() 
	{
		super.onCreate();
		
		String authority = getContext().getPackageName() + ".contentProvider.SQLite";
		
		reOpenUri = Uri.parse("content://" + authority + "/reOpen");
		transactionUri = Uri.parse("content://" + authority + "/transaction");
		sessionsSummaryUri = Uri.parse("content://" + authority + "/sessionsSummary");
		sessionsUri = Uri.parse("content://" + authority + "/sessions");
		sessionsNoNotifyUri = Uri.parse("content://" + authority + "/sessionsNoNotify");
		sessionsDoNotifyUri = Uri.parse("content://" + authority + "/sessionsDoNotify");
		sessionGpsUri = Uri.parse("content://" + authority + "/sessionGps");
		sessionHrUri = Uri.parse("content://" + authority + "/sessionHr");
		sessionSpeedUri = Uri.parse("content://" + authority + "/sessionSpeed");
		sessionAltitudeUri = Uri.parse("content://" + authority + "/sessionAltitude");
		sessionHrZonesUri = Uri.parse("content://" + authority + "/sessionHrZones");
		sessionGradientUri = Uri.parse("content://" + authority + "/sessionGradient");
		sessionGeotagsUri = Uri.parse("content://" + authority + "/sessionGeotags");
		sessionGeotagsServerIdUri = Uri.parse("content://" + authority + "/sessionGeotagsServerId");
		sessionCadenceUri = Uri.parse("content://" + authority + "/sessionCadence");
		workoutsUri = Uri.parse("content://" + authority + "/workouts");
		routesUri = Uri.parse("content://" + authority + "/routes");
		routesServerIdUri = Uri.parse("content://" + authority + "/routesServerId");
		routesNoNotifyUri = Uri.parse("content://" + authority + "/routesNoNotify");
		routeSearchHistoryUri = Uri.parse("content://" + authority + "/routeSearchHistory");
		hrZoneSettingsUri = Uri.parse("content://" + authority + "/hrZoneSettings");
		sensorUsageStatisticUri = Uri.parse("content://" + authority + "/sensorUsageStatistic");
		sportTypesPriorityUri = Uri.parse("content://" + authority + "/sportTypesPriority");
		sessionsMonthlyUri = Uri.parse("content://" + authority + "/sessionsMonthly");
		
		uriMatcher.addURI(authority, "reOpen", REOPEN);
		uriMatcher.addURI(authority, "transaction", TRANSACTION);
		uriMatcher.addURI(authority, "sessionsSummary", SQL_SESSIONS_SUMMARY);
		uriMatcher.addURI(authority, "sessions", SQL_SESSIONS);
		uriMatcher.addURI(authority, "sessions/#", SQL_SESSIONS_ID);
		uriMatcher.addURI(authority, "sessionsNoNotify", SQL_SESSIONS_NO_NOTIFY);
		uriMatcher.addURI(authority, "sessionsDoNotify", SQL_SESSIONS_DO_NOTIFY);
		uriMatcher.addURI(authority, "sessionGps", SQL_SESSION_GPS);
		uriMatcher.addURI(authority, "sessionHr", SQL_SESSION_HR);
		uriMatcher.addURI(authority, "sessionSpeed", SQL_SESSION_SPEED);
		uriMatcher.addURI(authority, "sessionAltitude", SQL_SESSION_ALTITUDE);
		uriMatcher.addURI(authority, "sessionHrZones", SQL_SESSION_HRZONES);
		uriMatcher.addURI(authority, "sessionGradient", SQL_SESSION_GRADIENT);
		uriMatcher.addURI(authority, "sessionGeotags", SQL_SESSION_GEOTAGS);
		uriMatcher.addURI(authority, "sessionGeotagsServerId", SQL_SESSION_GEOTAGS_SERVERID);
		uriMatcher.addURI(authority, "sessionCadence", SQL_SESSION_CADENCE);
		uriMatcher.addURI(authority, "workouts", SQL_WORKOUTS);
		uriMatcher.addURI(authority, "routes", SQL_ROUTES);
		uriMatcher.addURI(authority, "routes/#", SQL_ROUTES_GLOBALID);
		uriMatcher.addURI(authority, "routesServerId/#", SQL_ROUTES_SERVERID);
		uriMatcher.addURI(authority, "routesNoNotify", SQL_ROUTES_NO_NOTIFY);
		uriMatcher.addURI(authority, "routeSearchHistory", SQL_ROUTES_SEARCHHISTORY);
		uriMatcher.addURI(authority, "hrZoneSettings", SQL_HRZONES);
		uriMatcher.addURI(authority, "sensorUsageStatistic", SQL_SENSORUSAGEDATA);
		uriMatcher.addURI(authority, "sportTypesPriority", SQL_SPORTTYPESPRIORITY);
		uriMatcher.addURI(authority, "sessionsMonthly", SQL_SESSIONS_MONTHLY);
		
		// openDatabase builds a helper only when the field is null, so closing first is what lets
		// a reOpen pick up a changed storage preference instead of keeping the old database.
		closeDatabase();
		// data location "1" means internal storage
		boolean opened = openDatabase(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("DataLocation", "1"))==1);
        
		// A false result reports to the framework that the provider could not start its database.
		return opened;
	}
	
	/**
	 * Returns the shared helper, or null while the database is closed.
	 */
	@Override
	public final SQLiteOpenHelper getSQLiteOpenHelper()
	{
		return sqliteHelper;
	}
	
	/**
	 * Does nothing and returns true when a helper already exists. Otherwise it picks the storage
	 * location, builds the helper, and forces the database open so that a failure shows up here as
	 * false.
	 */
	private boolean openDatabase(boolean internalMemory)
	{
		boolean result = true;
		if(sqliteHelper == null)
		{
			closeDatabase();
			
			String sdDir = null;
			
			// External storage is used only when it was requested and FileUtil reports it
			// available. The else branch, taken for internal storage or when external storage is
			// missing, passes no directory.
			if(!internalMemory && FileUtil.isExternalStorageAvailable())
			{
				sdDir = FileUtil.getExternalStoragePath(getContext());
				// If no path comes back, the helper is still built, with a null directory, just as
				// in the internal branch.
				if(sdDir != null) FileUtil.createDirectory(sdDir);
			    sqliteHelper = new DradatroSQLiteOpenHelper(getContext(), sdDir);
			}
			else
			{
				sqliteHelper = new DradatroSQLiteOpenHelper(getContext(), null);
			}
		
			try
			{
				// getWritableDatabase is what actually creates or opens the file. If it throws,
				// the helper stays assigned, so later calls retry opening through the same helper.
				if(sqliteHelper.getWritableDatabase() == null) result = false;
			}
			catch(SQLiteException e)
			{
				Log.d("rtContentProvider", "openDatabaseFile - catch", e); //$NON-NLS-1$ //$NON-NLS-2$
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Closes the database, then the helper, and clears the field so the next openDatabase builds a
	 * fresh helper.
	 */
	private static void closeDatabase()
	{
		if(sqliteHelper != null)
		{
			sqliteHelper.getWritableDatabase().close();
			sqliteHelper.close();
			sqliteHelper = null;
		}
	}
	
	/**
	 * Returns the bare path name as the type string. URIs not listed here, such as sessions/#,
	 * routes/#, routesServerId/#, routesNoNotify, sessionsDoNotify, reOpen and transaction, are
	 * left to the base class.
	 */
	@Override
	public String getType(Uri uri) 
	{
		switch (uriMatcher.match(uri))
		{
			case SQL_SESSIONS_SUMMARY:
				return "sessionsSummary";
			case SQL_SESSIONS:
				return "sessions";
			case SQL_SESSIONS_NO_NOTIFY:
				return "sessionsNoNotify";
			case SQL_SESSION_GPS:
				return "sessionGps";
			case SQL_SESSION_HR:
				return "sessionHr";
			case SQL_SESSION_SPEED:
				return "sessionSpeed";
			case SQL_SESSION_ALTITUDE:
				return "sessionAltitude";
			case SQL_SESSION_HRZONES:
				return "sessionHrZones";
			case SQL_SESSION_GRADIENT:
				return "sessionGradient";
			case SQL_SESSION_GEOTAGS:
				return "sessionGeotags";
			case SQL_SESSION_GEOTAGS_SERVERID:
				return "sessionGeotagsServerId";
			case SQL_SESSION_CADENCE:
				return "sessionCadence";
			case SQL_WORKOUTS:
				return "workouts";
			case SQL_ROUTES:
				return "routes";
			case SQL_ROUTES_SEARCHHISTORY:
				return "routeSearchHistory";
			case SQL_HRZONES:
				return "hrZoneSettings";
			case SQL_SENSORUSAGEDATA:
				return "sensorUsageStatistic";
			case SQL_SPORTTYPESPRIORITY:
				return "sportTypesPriority";
			case SQL_SESSIONS_MONTHLY:
				return "sessionsMonthly";
			default:
				return super.getType(uri);
		}
	}

	/**
	 * On success it returns a URI whose text is the new row id, not a content URI. Failures come
	 * back as URIs holding a message or "-1" rather than as exceptions, so callers have to inspect
	 * the returned text.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		if(sqliteHelper == null) 
		{
			return Uri.parse("Open database first!");
		}
		
		if(values == null) 
		{
			return Uri.parse("no values to insert");
		}
		
		// -1 is also SQLiteDatabase.insert's failure value, so a matched table whose insert fails
		// yields "-1".
		long id = -1;
		
		Uri resultUri = null;
		
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		// Used only to log how long the insert took.
		long start = System.currentTimeMillis();
		
		boolean notify = true;
		
		switch (uriMatcher.match(uri))
		{
			// Falls through into the session insert with notification turned off for the given
			// URI, but the summary URI below is still notified.
			case SQL_SESSIONS_NO_NOTIFY:
				notify = false;
			case SQL_SESSIONS:
				id = db.insert("session", null, values);
				// The summary rows are aggregates over the session table, so their observers are
				// told after every session insert, whichever session URI was used.
				getContext().getContentResolver().notifyChange(sessionsSummaryUri, null);
				notifyChanged(sessionsSummaryUri);
				break;
			case SQL_SESSION_GPS:
				id = db.insert("gps", null, values);
				break;
			case SQL_SESSION_HR:
				id = db.insert("heartRate", null, values);
				break;
			case SQL_SESSION_SPEED:
				id = db.insert("speed", null, values);
				break;
			case SQL_SESSION_ALTITUDE:
				id = db.insert("elevation", null, values);
				break;
			case SQL_SESSION_HRZONES:
				id = db.insert("heartRateZones", null, values);
				break;
			case SQL_SESSION_GRADIENT:
				id = db.insert("gradientZones", null, values);
				break;
			case SQL_SESSION_GEOTAGS:
				id = db.insert("geotaggedPhoto", null, values);
				break;
			case SQL_SESSION_CADENCE:
				id = db.insert("cadence", null, values);
				break;
			case SQL_WORKOUTS:
				id = db.insert("workout", null, values);
				break;
			case SQL_ROUTES:
				id = db.insert("routes", null, values);
				break;
			case SQL_ROUTES_SEARCHHISTORY:
				id = db.insert("routeSearchHistory", null, values);
				break;
			case SQL_HRZONES:
				id = db.insert("heartRateZoneSettings", null, values);
				break;
			case SQL_SENSORUSAGEDATA:
				id = db.insert("sensorUsageStatistic", null, values);
				// Sensor usage rows never trigger a change notification on insert.
				notify = false;
				break;
			default:
				// The base class's URI is returned as is, and id stays -1 unused.
				resultUri = super.insert(uri, values);
				break;
		}
		
		long end = System.currentTimeMillis();	
		// uriMatcher.match is called again only to print the code. For example, a heart-rate
		// insert that took 3 ms logs "insert, uri: 201, time needed: 3".
		Log.d("rtContentProvider", "insert, uri: " + uriMatcher.match(uri) + ", time needed: " + (end-start)); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(notify) 
		{
			// Observers of the exact URI used are notified, including those for URIs handled by
			// the base class.
			getContext().getContentResolver().notifyChange(uri, null);
			notifyChanged(uri);
		}
		
		if (resultUri == null)
		{
			// A new row id of 42 gives a URI whose string is "42".
			resultUri =  Uri.parse(id+"");
		}
		
		return resultUri;
	}

	/**
	 * Returns null when the database is closed and for the action URIs (reOpen, transaction,
	 * sessionsDoNotify), which perform work instead of reading. Session list, summary and monthly
	 * queries are limited to the current user unless the selection already names userId.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		if(sqliteHelper == null) return null;
	    SQLiteDatabase db = sqliteHelper.getWritableDatabase();
	    
		Cursor result = null;
		Uri notifyUri = null;

		// Read before any branch runs, including raw and control queries, so the view model's user
		// settings must be available whenever query is called.
		long userId = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
		
		// Raw mode. When the first selection argument is "rawQuery", the selection string is run
		// as complete SQL with no bind arguments, whatever the URI. For example,
		// query(sessionsUri, null, "select * from gps", {"rawQuery"}, null) skips the switch.
		if((selectionArgs != null) && (selectionArgs.length > 0) && ("rawQuery".equals(selectionArgs[0]))) //$NON-NLS-1$
		{
			result = db.rawQuery(selection, null);
		}
		else
		{
			switch (uriMatcher.match(uri))
			{
				// Re-running onCreate closes and reopens the database with the current storage
				// preference. Session observers are then told to reload, and the caller gets null.
				case REOPEN:
					this.onCreate();
					getContext().getContentResolver().notifyChange(sessionsUri, null);
					notifyChanged(sessionsUri);
					break;
				// selectionArgs must hold at least one element here, and the word is compared
				// without regard to case; any other word does nothing. SQLiteDatabase binds a
				// transaction to the thread that began it, so the begin and the matching commit or
				// rollback must arrive on the same thread.
				case TRANSACTION:
					if("beginTransaction".equalsIgnoreCase(selectionArgs[0]))
					{
						db.beginTransaction();
					}
					else if("commitTransaction".equalsIgnoreCase(selectionArgs[0]))
					{
						// The inTransaction check makes commit and rollback do nothing when no
						// transaction is open on this thread.
						if(db.inTransaction())
						{
							db.setTransactionSuccessful();
							db.endTransaction();
						}
					}
					else if("rollbackTransaction".equalsIgnoreCase(selectionArgs[0]))
					{
						if(db.inTransaction())
						{
							// Ending without setTransactionSuccessful rolls back every change made
							// since beginTransaction.
							db.endTransaction();
						}
					}
					break;
				// The user filter is ANDed in unless the selection text already contains "userId"
				// anywhere. With userId 7, "distance>1000" becomes "(distance>1000) and
				// session.userId=7", and an empty or null selection becomes "session.userId=7".
				case SQL_SESSIONS_SUMMARY:
					if ((selection != null) && (selection.length() > 0))
					{
						if (selection.contains("userId") == false)
						{
							selection = "(" + selection + ") and session.userId=" + String.valueOf(userId);
						}
					}
					else
					{
						selection = "session.userId="+String.valueOf(userId);
					}
					
					// The query yields a single row of totals over the matching sessions.
					// selectionArgs fill any ? placeholders in the selection.
					result = db.rawQuery("select count(*) as sessionCount, sum(distance) as sumDistance, sum(runtime) as sumRuntime, sum(calories) as sumCalories, " +
									"sum(numberOfCheeringsReceived) as sumCheerings, sum(elevationGain) as sumElevationGain, sum(elevationLoss) as sumElevationLoss" +
									" from session where " + selection + ";", selectionArgs);
					break;
				// Uses the same user scoping as the summary case and returns plain session rows.
				case SQL_SESSIONS:
					if ((selection != null) && (selection.length() > 0))
					{
						if (selection.contains("userId") == false)
						{
							selection = "(" + selection + ") and session.userId=" + String.valueOf(userId);
						}
					}
					else
					{
						selection = "session.userId="+String.valueOf(userId);
					}
					
					result = db.query("session", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_SESSIONS_ID:
					// The id comes from the second path segment, so sessions/15 reads
					// "session._ID=15" and the caller's selection is ignored. The left join keeps
					// sessions that have no route, with their route columns null, and a null
					// projection means SessionTable.ALL_COLUMNS.
					result = db.query("session LEFT JOIN routes ON session.routeId = routes.globalRouteId", projection!=null ? projection : SQLiteTables.SessionTable.ALL_COLUMNS, "session._ID="+uri.getPathSegments().get(1), selectionArgs, null, null, sortOrder);
					break;
				case SQL_SESSIONS_DO_NOTIFY:
					// Reads nothing and only wakes session observers, for callers that wrote
					// through sessionsNoNotify.
					getContext().getContentResolver().notifyChange(sessionsUri, null);
					notifyChanged(sessionsUri);
					break;
				case SQL_SESSION_GPS:
					result = db.query("gps", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_SESSION_HR:
					result = db.query("heartRate", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_SESSION_SPEED:
					result = db.query("speed", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_SESSION_ALTITUDE:
					result = db.query("elevation", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_SESSION_HRZONES:
					result = db.query("heartRateZones", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_SESSION_GRADIENT:
					result = db.query("gradientZones", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_SESSION_GEOTAGS:
					result = db.query("geotaggedPhoto", projection, selection, selectionArgs, null, null, sortOrder);
					break;	
				case SQL_SESSION_GEOTAGS_SERVERID:
					// Joins each photo with its session through internalSessionId. A null
					// projection means GeoTaggedPhotosTable.ALL_COLUMNS.
					result = db.query("geotaggedPhoto LEFT JOIN session ON geotaggedPhoto.internalSessionId=session._ID", projection!=null ? projection : SQLiteTables.GeoTaggedPhotosTable.ALL_COLUMNS, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_SESSION_CADENCE:
					result = db.query("cadence", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_WORKOUTS:
					result = db.query("workout", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_ROUTES:
					result = db.query("routes", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_ROUTES_GLOBALID:
					// Matches the row's _id column, so routes/3 selects "_id=3" and the caller's
					// selection is ignored.
					result = db.query("routes", projection, "_id="+uri.getPathSegments().get(1), selectionArgs, null, null, sortOrder);
					break;
				case SQL_ROUTES_SERVERID:
					// The segment is quoted and compared as text against globalRouteId, so
					// routesServerId/987 selects "globalRouteId='987'"; the # pattern admits only
					// digits.
					result = db.query("routes", projection, "globalRouteId='"+uri.getPathSegments().get(1)+"'", selectionArgs, null, null, sortOrder);
					// The cursor watches routesUri rather than this id URI, so it refreshes
					// whenever the routes URI is notified.
					notifyUri = DradatroContentProvider.routesUri;
					break;
				case SQL_ROUTES_SEARCHHISTORY:
					result = db.query("routeSearchHistory", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_HRZONES:
					result = db.query("heartRateZoneSettings", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_SENSORUSAGEDATA:
					result = db.query("sensorUsageStatistic", projection, selection, selectionArgs, null, null, sortOrder);
					break;
				case SQL_SPORTTYPESPRIORITY:
					// Groups all matching sessions by sportType with no user filter added, so the
					// projection is expected to hold aggregate columns.
					result = db.query("session", projection, selection, selectionArgs, "sportType", null, sortOrder);
					break;
				// Scoped to the current user like the session list, then grouped by the month and
				// year columns.
				case SQL_SESSIONS_MONTHLY:
					if ((selection != null) && (selection.length() > 0))
					{
						if (selection.contains("userId") == false)
						{
							selection = "(" + selection + ") and session.userId=" + String.valueOf(userId);
						}
					}
					else
					{
						selection = "session.userId="+String.valueOf(userId);
					}
					
					result = db.query("session", projection, selection, selectionArgs, "month, year", null, sortOrder);
					break;
				default:
					result = super.query(uri, projection, selection, selectionArgs, sortOrder);
					break;
			}
		}
		
		// The cursor is registered for routesUri in the server-id case and for the queried URI
		// otherwise, so a notifyChange on that URI after a write tells its observers to reload.
		if(result != null && notifyUri != null)
		{
			result.setNotificationUri(getContext().getContentResolver(), notifyUri);
		}
		else if (result != null)
		{
			result.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		return result;
	}

	/**
	 * Returns the number of rows changed. It returns -1 when the database is closed, when values
	 * is null, or when no table matches the URI and the base class returns -1.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
        int count = -1;
        
        if(sqliteHelper != null && values != null)
        {
            SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        
            boolean notify = true;
            
            switch(uriMatcher.match(uri))
            {
                // Falls through into the routes update with notification turned off.
                case SQL_ROUTES_NO_NOTIFY:
                    notify = false;
                case SQL_ROUTES:
                    count = db.update("routes", values, selection, selectionArgs);
                    break;
                case SQL_SESSIONS_NO_NOTIFY:
                    // Unlike insert and delete, this no-notify path also leaves the summary URI
                    // unnotified.
                    count = db.update("session", values, selection, selectionArgs);
                    notify = false;
                    break;
                case SQL_SESSIONS:
                    count = db.update("session", values, selection, selectionArgs);
                    getContext().getContentResolver().notifyChange(sessionsSummaryUri, null);
                    notifyChanged(sessionsSummaryUri);
                    break;
                case SQL_SESSION_GPS:
                    count = db.update("gps", values, selection, selectionArgs);
                    break;
                case SQL_SESSION_HR:
                    count = db.update("heartRate", values, selection, selectionArgs);
                    break;
                case SQL_SESSION_SPEED:
                    count = db.update("speed", values, selection, selectionArgs);
                    break;
                case SQL_SESSION_ALTITUDE:
                    count = db.update("elevation", values, selection, selectionArgs);
                    break;
                case SQL_SESSION_HRZONES:
                    count = db.update("heartRateZones", values, selection, selectionArgs);
                    break;
                case SQL_SESSION_GRADIENT:
                    count = db.update("gradientZones", values, selection, selectionArgs);
                    break;
                case SQL_SESSION_GEOTAGS:
                    count = db.update("geotaggedPhoto", values, selection, selectionArgs);
                    break;
                case SQL_SESSION_CADENCE:
                    count = db.update("cadence", values, selection, selectionArgs);
                    break;
                case SQL_SESSIONS_ID:
                    // Updates one row chosen by the path id; sessions/15 gives "session._ID=15"
                    // and ignores the caller's selection.
                    count = db.update("session", values, "session._ID="+uri.getPathSegments().get(1), selectionArgs);
                    getContext().getContentResolver().notifyChange(sessionsSummaryUri, null);
                    notifyChanged(sessionsSummaryUri);
                    break;
                case SQL_WORKOUTS:
                    count = db.update("workout", values, selection, selectionArgs);
                    break;
                case SQL_ROUTES_SEARCHHISTORY:
                    count = db.update("routeSearchHistory", values, selection, selectionArgs);
                    break;
                case SQL_HRZONES:
                    count = db.update("heartRateZoneSettings", values, selection, selectionArgs);
                    break;
                case SQL_SENSORUSAGEDATA:
                    count = db.update("sensorUsageStatistic", values, selection, selectionArgs);
                    break;
                default:
                    count = super.update(uri, values, selection, selectionArgs);
                    break;
            }
            
            if(notify)
            {
                // The URI actually used is notified, so an update through sessions/15 reaches
                // observers of that URI in addition to the summary URI.
                getContext().getContentResolver().notifyChange(uri, null);
                notifyChanged(uri);
            }
        }
        else
        {
            // The failure is only logged, and the caller sees -1.
            Log.d("rtContentProvider", "update: dbHelper == null || values == null");
        }
        
        return count;
	}
	
	/**
	 * Returns the number of rows deleted, or -1 while the database is closed. Notification follows
	 * the same rules as insert, including summary notification on every session delete.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
	    int result = -1;
	    
	    if(sqliteHelper == null) return result;
	    SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        
	    long start = System.currentTimeMillis();
	    
	    boolean notify = true;
	    
	    switch(uriMatcher.match(uri))
	    {
	        case SQL_ROUTES_NO_NOTIFY:
                // Falls through into the routes delete with notification turned off.
                notify = false;
	        case SQL_ROUTES:
	            result = db.delete("routes", selection, selectionArgs);
	            break;
	        case SQL_SESSIONS_NO_NOTIFY:
                // Falls through into the session delete. The summary URI is still notified, but
                // the given URI is not.
                notify = false;
            case SQL_SESSIONS:
                result = db.delete("session", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(sessionsSummaryUri, null);
                notifyChanged(sessionsSummaryUri);
                break;
	        case SQL_SESSION_GPS:
	            result = db.delete("gps", selection, selectionArgs);
	            break;
            case SQL_SESSION_HR:
                result = db.delete("heartRate", selection, selectionArgs);
                break;
            case SQL_SESSION_SPEED:
                result = db.delete("speed", selection, selectionArgs);
                break;
            case SQL_SESSION_ALTITUDE:
                result = db.delete("elevation", selection, selectionArgs);
                break;
            case SQL_SESSION_HRZONES:
                result = db.delete("heartRateZones", selection, selectionArgs);
                break;
            case SQL_SESSION_GRADIENT:
                result = db.delete("gradientZones", selection, selectionArgs);
                break;
            case SQL_SESSION_GEOTAGS:
                result = db.delete("geotaggedPhoto", selection, selectionArgs);
                break;
            case SQL_SESSION_CADENCE:
                result = db.delete("cadence", selection, selectionArgs);
                break;
            case SQL_SESSIONS_ID:
                // Deletes only the row named by the path id and ignores the caller's selection.
                result = db.delete("session", "session._ID="+uri.getPathSegments().get(1), selectionArgs);
                getContext().getContentResolver().notifyChange(sessionsSummaryUri, null);
                notifyChanged(sessionsSummaryUri);
                break;
            case SQL_WORKOUTS:
                result = db.delete("workout", selection, selectionArgs);
                break;
            case SQL_ROUTES_SEARCHHISTORY:
                result = db.delete("routeSearchHistory", selection, selectionArgs);
                break;
            case SQL_HRZONES:
                result = db.delete("heartRateZoneSettings", selection, selectionArgs);
                break;
            case SQL_SENSORUSAGEDATA:
                result = db.delete("sensorUsageStatistic", selection, selectionArgs);
                // Sensor usage deletes never trigger a change notification.
                notify = false;
                break;
	        default:
	            result = super.delete(uri, selection, selectionArgs);
	            break;
	    }
	    
	    long end = System.currentTimeMillis();
	    // Logs the match code and the elapsed milliseconds, in the same form as insert.
	    Log.d("rtContentProvider", "delete, uri: " + uriMatcher.match(uri) + ", time needed: " + (end-start)); //$NON-NLS-1$ //$NON-NLS-2$
	    
	    if(notify)
	    {
	        getContext().getContentResolver().notifyChange(uri, null);
	        notifyChanged(uri);
	    }
	    
	    return result;
	}
	
	/**
	 * Inserts the whole array in one transaction and returns how many rows went in. It returns -1
	 * when the database is closed or values is null.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
	    int result = 0;
	    
	    if(sqliteHelper == null) result = -1;
		else if(values == null) result = -1;
		else
		{
		    SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		    // Started before the switch. getWritableDatabase returns the same open database object
		    // that insertAll uses, so every row insert joins this transaction.
		    db.beginTransaction();
		
		    boolean notify = true;
		    
			switch (uriMatcher.match(uri))
			{
			    case SQL_SESSIONS_NO_NOTIFY:
		            notify = false;
			    case SQL_SESSIONS:
			    	result = insertAll(values, "session");
					break;
				case SQL_SESSION_GPS:
					result = insertAll(values, "gps");
					break;
				case SQL_SESSION_HR:
					result = insertAll(values, "heartRate");
					break;
				case SQL_SESSION_SPEED:
					result = insertAll(values, "speed");
					break;
				case SQL_SESSION_ALTITUDE:
					result = insertAll(values, "elevation");
					break;
				case SQL_SESSION_GEOTAGS:
					result = insertAll(values, "geotaggedPhoto");
					break;
				case SQL_SESSION_CADENCE:
					result = insertAll(values, "cadence");
					break;
				// These URIs insert nothing: result stays 0, so the transaction ends without
				// commit, but notify is still true and observers are told anyway.
				case SQL_ROUTES:
					break;
				case SQL_ROUTES_SEARCHHISTORY:
					break;
				case SQL_SENSORUSAGEDATA:
					result = insertAll(values, "sensorUsageStatistic");
					notify = false;
					break;
				default:
					// result is set to the array length before the base class writes, so any
					// non-empty array is committed. The base class's boolean return decides
					// whether observers are notified.
					result = values.length;
					notify = super.bulkInsertOther(uri, values, db);
					break;
			}
			
			// If 100 gps rows are passed and 98 inserts succeed, result is 98 and those rows are
			// committed. If every insert fails or the array is empty, result is 0 and the
			// transaction rolls back.
			if(result > 0) db.setTransactionSuccessful();
			
			// Always paired with the beginTransaction above, whether or not the work is marked
			// successful.
			db.endTransaction();
		
			if(notify) 
			{
				getContext().getContentResolver().notifyChange(uri, null);
				notifyChanged(uri);
			}
		}
		
		return result;
	}
	
	/**
	 * Counts successful row inserts. Null entries are skipped, and a failed row does not stop the
	 * loop. It reads the static helper directly, so it may be called only after bulkInsert has
	 * checked that the helper is non-null.
	 */
	private static int insertAll(ContentValues[] values, String table)
	{
		int result = 0;
		
		if(values == null) return result;
		if(values.length == 0) return result;
	
		SQLiteDatabase db = sqliteHelper.getWritableDatabase();
		
		for(ContentValues v : values)
		{
			if(v == null) continue;
			long resultTemp = db.insert(table, null, v);
			// SQLiteDatabase.insert returns -1 on failure, so only rows that actually went in are
			// counted.
			if(resultTemp != -1) result++;
		}
			
		return result;
	}
	
}
