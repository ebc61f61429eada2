package com.dradatro.android.maps;

import com.dradatro.android.data.GpsCoordinate;

import java.util.List;

/**
 * The slippy-map tiles (OpenStreetMap's grid) of a bounding box, over the zoom levels the offline
 * map shows.
 */
public final class MapTileUtils
{
	public static final int MIN_ZOOM = 10;

	public static final int MAX_ZOOM = 16;

	private MapTileUtils()
	{
	}

	/**
	 * Adds every tile that covers the box, at each zoom level from MIN_ZOOM to MAX_ZOOM.
	 */
	public static void addTilesInBounds(GpsCoordinate topLeft, GpsCoordinate bottomRight, List<MapTile> tiles)
	{
		for (int zoom = MIN_ZOOM; zoom <= MAX_ZOOM; zoom++)
		{
			int left = column(topLeft.getLongitude(), zoom);
			int right = column(bottomRight.getLongitude(), zoom);
			int top = row(topLeft.getLatitude(), zoom);
			int bottom = row(bottomRight.getLatitude(), zoom);
			for (int x = left; x <= right; x++)
			{
				for (int y = top; y <= bottom; y++)
				{
					tiles.add(new MapTile(x, y, zoom));
				}
			}
		}
	}

	private static int column(double longitude, int zoom)
	{
		return (int) Math.floor((longitude + 180) / 360 * (1 << zoom));
	}

	private static int row(double latitude, int zoom)
	{
		double radians = Math.toRadians(latitude);
		return (int) Math.floor((1 - Math.log(Math.tan(radians) + 1 / Math.cos(radians)) / Math.PI) / 2 * (1 << zoom));
	}
}
