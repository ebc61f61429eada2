/*
 * Estimates the elevation at a point from locally stored tile samples and keeps the tiles around
 * the current position downloaded. requestTilesAround asks for a 3x3 block of tiles. Each tile
 * missing from both the cache and the content provider is added to pendingTiles and queued on the
 * downloader, whose callbacks store the data and drop the tile from pendingTiles. getElevation
 * reads the four grid samples around a point through loadTileData and blends them, with -32768 as
 * the no-data value. start must run before queued tiles are fetched, and stop clears both the
 * queue and the cache.
 */
package com.dradatro.android.sensor.altitude.canyon20;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.util.FloatMath;
import android.util.Log;

import com.dradatro.android.contentProvider.ContentProviderManager;
import com.dradatro.android.util.DradatroUtils;

import java.util.ArrayList;
import java.util.List;

public class RTElevationTileManager implements RTTileDownloader.ElevationTileDownloaderListener {

	private final Context context;
	private final LruCache<Integer, byte[]> tileCache;
	private final RTTileDownloader downloader;
	public List<RTElevationTile> pendingTiles = new ArrayList<RTElevationTile>();

	public RTElevationTileset tileset;
	public long nextRequestTime;

	public RTElevationTileManager(Context context) {
		this.context = context;
		// Holds nine tiles, as many as one 3x3 request block.
		this.tileCache = new LruCache<Integer, byte[]>(9);

		this.tileset = new RTElevationTileset();
		this.tileset.name = "srtm3";
		this.tileset.resolution = 3.0f;
		this.tileset.version = 1;
		this.tileset.tileWidth = 40;
		this.tileset.tileHeight = 40;
		this.tileset.availability = null;
		this.tileset.index = 0;

		this.nextRequestTime = System.currentTimeMillis();

		this.downloader = new RTTileDownloader(this);
	}

	private static boolean isValid(float elev) {
		return elev != -32768;
	}

	/**
	 * Bilinear interpolation: tile1 and tile2 are the floor and ceil columns on the ceil row, and
	 * tile4 and tile3 are the same columns on the floor row. Each is normalized so that an edge
	 * sample comes from the neighbouring tile. For offsetX 12.3, f is 0.3 and elev12 is 0.3*elev2
	 * + 0.7*elev1; the two rows are then blended by the fractional Y. A missing corner is replaced
	 * by its partner, so -32768 results when both samples of both rows are missing.
	 */
	public final float getElevation(RTElevationTile tile) {
		RTElevationTile tile1 = tile.copy();
		tile1.offsetX = FloatMath.floor(tile1.offsetX);
		tile1.offsetY = FloatMath.ceil(tile1.offsetY);
		tile1.normalize();

		RTElevationTile tile2 = tile.copy();
		tile2.offsetX = FloatMath.ceil(tile2.offsetX);
		tile2.offsetY = FloatMath.ceil(tile2.offsetY);
		tile2.normalize();

		RTElevationTile tile3 = tile.copy();
		tile3.offsetX = FloatMath.ceil(tile3.offsetX);
		tile3.offsetY = FloatMath.floor(tile3.offsetY);
		tile3.normalize();

		RTElevationTile tile4 = tile.copy();
		tile4.offsetX = FloatMath.floor(tile4.offsetX);
		tile4.offsetY = FloatMath.floor(tile4.offsetY);
		tile4.normalize();

		float elev1 = readElevation(tile1);
		float elev2 = readElevation(tile2);
		float elev3 = readElevation(tile3);
		float elev4 = readElevation(tile4);

		float elev12 = -32768.0f;
		if (isValid(elev1) && isValid(elev2)) {
			float f = tile.offsetX - tile1.offsetX;
			elev12 = f * elev2 + (1f - f) * elev1;
		} else {
			if (!isValid(elev1)) {
				elev12 = elev2;
			}

			if (!isValid(elev2)) {
				elev12 = elev1;
			}
		}

		float elev34 = -32768.0f;
		if (isValid(elev3) && isValid(elev4)) {
			float f = tile.offsetX - tile4.offsetX;
			elev34 = f * elev3 + (1f - f) * elev4;
		} else {
			if (!isValid(elev3)) {
				elev34 = elev4;
			}

			if (!isValid(elev4)) {
				elev34 = elev3;
			}
		}

		float elevation = -32768.0f;
		if (isValid(elev12) && isValid(elev34)) {
			float f = (tile.offsetY - tile3.offsetY);
			elevation = f * elev12 + (1f - f) * elev34;
		} else if (isValid(elev12)) {
			elevation = elev12;
		} else if (isValid(elev34)) {
			elevation = elev34;
		}

		return elevation;
	}

