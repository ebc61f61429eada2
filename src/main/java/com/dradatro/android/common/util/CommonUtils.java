package com.dradatro.android.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dradatro.android.common.util.debug.Log;

import java.io.File;

/**
 * Helpers shared by the app's parts.
 */
public final class CommonUtils
{
	private CommonUtils()
	{
	}

	/**
	 * True on large and extra-large screens.
	 */
	public static boolean isTablet(Context context)
	{
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Opens the link in the app that handles it (browser, market); without one it only logs.
	 */
	public static void openAppLink(Activity activity, String url)
	{
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (ActivityNotFoundException e)
		{
			Log.e("CommonUtils", "no app opens " + url, e);
		}
	}

	/**
	 * True when there are arguments and none of them is null.
	 */
	public static boolean areArgumentsValid(Object[] args)
	{
		if (args == null || args.length == 0)
		{
			return false;
		}
		for (Object arg : args)
		{
			if (arg == null)
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isValid(Object[] args)
	{
		return areArgumentsValid(args);
	}

	public static boolean isNotEmpty(Object[] args)
	{
		return areArgumentsValid(args);
	}

	/**
	 * The folder a language pack is unzipped into: the language code under the voices folder.
	 */
	public static String getLanguageFolder(String languageCode)
	{
		return FileUtil.getStoragePath() + File.separator + "voices" + File.separator + languageCode;
	}

	public static boolean contains(String[] words, String word)
	{
		if (words != null)
		{
			for (String candidate : words)
			{
				if (candidate.equals(word))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isNetworkAvailable(ConnectivityManager connectivityManager)
	{
		if (connectivityManager == null)
		{
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
