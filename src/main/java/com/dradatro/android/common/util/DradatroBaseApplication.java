package com.dradatro.android.common.util;

import android.app.Application;

import com.dradatro.android.common.AppStartHandler;

/**
 * Base of the application classes: hands the start of the application to the flavour's
 * AppStartHandler.
 */
public abstract class DradatroBaseApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		getAppStartHandler().onCreate(this);
	}

	public abstract AppStartHandler getAppStartHandler();
}
