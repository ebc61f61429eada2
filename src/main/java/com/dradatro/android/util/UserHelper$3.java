package com.dradatro.android.util;

import android.content.Context;

import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;

/**
 * The login at start: the session token the server gave is stored, then the routes list is synced
 * from the time of the last sync. The finish listener gets the routes list's outcome, or the
 * login's error.
 */
class UserHelper$3
	implements NetworkListener
{
	final long routesListUpdatedAt;
	final NetworkListener finishListener;

	/**
	 * Takes what the login was sent with; of that, only the routes list's time is needed here.
	 */
	UserHelper$3(Context context, String email, String password, String facebookToken, long facebookTokenExpirationTime, int loginType, long routesListUpdatedAt,
		Context listenerContext, NetworkListener finishListener)
	{
		this.routesListUpdatedAt = routesListUpdatedAt;
		this.finishListener = finishListener;
	}

	@Override
	public void onSuccess(int status, Object result)
	{
		ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.set(Webservice.getSessionToken());
		Webservice.getRoutesList(WebserviceDataWrapper.createRoutesListHelper(routesListUpdatedAt), new UserHelper$4(finishListener));
	}

	@Override
	public void onError(int code, Exception exception, String body)
	{
		finishListener.onError(code, exception, body);
	}
}
