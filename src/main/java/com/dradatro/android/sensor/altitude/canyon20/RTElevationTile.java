/*
 * Identifies one point of an elevation grid: a tile of a tileset, given by integer tile
 * coordinates, plus a fractional position inside that tile measured in samples. The manager copies
 * and normalizes these values to find neighbouring samples. Value equality over all five fields
 * lets it look up pending downloads.
 */
package com.dradatro.android.sensor.altitude.canyon20;

public class RTElevationTile {

	public static String tileUrlFormat = "http://elevation.example/%s/%d/%d";

	public float offsetX;
	public float offsetY;
	public short tileX;
	public short tileY;
	public RTElevationTileset tileset;

	public final String buildUrl() {
		return String.format(tileUrlFormat, this.tileset.name, this.tileX, this.tileY);
	}

	public final RTElevationTile copy() {
		RTElevationTile tile = new RTElevationTile();
		tile.offsetX = offsetX;
		tile.offsetY = offsetY;
		tile.tileX = this.tileX;
		tile.tileY = this.tileY;
		tile.tileset = this.tileset;
		return tile;
	}

	/**
	 * Carries an offset that reached the tile edge into the next tile, at most one step per axis.
	 * With tileWidth 40, offsetX 40 becomes 0 and tileX grows by 1. Negative offsets are left
	 * unchanged, and so is an offset still at or past the edge after one step.
	 */
	public final void normalize() {
		if (offsetX >= tileset.tileWidth) {
			offsetX -= tileset.tileWidth;
			tileX++;
		}

		if (offsetY >= tileset.tileHeight) {
			offsetY -= tileset.tileHeight;
			tileY++;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(offsetX);
		result = prime * result + Float.floatToIntBits(offsetY);
		result = prime * result + ((tileset == null) ? 0 : tileset.hashCode());
		result = prime * result + tileX;
		result = prime * result + tileY;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RTElevationTile other = (RTElevationTile) obj;
		if (Float.floatToIntBits(offsetX) != Float.floatToIntBits(other.offsetX))
			return false;
		if (Float.floatToIntBits(offsetY) != Float.floatToIntBits(other.offsetY))
			return false;
		if (tileset == null) {
			if (other.tileset != null)
				return false;
		} else if (!tileset.equals(other.tileset))
			return false;
		if (tileX != other.tileX)
			return false;
		if (tileY != other.tileY)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return String.format("RTElevationTile: %s %d,%d - %2f, %2f", this.tileset.name, this.tileX, this.tileY,
				this.offsetX, this.offsetY);
	}

}
