/*
 * Stand-in for the Sony SmartExtension utils' RegistrationInformation, which no registry serves:
 * what an extension tells the watch's host app about itself (the API levels it needs, how it is
 * listed) and which watch displays it can draw on.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

public abstract class RegistrationInformation
{
	public abstract int getRequiredControlApiVersion();

	public abstract int getRequiredSensorApiVersion();

	public abstract int getRequiredNotificationApiVersion();

	public abstract int getRequiredWidgetApiVersion();

	/**
	 * The extension's entry in the host app's list: name, key, icons, package.
	 */
	public abstract ContentValues getExtensionRegistrationConfiguration();

	public abstract boolean isDisplaySizeSupported(int width, int height);
}
