/*
 * Stand-in for the Sony SmartExtension utils' ControlExtension, which no registry serves: one
 * control shown on the watch of a host app (the Sony watch's phone app), a device host that is not
 * rebuilt. The life-cycle, touch and swipe methods are what ExtensionService calls on the host's
 * behalf; there is no watch here, so what the control shows is kept (getShownBitmap,
 * getShownImage), vibrating does nothing and a stop request ends the control at once.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class ControlExtension
{
	protected final Context mContext;

	private Bitmap shownBitmap;

	private int shownImage;

	public ControlExtension(Context context, String hostAppPackageName)
	{
		mContext = context;
	}

	public void onStart()
	{
	}

	public void onResume()
	{
	}

	public void onDestroy()
	{
	}

	public void onTouch(ControlTouchEvent event)
	{
	}

	public void onSwipe(int direction)
	{
	}

	/**
	 * Vibrates the watch: on and off times in ms, and how often.
	 */
	protected void startVibrator(int onDuration, int offDuration, int repeats)
	{
	}

	protected void showBitmap(Bitmap bitmap)
	{
		shownBitmap = bitmap;
		shownImage = 0;
	}

	protected void showImage(int resourceId)
	{
		shownImage = resourceId;
		shownBitmap = null;
	}

	/**
	 * Asks the host to end this control; the host ends it with onDestroy.
	 */
	protected void stopRequest()
	{
		onDestroy();
	}

	/**
	 * The bitmap the watch shows, or null while it shows an image resource.
	 */
	public Bitmap getShownBitmap()
	{
		return shownBitmap;
	}

	/**
	 * The image resource the watch shows, or 0 while it shows a bitmap.
	 */
	public int getShownImage()
	{
		return shownImage;
	}
}
