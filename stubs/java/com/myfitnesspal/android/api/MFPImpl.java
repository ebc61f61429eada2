/*
 * Stand-in for the MyFitnessPal SDK (com.myfitnesspal.android.api), a sign-in service that no
 * registry serves: the activity the app's MyFitnessPal settings screen is. setClientId names the
 * app before onCreate; authorize(scope, onSuccess, onFailure) asks the user to let the app reach
 * the scope. There is no login screen here: the answer comes
 * once the main thread is free, a new access token ({"access_token", "scope"}); it is refused
 * without a client id, or when a test's own call (setRefused(true)) says so.
 */
package com.myfitnesspal.android.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class MFPImpl extends Activity
{
	private static boolean refused;

	private String clientId;

	public static void setRefused(boolean refused)
	{
		MFPImpl.refused = refused;
	}

	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}

	public void authorize(final String scope, final OnSuccessListener onSuccess, final OnFailureListener onFailure)
	{
		final boolean granted = !refused && clientId != null;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!granted)
				{
					onFailure.onFailure();
					return;
				}
				try
				{
					onSuccess.onSuccess(new JSONObject().put("access_token", "mfp-" + UUID.randomUUID()).put("scope", scope));
				}
				catch (JSONException e)
				{
					onFailure.onFailure();
				}
			}
		});
	}
}
