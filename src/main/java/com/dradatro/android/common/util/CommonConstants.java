package com.dradatro.android.common.util;

/**
 * Types shared by the app's parts.
 */
public final class CommonConstants
{
	/**
	 * The eight compass directions, clockwise from north.
	 */
	public enum Direction
	{
		North, NorthEast, East, SouthEast, South, SouthWest, West, NorthWest
	}

	/**
	 * The kind of app a configuration describes.
	 */
	public enum DradatroAppType
	{
		Biking
	}

	private CommonConstants()
	{
	}
}
