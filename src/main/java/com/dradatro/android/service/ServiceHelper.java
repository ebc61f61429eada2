package com.dradatro.android.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a screen to the sensor service while the screen is visible; the first binding creates the
 * service.
 */
public class ServiceHelper
{
	private final ServiceConnection connection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}
	};

	public void bind(Activity activity)
	{
		activity.bindService(new Intent(activity, SensorMeasurementService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public void unbind(Activity activity)
	{
		activity.unbindService(connection);
	}
}
