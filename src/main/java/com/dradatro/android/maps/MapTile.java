package com.dradatro.android.maps;

/**
 * A tile of the slippy-map grid: its column, row and zoom level.
 */
public class MapTile
{
	public final int x;

	public final int y;

	public final int zoom;

	public MapTile(int x, int y, int zoom)
	{
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}
}
