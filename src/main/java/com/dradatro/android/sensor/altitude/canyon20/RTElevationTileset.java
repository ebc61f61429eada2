/*
 * Describes a gridded elevation dataset and maps latitude and longitude to a tile and a sample
 * offset within it.
 */
package com.dradatro.android.sensor.altitude.canyon20;

import java.util.Map;

public class RTElevationTileset {

	public int index;
	public String name;
	public float resolution;
	public int version;
	public int tileWidth;
	public int tileHeight;
	public Map<String, Boolean> availability;

	public final RTElevationTile getTile(double lat, double lon) {
		RTElevationTile tile = new RTElevationTile();

		// There are 3600/resolution/tileWidth tiles per degree, which is 30 with resolution 3 and
		// width 40; lon 8.5 gives x 255.0, so tileX is 255 and offsetX is 0. Floor keeps offsets
		// positive: lon -0.01 gives tileX -1 and offsetX 28.
		double x = 3600.0f/resolution / tileWidth * lon;
		double y = 3600.0f/resolution / tileHeight * lat;

		tile.tileX = (short) Math.floor(x);
		tile.tileY = (short) Math.floor(y);

		tile.offsetX = (float) ((x - tile.tileX) * tileWidth);
		tile.offsetY = (float) ((y - tile.tileY) * tileHeight);
		tile.tileset = this;

		return tile;
	}

	@Override
	public String toString() {
		return String.format("RTElevationTileset: %s (%2f.%d) Tilesize: %d,%d", this.name, this.resolution,
				this.version, this.tileWidth, this.tileHeight);
	}
}
