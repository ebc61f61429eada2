/*
 * Keeps one process-wide instance, built by init, that holds the flavour's configuration and
 * tracks live activities. The instance registers itself for activity lifecycle callbacks, so each
 * created activity is added to a list and each destroyed one is removed. isApplicationRunning then
 * scans that list. The four configuration getters all return the same object. getInstance returns
 * null until init has run.
 */
package com.dradatro.android.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's state: its configuration and the activities that are alive.
 */
public class ApplicationStatus implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Null until init runs, so callers of getInstance depend on init having been called first, at
	 * application start.
	 */
	private static ApplicationStatus instance;

	private final Application application;

	private final ProjectConfiguration configuration;

	/**
	 * Every add, remove and scan locks this list itself, so a scan from another thread never sees
	 * it mid-change.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	private ApplicationStatus(Application application, ProjectConfiguration configuration)
	{
		this.application = application;
		this.configuration = configuration;
	}

	public static void init(Application application, ProjectConfiguration configuration)
	{
		// The instance is assigned before it is registered, so getInstance already works when the
		// first activity callback arrives.
		instance = new ApplicationStatus(application, configuration);
		application.registerActivityLifecycleCallbacks(instance);
	}

	public static ApplicationStatus getInstance()
	{
		return instance;
	}

	public ProjectConfiguration getProjectConfiguration()
	{
		return configuration;
	}

	public ProjectConfiguration getConfiguration()
	{
		return configuration;
	}

	public ProjectConfiguration getAppConfiguration()
	{
		return configuration;
	}

	public ProjectConfiguration getAppConfig()
	{
		return configuration;
	}

	public boolean isInitialized(Context context)
	{
		// Depends only on whether init was given a non-null configuration.
		return configuration != null;
	}

	public boolean isUserLoggedIn(Context context)
	{
		return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();
	}

	public PackageInfo getAppInfo()
	{
		try
		{
			// Flags 0 ask for the plain package info; a package that cannot be found gives null.
			return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * True while an activity of the package, other than one of the caller's class, is alive.
	 */
	public boolean isApplicationRunning(String packageName, Class<?> caller)
	{
		synchronized (activities)
		{
			for (Activity activity : activities)
			{
				// Classes are compared by identity. For example, with caller LoginActivity, a live
				// subclass of LoginActivity still counts as another activity and makes the result
				// true.
				if (activity.getClass() != caller && packageName.equals(activity.getPackageName()))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		synchronized (activities)
		{
			activities.add(activity);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		synchronized (activities)
		{
			activities.remove(activity);
		}
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}
}
