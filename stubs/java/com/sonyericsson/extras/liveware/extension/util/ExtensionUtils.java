/*
 * Stand-in for the Sony SmartExtension utils' ExtensionUtils, which no registry serves: the URI
 * under which the watch's host app finds a resource of the extension.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;

public class ExtensionUtils
{
	private ExtensionUtils()
	{
	}

	public static String getUriString(Context context, int resourceId)
	{
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId;
	}
}
