/*
 * Checks ContentProviderManager's queries over rows written through the content resolver: widget
 * summaries and sport-type counts from sessions, the route-search history and its trimming, the
 * deleted flag of a route, and storing elevation tiles. It uses the shared manager instance, and
 * the application's database is what both the resolver and the manager read.
 */
package com.dradatro.android.contentProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import com.dradatro.android.appWidget.WidgetSessionSummary;
import com.dradatro.android.data.RouteSearchHistoryItem;
import com.dradatro.android.sensor.altitude.canyon20.RTElevationTile;
import com.dradatro.android.sensor.altitude.canyon20.RTElevationTileset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderManagerTest
{
	private final Context					context	= RuntimeEnvironment.getApplication();
	private final ContentProviderManager	manager	= ContentProviderManager.getInstance(context);

	/**
	 * Every session gets a runtime of 60000 ms; the id is parsed from the URI the insert returns.
	 */
	private long insertSession(int sportType, long startTime, float distance)
	{
		ContentValues values = new ContentValues();
		values.put("userId", 0);
		values.put("sportType", sportType);
		values.put("startTime", startTime);
		values.put("distance", distance);
		values.put("runtime", 60000);
		return ContentUris.parseId(context.getContentResolver().insert(DradatroContentProvider.sessionsUri, values));
	}

	@Test
	public void widgetSummariesAndSportTypesComeFromTheSessions()
	{
		// With no sessions, there is no summary.
		assertNull(manager.getLastSessionSummary());
		insertSession(1, 1000, 5000f);
		// This row has the latest start time though not the highest id, and it is the one expected
		// as the last session.
		long newest = insertSession(1, 3000, 1500f);
		insertSession(3, 2000, 2500f);

		WidgetSessionSummary last = manager.getLastSessionSummary();
		assertEquals(newest, last.getSessionId());
		assertEquals(1500, last.getDistance());
		// Sessions starting at 3000 and 2000 match: 1500 + 2500 = 4000 m and 2 × 60000 = 120000
		// ms.
		WidgetSessionSummary since = manager.getSessionSummary("startTime >= 2000");
		assertEquals(2, since.getSessionCount());
		assertEquals(4000, since.getDistance());
		assertEquals(120000, since.getDuration());

		// Maps sport type to session count; with -1 both types appear, with 1 only the type-1
		// entry is left.
		assertEquals("{1=2, 3=1}", manager.getSportTypesHistory(-1).toString());
		assertEquals("{1=2}", manager.getSportTypesHistory(1).toString());
	}

	@Test
	public void searchHistoryKeepsTheNewestPlacesAndTilesAndRoutesAreStored()
	{
		// Twelve places go in, then place3 again; after cleanup the newest ten remain with place3
		// moved to the front: place3, place11 down to place4, then place2.
		for (int i = 0; i < 12; i++)
		{
			manager.addItemToRouteSearchHistory(new RouteSearchHistoryItem("place" + i, "", i, -i));
		}
		manager.addItemToRouteSearchHistory(new RouteSearchHistoryItem("place3", "", 3, -3));
		manager.cleanUpRouteSearchHistory();
		List<RouteSearchHistoryItem> history = manager.getRouteSearchHistory();
		assertEquals(10, history.size());
		assertEquals("place3", history.get(0).name);
		// The longitude stored for place3 was -3.
		assertEquals(-3f, history.get(0).longitude, 0f);
		assertEquals("place11", history.get(1).name);
		assertEquals("place2", history.get(9).name);

		// A route with no row gives null rather than false.
		assertNull(manager.isRouteDeleted("42"));
		ContentValues route = new ContentValues();
		route.put("globalRouteId", "42");
		route.put("deleted", 1);
		context.getContentResolver().insert(DradatroContentProvider.routesUri, route);
		assertTrue(manager.isRouteDeleted("42"));

		RTElevationTile tile = new RTElevationTile();
		tile.tileset = new RTElevationTileset();
		tile.tileX = 315;
		tile.tileY = -2;
		// Saving the same tile twice keeps only the second data; the tile is found under 0 and not
		// under 1.
		manager.saveElevationTile(tile, new byte[] { 1, 2, 3 });
		manager.saveElevationTile(tile, new byte[] { 4, 5 });
		assertArrayEquals(new byte[] { 4, 5 }, manager.getElevationTileData(0, tile.tileX, tile.tileY));
		assertNull(manager.getElevationTileData(1, tile.tileX, tile.tileY));
	}
}
