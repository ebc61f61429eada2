/*
 * Runs a cached-tile elevation sensor against a local stub HTTP server. The test seeds a 3x3 block
 * of height tiles on the server and feeds GPS fixes into a LocationController. It then checks
 * which tiles the sensor fetches and stores, and what altitude events the AltitudeController
 * posts. The static tile URL format is pointed at the stub for the test. The finally block
 * restores it and also stops the recorder, the sensor and the server.
 */
package com.dradatro.android.sensor.altitude;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dradatro.android.contentProvider.ContentProviderManager;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.sensor.Sensor.SourceCategory;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.sensor.altitude.canyon20.RTElevationTile;
import com.dradatro.android.sensor.location.LocationController;
import com.dradatro.android.sensor.location.LocationPipelineTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CachedTileElevationSensorTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Default fixes fall on tile 463/1412, the only tile the test seeds with height 500.
	 */
	private static ProcessedSensorEvent<LocationData> fix(long time)
	{
		return fix(time, 47.07, 15.44);
	}

	private static ProcessedSensorEvent<LocationData> fix(long time, double latitude, double longitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The GPS altitude of 512 is what the tile heights are set against below.
		location.setAltitude(512);
		location.setAccuracy(5f);
		return new ProcessedSensorEvent<LocationData>(SourceType.LOCATION_GPS, SourceCategory.LOCATION, new LocationData(time, location, SourceType.LOCATION_GPS), 3, true);
	}

	/**
	 * Collects the stored tiles of the 3x3 block in tileset 0. Each is written like an entry of
	 * the stub's request log, so the two sets compare directly.
	 */
	private Set<String> storedTiles()
	{
		Set<String> stored = new TreeSet<String>();
		for (short x = 462; x <= 464; x++)
		{
			for (short y = 1411; y <= 1413; y++)
			{
				if (ContentProviderManager.getInstance(context).getElevationTileData(0, x, y) != null)
				{
					stored.add("GET srtm3/" + x + "/" + y);
				}
			}
		}
		return stored;
	}

	@Test
	public void gpsFixesGetTheHeightOfTheTilesFetchedAroundThem() throws Exception
	{
		// Port 0 lets the server take any free port; getBaseUrl gives the address to use.
		StubServer server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		String tileUrlFormat = RTElevationTile.tileUrlFormat;
		// The format is filled with tileset, x and y, which show up in the stub log as "GET
		// srtm3/x/y".
		RTElevationTile.tileUrlFormat = server.getBaseUrl() + "%s/%d/%d";
		LocationPipelineTest.Recorder recorder = new LocationPipelineTest.Recorder();
		LocationController locations = new LocationController(context);
		CachedTileElevationSensor sensor = new CachedTileElevationSensor(locations, context);
		AltitudeController controller = new AltitudeController();
		sensor.subscribe(controller);
		// The controller takes the sensor's own type and timeout, so the sensor's events are the
		// ones it processes.
		controller.setSourceType(sensor.getType(), sensor.getTimeout());
		try
		{
			for (int x = 462; x <= 464; x++)
			{
				for (int y = 1411; y <= 1413; y++)
				{
					HttpURLConnection post = (HttpURLConnection) new URL(server.getBaseUrl() + "admin/elevation").openConnection();
					post.setRequestMethod("POST");
					post.setDoOutput(true);
					try (OutputStream out = post.getOutputStream())
					{
						// All nine tiles are 400 high except the centre tile 463/1412, which is
						// 500.
						out.write(("{\"tileset\":\"srtm3\",\"x\":" + x + ",\"y\":" + y + ",\"height\":" + (x == 463 && y == 1412 ? 500 : 400) + "}").getBytes(StandardCharsets.UTF_8));
					}
					assertEquals(200, post.getResponseCode());
				}
			}
			sensor.start();

			// the first fix has the 3x3 block around it fetched (its own height comes from GPS until the
			// tile is in)
			locations.set(fix(1000L));
			// Fetching happens outside this thread, so the test polls every 10 ms, for at most 10
			// s, until all nine tiles are stored.
			for (long end = System.currentTimeMillis() + 10000; storedTiles().size() < 9 && System.currentTimeMillis() < end;)
			{
				Thread.sleep(10);
			}
			Set<String> fetched = new TreeSet<String>();
			for (StubServer.LoggedRequest request : server.getRequests())
			{
				fetched.add(request.toString());
			}
			// The nine POSTs all log as the same string, so the set holds it once and a single
			// remove leaves only the tile GETs.
			fetched.remove("POST admin/elevation");
			assertEquals(fetched, storedTiles());
			assertEquals(9, fetched.size());

			// Events from the first fix are drained and thrown away, so only the next two fixes
			// are checked.
			recorder.drain();
			recorder.processed.clear();
			// the next fix gets the tile's height; one where the server has no tile, the GPS altitude
			locations.set(fix(2000L));
			locations.set(fix(3000L, 10.0, 10.0));
			recorder.drain();

			assertEquals(2, recorder.processed.size());
			AltitudeData fromTile = (AltitudeData) recorder.processed.get(0).getSensorData();
			assertEquals(SourceType.ALTITUDE_CANYON20, recorder.processed.get(0).getSourceType());
			// GPS minus tile height, which the controller takes off later GPS altitudes
			assertEquals(500f, fromTile.getAltitude(), 0f);
			// The GPS altitude of 512 minus the tile height of 500 gives the delta of 12.
			assertEquals(12f, fromTile.getAltitudeDelta(), 0f);
			AltitudeData fromGps = (AltitudeData) recorder.processed.get(1).getSensorData();
			assertEquals(SourceType.ALTITUDE_GPS, recorder.processed.get(1).getSourceType());
			assertEquals(0f, fromGps.getAltitudeDelta(), 0f);
			// the controller takes the last tile's difference off the GPS altitude: 512 - 12
			assertEquals(500f, fromGps.getAltitude(), 0f);
		}
		finally
		{
			recorder.unregister();
			sensor.stop();
			server.stop();
			// The static format is restored so other tests reach the real address again.
			RTElevationTile.tileUrlFormat = tileUrlFormat;
		}
	}
}
