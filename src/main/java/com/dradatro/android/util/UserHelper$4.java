package com.dradatro.android.util;

import at.dradatro.server.comm.resources.data.routes.SyncListResponse;

import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.callbacks.NetworkListener;

/**
 * The routes list sync at start: the server's time of the list is kept for the next sync, and
 * the outcome goes on to the finish listener.
 */
class UserHelper$4
	implements NetworkListener
{
	final NetworkListener finishListener;

	UserHelper$4(NetworkListener finishListener)
	{
		this.finishListener = finishListener;
	}

	@Override
	public void onSuccess(int status, Object result)
	{
		Long updatedAt = ((SyncListResponse) result).getUpdatedAt();
		if (updatedAt != null)
		{
			DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().routesListUpdatedAt.set(updatedAt);
		}
		finishListener.onSuccess(status, result);
	}

	@Override
	public void onError(int code, Exception exception, String body)
	{
		finishListener.onError(code, exception, body);
	}
}
