/*
 * Stand-in for the Sony SmartExtension utils' ExtensionService, which no registry serves: the
 * service through which the watch's phone app (a device host, not rebuilt) drives an extension.
 * The host's requests arrive as intents: ACTION_START_CONTROL with the host's package and the
 * watch's display size creates the control for a display the registration supports and starts and
 * resumes it; ACTION_TOUCH (action, x, y), ACTION_SWIPE (direction) and ACTION_STOP_CONTROL go to
 * the host's running control.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtensionService extends Service
{
	public static final String ACTION_START_CONTROL = "com.sonyericsson.extras.liveware.extension.util.START_CONTROL";
	public static final String ACTION_STOP_CONTROL = "com.sonyericsson.extras.liveware.extension.util.STOP_CONTROL";
	public static final String ACTION_TOUCH = "com.sonyericsson.extras.liveware.extension.util.TOUCH";
	public static final String ACTION_SWIPE = "com.sonyericsson.extras.liveware.extension.util.SWIPE";
	public static final String EXTRA_HOST_PACKAGE = "host_package";
	public static final String EXTRA_WIDTH = "width";
	public static final String EXTRA_HEIGHT = "height";
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_X = "x";
	public static final String EXTRA_Y = "y";
	public static final String EXTRA_DIRECTION = "direction";

	private final Map<String, ControlExtension> controls = new HashMap<String, ControlExtension>();

	protected abstract RegistrationInformation getRegistrationInformation();

	/**
	 * The control for the host's watch, whose display has the given size.
	 */
	protected abstract ControlExtension createControlExtension(String hostAppPackageName, int width, int height);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String host = intent.getStringExtra(EXTRA_HOST_PACKAGE);
		ControlExtension control = controls.get(host);
		if (ACTION_START_CONTROL.equals(intent.getAction()))
		{
			int width = intent.getIntExtra(EXTRA_WIDTH, 0);
			int height = intent.getIntExtra(EXTRA_HEIGHT, 0);
			if (control == null && getRegistrationInformation().isDisplaySizeSupported(width, height))
			{
				control = createControlExtension(host, width, height);
				controls.put(host, control);
				control.onStart();
				control.onResume();
			}
		}
		else if (control != null)
		{
			if (ACTION_TOUCH.equals(intent.getAction()))
			{
				control.onTouch(new ControlTouchEvent(intent.getIntExtra(EXTRA_ACTION, 0), intent.getIntExtra(EXTRA_X, 0), intent.getIntExtra(EXTRA_Y, 0)));
			}
			else if (ACTION_SWIPE.equals(intent.getAction()))
			{
				control.onSwipe(intent.getIntExtra(EXTRA_DIRECTION, 0));
			}
			else if (ACTION_STOP_CONTROL.equals(intent.getAction()))
			{
				controls.remove(host);
				control.onDestroy();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		for (ControlExtension control : controls.values())
		{
			control.onDestroy();
		}
		controls.clear();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
