/*
 * Reads the display metrics of the context's resources. getScreenSize and getDisplayDimensions
 * return the same two-element array, width first and height second, in pixels.
 */
package com.dradatro.android.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size.
 */
public final class DeviceUtils
{
	private DeviceUtils()
	{
	}

	/**
	 * Width and height of the display in pixels.
	 */
	public static int[] getScreenResolution(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static int[] getScreenSize(Context context)
	{
		return getScreenResolution(context);
	}

	public static int[] getDisplayDimensions(Context context)
	{
		return getScreenResolution(context);
	}
}
