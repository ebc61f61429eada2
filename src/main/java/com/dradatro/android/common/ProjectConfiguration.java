package com.dradatro.android.common;

import android.app.Activity;
import android.content.Context;

import com.dradatro.android.common.util.debug.Log;

/**
 * What sets one flavour of the app apart from another.
 */
public abstract class ProjectConfiguration
{
	/**
	 * Analytics of screens and sign-in events; a stand-in that only logs what it is told.
	 */
	public static class BaseActivityInterceptor
	{
		private static final BaseActivityInterceptor instance = new BaseActivityInterceptor();

		public static BaseActivityInterceptor getInstance()
		{
			return instance;
		}

		public void tagScreen(String screenName)
		{
			Log.debug("tracking", "tagScreen " + screenName);
		}
	}

	/**
	 * How the app starts: the screen that logs the user in.
	 */
	public static class AppStartConfiguration
	{
		private final String loginActivityClassName;

		public AppStartConfiguration(String loginActivityClassName)
		{
			this.loginActivityClassName = loginActivityClassName;
		}

		public String getLoginActivityClassName()
		{
			return loginActivityClassName;
		}
	}

	public abstract String getLogTag();

	/**
	 * The key the store's billing checks its answers with: no key ships with the app.
	 */
	public String getLicenseKey()
	{
		return null;
	}

	public abstract String getAppName(Context context);

	public abstract String getTrackingAppName();

	public abstract AppStartConfiguration getAppStartConfiguration();

	public abstract boolean isPro();

	public abstract boolean isDeveloperVersion();

	public abstract boolean isOnlineQueryLimited();

	/**
	 * Runs at each logout, after the account state is cleared; this flavour keeps nothing more to
	 * clear.
	 */
	public void onLogout(Activity activity)
	{
	}
}
