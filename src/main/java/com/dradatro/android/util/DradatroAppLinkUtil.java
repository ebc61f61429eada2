package com.dradatro.android.util;

import android.content.Context;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.AppLinkUtil;

/**
 * The app's market links.
 */
public final class DradatroAppLinkUtil
{
	private DradatroAppLinkUtil()
	{
	}

	/**
	 * The market entry of the pro app, the origin (the screen or feature the user came from) as
	 * the campaign's content.
	 */
	public static String getMarketUrl(Context context, String origin)
	{
		return AppLinkUtil.buildAppLink(context, "gopro", origin, ApplicationStatus.getInstance().getProjectConfiguration().getTrackingAppName(), "pro");
	}
}
