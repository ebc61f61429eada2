package com.dradatro.android.util;

import android.content.Context;

/**
 * Story run products: a story run's in-app key is the package name, a dot and its story run key.
 */
public final class StoryRunningHelper
{
	private StoryRunningHelper()
	{
	}

	/**
	 * The in-app keys that are no single story run: the bundle of all story runs.
	 */
	public static String[] getInAppKeys(Context context)
	{
		return new String[] { context.getPackageName() + ".story_run_bundle_1" };
	}

	/**
	 * The story run key of an in-app key; a key not made from the package name stays as it is.
	 */
	public static String getStoryRunKey(String inAppKey, Context context)
	{
		String prefix = context.getPackageName() + ".";
		return inAppKey.startsWith(prefix) ? inAppKey.substring(prefix.length()) : inAppKey;
	}
}
