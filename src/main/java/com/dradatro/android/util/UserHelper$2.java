package com.dradatro.android.util;

import android.app.Activity;
import android.app.ProgressDialog;

import at.dradatro.server.comm.resources.data.sportsession.SyncListResponse;

/**
 * Takes the session list of the first history sync and asks the user, on the UI thread, whether
 * to download the sessions.
 */
class UserHelper$2
	extends UserHelper.AbstractSyncListener
{
	UserHelper$2(Activity activity, ProgressDialog progressDialog)
	{
		super(activity, progressDialog);
	}

	@Override
	public void onSuccess(int status, Object result)
	{
		SyncListResponse response = (SyncListResponse) result;
		int count = response.getRunSessions() == null ? 0 : response.getRunSessions().size();
		activity.runOnUiThread(new UserHelper$2$1(this, count, response));
	}

	/**
	 * A sync aborted after an error ends without a further dialog.
	 */
	@Override
	public void onCancelled()
	{
		finishSync();
	}
}
