/*
 * Stand-in for the Facebook SDK (com.facebook): its app-event analytics. Nothing is sent; the call
 * is only logged.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger
{
	public static void activateApp(Context context, String applicationId)
	{
		Log.d("Facebook", "activateApp " + applicationId);
	}
}
