package com.dradatro.android.interfaces;

/**
 * The outcome of a Facebook login or permission request.
 */
public interface FacebookLoginListener
{
	void onLoginSucceeded();

	/**
	 * @param facebookAppInstalled whether the Facebook app is on the device
	 */
	void onLoginFailed(boolean facebookAppInstalled, Exception exception);
}
