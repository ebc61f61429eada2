/*
 * Lists the apps that can receive a plain-text SEND intent and ranks them by how often they were
 * used plus a fixed per-package boost. getShareApps reads each package's usage count from the
 * default shared preferences, wraps it in a ShareApp and sorts the list with the highest score
 * first. recordUsage writes a larger count back under the same key, so later lists rank that app
 * higher.
 */
package com.dradatro.android.common.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareApp implements Comparable
{
	/**
	 * Each value is added to the stored usage to form the sort score, so 1024 puts a package ahead
	 * and -1024 puts it behind: whatsapp with usage 20 scores 29.
	 */
	private static final HashMap<String, Integer> boostByPackage = new HashMap<String, Integer>()
	{
		{
			put("com.google.android.apps.plus", 1024);
			put("com.whatsapp", 9);
			put("com.google.android.gm", 8);
			put("com.google.android.talk", 7);
			put("com.facebook.orca", 6);
			put("com.skype.raider", 5);
			put("com.snapchat.android", 4);
			put("com.facebook.katana", -1024);
			put("com.twitter.android", -1024);
		}
	};

	private Drawable icon;
	private String packageName;
	private Integer score;
	private Integer usageCount;

	private ShareApp(int usage, Drawable icon, String packageName)
	{
		this.icon = icon;
		this.packageName = packageName;
		this.usageCount = usage;

		if (boostByPackage.containsKey(packageName))
		{
			score = this.usageCount + boostByPackage.get(packageName);
		}
		else
		{
			score = this.usageCount;
		}
	}

	public final String getPackageName()
	{
		return packageName;
	}

	public final Drawable getIcon()
	{
		return icon;
	}

	public final void recordUsage(Context context)
	{
		// Stores the count read when this object was built plus 10, under the key getShareApps
		// reads.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ShareAppUsage." + packageName, usageCount + 10).commit();
	}

	public static List<ShareApp> getShareApps(Context context)
	{
		Intent intent = new Intent("android.intent.action.SEND", null);
		PackageManager packageManager = context.getPackageManager();
		intent.setType("text/plain");
		List<ResolveInfo> resolvedIntentList = packageManager.queryIntentActivities(intent, 0);
		List<ShareApp> list = new ArrayList<>();
		for (ResolveInfo resolvedIntentInfo : resolvedIntentList)
		{
			int usage = PreferenceManager.getDefaultSharedPreferences(context).getInt("ShareAppUsage." + resolvedIntentInfo.activityInfo.packageName, 0);
			Drawable icon = resolvedIntentInfo.loadIcon(packageManager);
			String packageName = resolvedIntentInfo.activityInfo.packageName;
			list.add(new ShareApp(usage, icon, packageName));
		}
		Collections.sort(list);
		return list;
	}

	@Override
	public int compareTo(Object o)
	{
		// Comparing the other score against this one sorts in descending order: scores 29 and 10
		// put 29 first.
		return ((ShareApp)o).score.compareTo(score);
	}
}
