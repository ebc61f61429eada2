/*
 * Callers set the reverse-access object, the app id and the sharing id, then log in through
 * authorize or requestExtendedPermission, which report to a FacebookLoginListener. The activity's
 * onResume and onActivityResult are passed in so the helper can follow the login. Requests for
 * friends, the user and app requests report through the nested listener types.
 */
package com.dradatro.android.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * The app's Facebook helper: login, permissions, the token, graph requests and app requests.
 */
public interface FacebookAppInterface
{
	interface AppRequestListener
	{
		void onSuccess();

		void onError(Exception exception);
	}

	interface MyFriendsResponseListener
	{
		void onSuccess(FacebookFriends facebookFriends);

		/**
		 * Failures arrive as an int code, while app requests report an Exception instead.
		 */
		void onError(int errorCode);
	}

	interface MeResponseListener
	{
		void onSuccess(FacebookMeResponse meResponse);

		void onError(int errorCode);
	}

	void setFacebookAppReverseAccessInterface(FacebookAppReverseAccessInterface reverseAccessInterface);

	void setSharingNotGrantedId(int sharingNotGrantedId);

	void setAppId(String appId);

	void logout();

	void authorize(Activity activity, FacebookLoginListener facebookLoginListener);

	void requestExtendedPermission(Activity activity, String permission, FacebookLoginListener facebookLoginListener);

	void onResume(Activity activity);

	boolean hasPermission(String permission);

	/**
	 * This is the list form of hasPermission, for checking several permissions in one call.
	 */
	boolean hasPermissions(List<String> permissions);

	boolean hasValidSession(Activity activity);

	String getToken();

	/**
	 * Milliseconds since the epoch, -1 without a session.
	 */
	long getTokenExpiration();

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

	void sendAppRequest(Activity activity, Bundle params, AppRequestListener appRequestListener);

	void requestMyFriends(Activity activity, Bundle params, MyFriendsResponseListener myFriendsResponseListener);

	void requestMe(MeResponseListener listener);

	/**
	 * Blocks until Facebook answers; not for the UI thread.
	 */
	String getUserId();

	void publishAppInstall(Activity activity);
}
