/*
 * Application subclass whose only added behaviour is supplying a DradatroAppStartHandler to the
 * base class, with crash reporting configured through the ACRA annotation.
 */
package com.dradatro.android.pro2;

import com.dradatro.android.DradatroAppStartHandler;
import com.dradatro.android.common.AppStartHandler;
import com.dradatro.android.common.util.DradatroBaseApplication;

import org.acra.annotation.ReportsCrashes;

/**
 * Entry-point class of the whole application. Place for application-level
 * callbacks.
 */
@ReportsCrashes(formKey = "", mailTo = "crash-reports@mail.example")
public class DradatroApplication extends DradatroBaseApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public final AppStartHandler getAppStartHandler()
	{
		// Creates a new handler on every call.
		return new DradatroAppStartHandler();
	}
}
