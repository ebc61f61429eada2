package com.dradatro.android.contentProvider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradatro.android.appWidget.WidgetSessionSummary;
import com.dradatro.android.common.contentProvider.BaseContentProviderManager;
import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.contentProvider.elevation.ElevationTileFacade;
import com.dradatro.android.data.RouteSearchHistoryItem;
import com.dradatro.android.sensor.altitude.canyon20.RTElevationTile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton that reads and writes the app's own data through the content resolver:
 * the widgets' session summaries, the sport types used, the route search history, the routes and
 * the elevation tiles. Each method runs on the calling thread.
 */
public class ContentProviderManager extends BaseContentProviderManager
{
	/**
	 * The number of places the route search history keeps.
	 */
	private static final int				ROUTE_SEARCH_HISTORY_SIZE	= 10;

	private static ContentProviderManager	instance;
	private static Object					instanceLock				= new Object();
	final Context							context;

	public static ContentProviderManager getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (instanceLock)
			{
				if (instance == null)
				{
					// Only the first caller's context is kept.
					instance = new ContentProviderManager(context);
				}
			}
		}
		return instance;
	}

	private ContentProviderManager(Context context)
	{
		this.context = context;
	}

	private ContentResolver getResolver()
	{
		return context.getContentResolver();
	}

	/**
	 * The current user's newest session, or null when there is none.
	 */
	public WidgetSessionSummary getLastSessionSummary()
	{
		WidgetSessionSummary result = null;
		Cursor c = getResolver().query(DradatroContentProvider.sessionsUri,
				new String[] { "_ID", "distance", "runtime", "startTime", "calories", "numberOfCheeringsReceived", "sportType" }, null, null, "startTime DESC limit 1");
		if (c != null && c.moveToFirst())
		{
			result = new WidgetSessionSummary(c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3), c.getInt(4), c.getInt(5), c.getInt(6), 1);
		}
		CursorHelper.closeCursor(c);
		return result;
	}

	/**
	 * The count and sums of the current user's sessions that the selection picks; no session and
	 * no start time.
	 */
	public WidgetSessionSummary getSessionSummary(String selection)
	{
		WidgetSessionSummary result = null;
		Cursor c = getResolver().query(DradatroContentProvider.sessionsSummaryUri, null, selection, null, null);
		if (c != null && c.moveToFirst())
		{
			result = new WidgetSessionSummary(-1, c.getLong(c.getColumnIndex("sumDistance")), c.getLong(c.getColumnIndex("sumRuntime")), 0,
					c.getInt(c.getColumnIndex("sumCalories")), c.getInt(c.getColumnIndex("sumCheerings")), -1, c.getInt(c.getColumnIndex("sessionCount")));
		}
		CursorHelper.closeCursor(c);
		return result;
	}

	/**
	 * The number of sessions of each sport type, of the most used types first, at most limit
	 * types; -1 gives all.
	 */
	public Map<Integer, Integer> getSportTypesHistory(int limit)
	{
		Map<Integer, Integer> result = new HashMap<Integer, Integer>();
		Cursor c = getResolver().query(DradatroContentProvider.sportTypesPriorityUri, new String[] { "count(*) as count", "sportType" }, null, null, "count DESC");
		while (c != null && c.moveToNext() && (limit < 0 || result.size() < limit))
		{
			result.put(Integer.valueOf(c.getInt(1)), Integer.valueOf(c.getInt(0)));
		}
		CursorHelper.closeCursor(c);
		return result;
	}

	/**
	 * The places picked last, the newest first.
	 */
	public List<RouteSearchHistoryItem> getRouteSearchHistory()
	{
		List<RouteSearchHistoryItem> result = new ArrayList<RouteSearchHistoryItem>();
		Cursor c = getResolver().query(DradatroContentProvider.routeSearchHistoryUri, new String[] { "name", "description", "latitude", "longitude" }, null, null, "_id DESC");
		while (c != null && c.moveToNext())
		{
			result.add(new RouteSearchHistoryItem(c.getString(0), c.getString(1), c.getFloat(2), c.getFloat(3)));
		}
		CursorHelper.closeCursor(c);
		return result;
	}

	/**
	 * Adds the place as the newest; a place picked before moves up instead of standing twice.
	 */
	public void addItemToRouteSearchHistory(RouteSearchHistoryItem item)
	{
		getResolver().delete(DradatroContentProvider.routeSearchHistoryUri, "name=? AND description=?", new String[] { item.name, item.description });
		ContentValues values = new ContentValues();
		values.put("name", item.name);
		values.put("description", item.description);
		values.put("latitude", Float.valueOf(item.latitude));
		values.put("longitude", Float.valueOf(item.longitude));
		getResolver().insert(DradatroContentProvider.routeSearchHistoryUri, values);
	}

	/**
	 * Keeps the newest places only.
	 */
	public void cleanUpRouteSearchHistory()
	{
		getResolver().delete(DradatroContentProvider.routeSearchHistoryUri, "_id NOT IN (SELECT _id FROM routeSearchHistory ORDER BY _id DESC LIMIT ?)",
				new String[] { String.valueOf(ROUTE_SEARCH_HISTORY_SIZE) });
	}

	/**
	 * Whether the stored route of that server id is marked deleted; null when no route is stored
	 * under it.
	 */
	public Boolean isRouteDeleted(String serverRouteId)
	{
		Boolean result = null;
		Cursor c = getResolver().query(DradatroContentProvider.routesUri, new String[] { "deleted" }, "globalRouteId=?", new String[] { serverRouteId }, null);
		if (c != null && c.moveToFirst())
		{
			result = Boolean.valueOf(c.getInt(0) == 1);
		}
		CursorHelper.closeCursor(c);
		return result;
	}

	/**
	 * Stores the route of that server id, not deleted, in place of any stored before; tags are
	 * RouteTags names separated by commas.
	 */
	public void saveRoute(String serverRouteId, String name, String tags)
	{
		getResolver().delete(DradatroContentProvider.routesUri, "globalRouteId=?", new String[] { serverRouteId });
		ContentValues values = new ContentValues();
		values.put("globalRouteId", serverRouteId);
		values.put("name", name);
		values.put("tags", tags);
		values.put("deleted", 0);
		getResolver().insert(DradatroContentProvider.routesUri, values);
	}

	/**
	 * The stored bytes of the tile, or null when it was not downloaded.
	 */
	public byte[] getElevationTileData(int tileSetIndex, short x, short y)
	{
		byte[] result = null;
		Cursor c = getResolver().query(ElevationTileFacade.CONTENT_URI_ELEVATION_TILE, new String[] { "data" }, "tileSetIndex=? AND tileX=? AND tileY=?",
				new String[] { String.valueOf(tileSetIndex), String.valueOf(x), String.valueOf(y) }, null);
		if (c != null && c.moveToFirst())
		{
			result = c.getBlob(0);
		}
		CursorHelper.closeCursor(c);
		return result;
	}

	/**
	 * Stores the downloaded bytes of the tile, replacing those it had.
	 */
	public void saveElevationTile(RTElevationTile tile, byte[] data)
	{
		ContentValues values = new ContentValues();
		values.put("tileSetIndex", Integer.valueOf(tile.tileset.index));
		values.put("tileX", Short.valueOf(tile.tileX));
		values.put("tileY", Short.valueOf(tile.tileY));
		values.put("data", data);
		getResolver().insert(ElevationTileFacade.CONTENT_URI_ELEVATION_TILE, values);
	}

	/**
	 * Has the provider open the database again, where the DataLocation setting now points.
	 */
	public void onDataLocationChanged()
	{
		getResolver().query(DradatroContentProvider.reOpenUri, null, null, null, null);
	}
}
