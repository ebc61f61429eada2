package com.dradatro.android.common.compuware;

import com.dradatro.android.common.util.debug.Log;

/**
 * Stand-in for the app-performance monitoring service: it only logs what it is told.
 */
public final class CompuwareUtils
{
	private CompuwareUtils()
	{
	}

	public static void enterAction(String action)
	{
		Log.debug("apm", "enter " + action);
	}

	public static void leaveAction(String action)
	{
		Log.debug("apm", "leave " + action);
	}

	public static void reportAction(String action)
	{
		Log.debug("apm", "action " + action);
	}

	public static void reportError(String action, Exception exception)
	{
		Log.error("apm", "error " + action, exception);
	}
}
