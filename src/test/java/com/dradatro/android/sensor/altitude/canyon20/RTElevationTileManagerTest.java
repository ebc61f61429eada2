/*
 * Checks how RTElevationTileManager maps coordinates onto tiles and interpolates a height from a
 * tile stored in the content provider. It also checks how the manager reacts when a tile server
 * reply is not accepted. The second test changes the static tile URL format, so tearDown restores
 * it and stops the manager after each test.
 */
package com.dradatro.android.sensor.altitude.canyon20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradatro.android.contentProvider.ContentProviderManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RTElevationTileManagerTest
{
	private static final String TILE_URL_FORMAT = RTElevationTile.tileUrlFormat;

	private final Context context = RuntimeEnvironment.getApplication();
	private final RTElevationTileManager manager = new RTElevationTileManager(context);

	@After
	public void tearDown()
	{
		manager.stop();
		RTElevationTile.tileUrlFormat = TILE_URL_FORMAT;
	}

	/**
	 * Reuses the tile object for the test location but overrides its column and offsets, so
	 * getElevation can be asked about any point of a stored or missing tile.
	 */
	private RTElevationTile at(int tileX, float offsetX, float offsetY)
	{
		RTElevationTile tile = manager.tileset.getTile(47.07, 15.44);
		tile.tileX = (short) tileX;
		tile.offsetX = offsetX;
		tile.offsetY = offsetY;
		return tile;
	}

	@Test
	public void aPlaceFallsOnItsTileAndItsHeightIsInterpolatedBetweenTheStoredSamples()
	{
		RTElevationTile tile = manager.tileset.getTile(47.07, 15.44);
		assertEquals(463, tile.tileX);
		assertEquals(1412, tile.tileY);
		assertEquals(8f, tile.offsetX, 1e-3f);
		assertEquals(4f, tile.offsetY, 1e-3f);
		// west and south of 0 the tile below is taken, the offset stays positive
		RTElevationTile southWest = manager.tileset.getTile(-0.01, -0.01);
		assertEquals(-1, southWest.tileX);
		assertEquals(-1, southWest.tileY);
		assertEquals(28f, southWest.offsetX, 1e-3f);

		// 10 m up a sample eastward and 1 m northward; the rows are stored from the northern edge
		ByteBuffer samples = ByteBuffer.allocate(3200);
		for (int offsetY = 39; offsetY >= 0; offsetY--)
		{
			for (int offsetX = 0; offsetX < 40; offsetX++)
			{
				samples.putShort((short) (10 * offsetX + offsetY));
			}
		}
		ContentProviderManager.getInstance(context).saveElevationTile(tile, samples.array());

		// Interpolating 10x + y at column 12.25 and row 20.5 gives 122.5 + 20.5 = 143.
		assertEquals(143f, manager.getElevation(at(463, 12.25f, 20.5f)), 1e-3f);
		// the eastern neighbour is missing: each row falls back to its western sample
		assertEquals(410.5f, manager.getElevation(at(463, 39.5f, 20.5f)), 1e-3f);
		// Tile 462 has no stored samples and yields -32768.
		assertEquals(-32768f, manager.getElevation(at(462, 12.25f, 20.5f)), 0f);
	}

	@Test
	public void aReplyWithoutTheRelayHeaderFailsAndHoldsOffFurtherRequests() throws Exception
	{
		StubServer server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		try
		{
			// the voice-pack server answers 200, but it is not the relay
			RTElevationTile.tileUrlFormat = server.getBaseUrl() + "voices/android/en/enpack.zip?tile=%s/%d/%d";
			manager.start();
			long before = System.currentTimeMillis();

			// One request around the location queues the nine surrounding tiles, and each one is
			// sent to the stub.
			manager.requestTilesAround(47.07, 15.44);
			// The manager works through its queue outside this thread, so the test polls every 10
			// ms, for at most 10 s, until the queue is empty.
			for (long end = before + 10000; !manager.pendingTiles.isEmpty() && System.currentTimeMillis() < end;)
			{
				Thread.sleep(10);
			}

			assertEquals(9, server.getRequests().size());
			// The failed replies push the next allowed request at least 180000 ms past the start
			// of the test.
			assertTrue(manager.nextRequestTime >= before + 180000);
			assertNull(ContentProviderManager.getInstance(context).getElevationTileData(0, (short) 463, (short) 1412));
			// While that hold-off lasts, a new request queues nothing.
			manager.requestTilesAround(47.07, 15.44);
			assertTrue(manager.pendingTiles.isEmpty());
		}
		finally
		{
			server.stop();
		}
	}
}