	private void requestTile(short tileX, short tileY, RTElevationTileset tileset) {
		RTElevationTile tile = new RTElevationTile();
		tile.tileX = tileX;
		tile.tileY = tileY;
		tile.tileset = tileset;

		// The lookup relies on equals, which also compares offsets; tiles built here keep zero
		// offsets so they match the queued copies.
		boolean pending = pendingTiles.contains(tile);

		if (!pending && loadTileData(tileset.index, tileX, tileY) == null) {
			pendingTiles.add(tile);
			downloader.enqueue(tile);
		}
	}

	public final void requestTilesAround(double lat, double lon) {
		if (DradatroUtils.isNetworkAvailable(context)) {
			long currentTime = System.currentTimeMillis();

			// Try to download SRTM3 tiles only...
			if (this.nextRequestTime <= currentTime) {

				RTElevationTile elevationTile = tileset.getTile(lat, lon);

				requestTile(elevationTile.tileX, elevationTile.tileY, tileset);
				requestTile((short) (elevationTile.tileX + 1), elevationTile.tileY, tileset);
				requestTile(elevationTile.tileX, (short) (elevationTile.tileY + 1), tileset);
				requestTile((short) (elevationTile.tileX - 1), elevationTile.tileY, tileset);
				requestTile(elevationTile.tileX, (short) (elevationTile.tileY - 1), tileset);
				requestTile((short) (elevationTile.tileX + 1), (short) (elevationTile.tileY + 1), tileset);
				requestTile((short) (elevationTile.tileX + 1), (short) (elevationTile.tileY - 1), tileset);
				requestTile((short) (elevationTile.tileX - 1), (short) (elevationTile.tileY - 1), tileset);
				requestTile((short) (elevationTile.tileX - 1), (short) (elevationTile.tileY + 1), tileset);
			}
		}
	}

	private byte[] loadTileData(int tileSetIndex, short x, short y) {
		// Packs both 16-bit coordinates into one int key; x=-1, y=2 gives 0x0002FFFF.
		int key = (((y & 0xFFFF) << 16) + (x & 0xFFFF));

		byte[] data = tileCache.get(key);
		if (data == null) {
			data = ContentProviderManager.getInstance(context).getElevationTileData(tileSetIndex, x, y);
			// Empty data counts as missing and is not cached, so the next lookup asks the content
			// provider again.
			if (data == null || data.length == 0) {
				data = null;
			} else {
				tileCache.put(key, data);
			}
		}

		return data;
	}

	private float readElevation(RTElevationTile tile) {
		byte[] data = null;
		float elevation = -32768.0f;
		try {
			data = loadTileData(tile.tileset.index, tile.tileX, tile.tileY);
			if (data != null) {
				int offsetX = Math.round(tile.offsetX);
				int offsetY = Math.round(tile.offsetY);

				// Rows are counted from the top, hence the flip. For tileY 0 or more, one more is
				// subtracted, so with tileHeight 40 an offsetY of 0 maps to row 39.
				offsetY = tile.tileset.tileHeight - offsetY;
				if (tile.tileY >= 0) {
					offsetY--;
				}

				// Each sample takes two bytes, read as big-endian signed 16-bit. The bound check
				// keeps both bytes inside the array; otherwise -32768 is returned.
				int offset = (offsetX + (offsetY * tile.tileset.tileWidth)) * 2;
				if (offset < data.length - 1) {
					byte b1 = data[offset];
					byte b2 = data[offset + 1];

					short value = (short) (((b1 & 255) << 8) | (b2 & 255));

					elevation = value;
				}
			}
		} catch (Exception exc) {
			Log.e("examplecorp", exc.getMessage(), exc);
		}

		return elevation;
	}

	public final void start() {
		downloader.start();
	}

	public final void stop() {
		downloader.stop();
		tileCache.evictAll();
	}

	@Override
	public final void onTileDownloaded(RTElevationTile tile, byte[] data) {
		ContentProviderManager.getInstance(context).saveElevationTile(tile, data);

		Log.e("examplecorp", "succeed to download elevation tile: " + tile.buildUrl());
		pendingTiles.remove(tile);
	}

	@Override
	public final void onTileDownloadFailed(RTElevationTile tile, Integer responseCode, Exception ex) {
		// A failure pauses new requests for three minutes (180000 ms), because requestTilesAround
		// does nothing before nextRequestTime.
		nextRequestTime = System.currentTimeMillis() + (3 * 60 * 1000);
		if (ex != null) {
			Log.e("examplecorp",
					"failed to download elevation tile: " + tile.buildUrl() + ", responseCode:"
							+ (responseCode == null ? "null" : responseCode), ex);
		} else {
			Log.e("examplecorp",
					"failed to download elevation tile: " + tile.buildUrl() + ", responseCode:"
							+ (responseCode == null ? "null" : responseCode));
		}

		pendingTiles.remove(tile);
	}
}
