package com.dradatro.android.common.util;

import android.app.Activity;
import android.content.Intent;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.WhatsNewActivity;

/**
 * The what's-new tour that follows a login or the terms: the pages the flavour configures.
 */
public final class WhatsNewUtil
{
	private WhatsNewUtil()
	{
	}

	public static boolean shouldShowWhatsNew(Activity activity)
	{
		return !ApplicationStatus.getInstance().getProjectConfiguration().getWhatsNewConfiguration().getPages().isEmpty();
	}

	/**
	 * Shows the tour; leaving it opens the given screen.
	 */
	public static void showWhatsNew(Activity activity, Class<?> nextActivityClass)
	{
		Intent intent = new Intent(activity, WhatsNewActivity.class);
		intent.putExtra("class", nextActivityClass.getName());
		activity.startActivity(intent);
	}
}
