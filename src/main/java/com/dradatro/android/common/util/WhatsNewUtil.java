package com.dradatro.android.common.util;

import android.app.Activity;
import android.content.Intent;

/**
 * The what's-new tour that follows a login or the terms. This app configures no what's-new pages,
 * so none is due.
 */
public final class WhatsNewUtil
{
	private WhatsNewUtil()
	{
	}

	public static boolean shouldShowWhatsNew(Activity activity)
	{
		return false;
	}

	/**
	 * Shows the tour, then the given screen; with no pages to show, the screen opens at once.
	 */
	public static void showWhatsNew(Activity activity, Class<?> nextActivityClass)
	{
		activity.startActivity(new Intent(activity, nextActivityClass));
	}
}
