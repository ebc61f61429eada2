package com.dradatro.android.interfaces;

/**
 * What the Facebook helper asks of the app.
 */
public interface FacebookAppReverseAccessInterface
{
	void enableAutoSharing();

	void reportFacebookAppRequestPermissionExceiption(Exception exception);

	/**
	 * The JSON text as the given type, null when it can't be read as one.
	 */
	<T> T fromJson(String json, Class<T> type);
}
