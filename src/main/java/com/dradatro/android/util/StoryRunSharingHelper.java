package com.dradatro.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.dradatro.android.common.util.SharingProgressListener;
import com.dradatro.android.roadbike.lite.R;

/**
 * Shares a story run through the apps on the device: Facebook's, Twitter's or Google+'s app, or
 * the one the user picks. Whether the post is made stays with that app, so the listener hears the
 * share start and end, or fail when the app is missing.
 */
public class StoryRunSharingHelper
{
	public static final int OTHER = 1;
	public static final int GOOGLE_PLUS = 2;
	public static final int TWITTER = 4;
	public static final int FACEBOOK = 8;

	private final Activity activity;
	private SharingProgressListener listener;

	public StoryRunSharingHelper(Activity activity)
	{
		this.activity = activity;
	}

	public void setSharingProgressListener(SharingProgressListener listener)
	{
		this.listener = listener;
	}

	public void shareFacebook(String storyRunKey, boolean afterRun)
	{
		share(FACEBOOK, "com.facebook.katana", getText(storyRunKey, afterRun));
	}

	public void shareTwitter(String storyRunKey, boolean afterRun)
	{
		share(TWITTER, "com.twitter.android", getText(storyRunKey, afterRun));
	}

	public void shareGooglePlus(String storyRunKey, boolean afterRun)
	{
		share(GOOGLE_PLUS, "com.google.android.apps.plus", getText(storyRunKey, afterRun));
	}

	/**
	 * Shares the text through the app the user picks.
	 */
	public void shareOther(String storyRunKey, boolean afterRun, String text)
	{
		share(OTHER, null, text);
	}

	/**
	 * After the run its "<key>_shareTitle", before it the run's "<key>_title".
	 */
	private String getText(String storyRunKey, boolean afterRun)
	{
		return activity.getString(activity.getResources().getIdentifier(storyRunKey + (afterRun ? "_shareTitle" : "_title"), "string", activity.getPackageName()));
	}

	private void share(int provider, String packageName, String text)
	{
		listener.onShareStarted(provider);
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		try
		{
			activity.startActivity(packageName == null ? Intent.createChooser(intent, null) : intent.setPackage(packageName));
			listener.onShareFinished(provider, null);
		}
		catch (ActivityNotFoundException e)
		{
			listener.showShareResult(provider, false, activity.getString(R.string.sharing_app_missing));
		}
	}
}
