/*
 * Builds the shared FacebookAppInterface on the first request, giving it the app id from the
 * resources and a callback object. The synchronized getter keeps concurrent first calls from
 * making two, and later calls ignore their context.
 */
package com.dradatro.android.common.sharing.provider;

import android.content.Context;

import com.dradatro.android.common.R;
import com.dradatro.android.common.compuware.CompuwareUtils;
import com.dradatro.android.common.facebook.FacebookApp;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.interfaces.FacebookAppInterface;
import com.dradatro.android.interfaces.FacebookAppReverseAccessInterface;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The app's one Facebook helper, set up with the app's Facebook id.
 */
public final class Facebook
{
	private static FacebookAppInterface instance;

	private Facebook()
	{
	}

	public static synchronized FacebookAppInterface getInstance(Context context)
	{
		if (instance == null)
		{
			FacebookApp facebookApp = new FacebookApp();
			facebookApp.setAppId(context.getString(R.string.facebook_app_id));
			facebookApp.setFacebookAppReverseAccessInterface(new ReverseAccess());
			instance = facebookApp;
		}
		return instance;
	}

	private static class ReverseAccess implements FacebookAppReverseAccessInterface
	{
		private final Gson gson = new Gson();

		/**
		 * The app has no automatic sharing to turn on; the request is only logged.
		 */
		@Override
		public void enableAutoSharing()
		{
			Log.debug("Facebook", "enableAutoSharing");
		}

		/**
		 * StatusCallBackMapper calls this when an open session lacks a permission that was asked
		 * for; the exception is reported under the tag Facebook.RequestPermission.
		 */
		@Override
		public void reportFacebookAppRequestPermissionExceiption(Exception exception)
		{
			CompuwareUtils.reportError("Facebook.RequestPermission", exception);
		}

		/**
		 * JSON that Gson cannot parse gives null instead of an exception.
		 */
		@Override
		public <T> T fromJson(String json, Class<T> type)
		{
			try
			{
				return gson.fromJson(json, type);
			}
			catch (JsonParseException e)
			{
				return null;
			}
		}
	}
}
