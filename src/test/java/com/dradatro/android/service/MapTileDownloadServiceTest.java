/*
 * Checks the map tile download service against a stub tile server. A bounding box in the start
 * intent makes the service download every tile in it while notification 1337 reports progress, and
 * a cancel broadcast stops it and removes that notification. Each test gets its own server, and
 * the static tile URL format is pointed at it before the service runs. The expected tiles are
 * computed separately with MapTileUtils.addTilesInBounds and compared with the server's request
 * log and the files written.
 */
package com.dradatro.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.maps.GoogleV2OsmTileProvider;
import com.dradatro.android.maps.MapTile;
import com.dradatro.android.maps.MapTileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapTileDownloadServiceTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The shadow notification manager lets the tests read posted notifications by id.
	 */
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	private StubServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		// AsyncTask's serial executor is one for the whole run, shared with every task the tests
		// before started (screens' spell-check locale updates, the Docomo login, the cancelled
		// download): one that is slow or stuck would hold this download at 0%. The thread pool runs
		// it beside them.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The format takes one string and three integers per tile.
		GoogleV2OsmTileProvider.tileUrlFormat = server.getBaseUrl() + "tiles/%s/%d/%d/%d.png";
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/**
	 * The box spans 0.01 degrees each way around 16.37–16.38 and 48.20–48.21 with map type 1; the
	 * files are expected under "street".
	 */
	private static Intent box(Context context)
	{
		return new Intent(context, MapTileDownloadService.class).putExtra("topLeftLon", 16.37f).putExtra("topLeftLat", 48.21f)
				.putExtra("bottomRightLon", 16.38f).putExtra("bottomRightLat", 48.20f).putExtra("mapType", 1);
	}

	private String text(Notification notification)
	{
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void downloadsEveryTileOfTheBoxWithProgress() throws Exception
	{
		MapTileDownloadService service = Robolectric.setupService(MapTileDownloadService.class);
		// With a full box the service asks to be sticky; compare the not-sticky results in the
		// cancel test.
		assertEquals(Service.START_STICKY, service.onStartCommand(box(context), 0, 1));
		assertEquals("Downloading map tiles: 0%", text(notifications.getNotification(1337)));

		// Polls every 20 ms for up to 20 s, idling the main looper so posted notification updates
		// run. The assertion after the loop catches a timeout.
		for (long end = System.currentTimeMillis() + 20000; !"Map tiles downloaded".equals(text(notifications.getNotification(1337))) && System.currentTimeMillis() < end;)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Map tiles downloaded", text(notifications.getNotification(1337)));
		assertTrue(shadowOf(service).isStoppedBySelf());

		List<MapTile> tiles = new ArrayList<MapTile>();
		// These are the same corners as the intent, so the list is the tile set the service should
		// fetch.
		MapTileUtils.addTilesInBounds(new GpsCoordinate(16.37f, 48.21f, -1f), new GpsCoordinate(16.38f, 48.20f, -1f), tiles);
		// Exactly one request per tile, so no tile is fetched twice or skipped.
		assertEquals(tiles.size(), server.getRequests().size());
		for (MapTile tile : tiles)
		{
			// Each tile must end up as a non-empty file under mapTiles/street/zoom/x/y.png in the
			// app's files directory.
			assertTrue(new File(context.getFilesDir(), "mapTiles/street/" + tile.zoom + "/" + tile.x + "/" + tile.y + ".png").length() > 0);
		}
	}

	@Test
	public void cancelStopsTheServiceAndWithoutTheBoxItIsNotRestarted()
	{
		MapTileDownloadService service = Robolectric.setupService(MapTileDownloadService.class);
		service.onStartCommand(box(context), 0, 1);
		// The main looper is idled so the broadcast reaches the service's receiver before the
		// state is checked.
		context.sendBroadcast(new Intent("cancelDownload"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(notifications.getNotification(1337));

		MapTileDownloadService restarted = Robolectric.setupService(MapTileDownloadService.class);
		// A null intent, as when the system restarts a sticky service, is not kept sticky. Neither
		// is an intent that has a map type but no corners.
		assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 2));
		assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(new Intent(context, MapTileDownloadService.class).putExtra("mapType", 1), 0, 3));
	}
}
