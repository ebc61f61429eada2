package com.dradatro.android.common.util;

import android.content.Context;
import android.net.Uri;

/**
 * Links to web pages and to the app's market entries, with campaign tracking parameters.
 */
public final class AppLinkUtil
{
	private AppLinkUtil()
	{
	}

	/**
	 * The url with utm_campaign and utm_medium added to its query.
	 */
	public static String addTrackingParameters(String url, String campaign, String medium)
	{
		return Uri.parse(url).buildUpon().appendQueryParameter("utm_campaign", campaign).appendQueryParameter("utm_medium", medium).build().toString();
	}

	/**
	 * The market entry of the sibling app named by target (the last part of this app's package
	 * replaced, e.g. "pro"), with the campaign in its referrer.
	 */
	public static String buildAppLink(Context context, String campaign, String content, String source, String target)
	{
		String packageName = context.getPackageName();
		String targetPackage = packageName.substring(0, packageName.lastIndexOf('.') + 1) + target;
		String referrer = "utm_source=" + Uri.encode(source) + "&utm_campaign=" + Uri.encode(campaign) + "&utm_content=" + Uri.encode(content);
		return new Uri.Builder().scheme("market").authority("details").appendQueryParameter("id", targetPackage).appendQueryParameter("referrer", referrer).build().toString();
	}
}
