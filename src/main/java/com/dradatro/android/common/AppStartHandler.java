package com.dradatro.android.common;

import android.app.Application;

/**
 * Sets up the application's singletons when the application is created.
 */
public interface AppStartHandler
{
	void onCreate(Application application);
}
