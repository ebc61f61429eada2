package com.dradatro.android;

import android.app.Application;

import com.dradatro.android.common.AppStartHandler;
import com.dradatro.android.common.ApplicationStatus;

/**
 * Starts the application with the configuration of this flavour.
 */
public class DradatroAppStartHandler implements AppStartHandler
{
	@Override
	public void onCreate(Application application)
	{
		ApplicationStatus.init(application, new DradatroConfiguration());
	}
}
