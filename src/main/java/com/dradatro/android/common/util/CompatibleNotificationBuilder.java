package com.dradatro.android.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * A notification builder for every Android version: from Android 8 on, its notifications go to
 * the app's one channel, which it creates when missing.
 */
public class CompatibleNotificationBuilder extends Notification.Builder
{
	static final String CHANNEL_ID = "dradatro";

	public CompatibleNotificationBuilder(Context context)
	{
		super(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager.getNotificationChannel(CHANNEL_ID) == null)
			{
				CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
			}
			setChannelId(CHANNEL_ID);
		}
	}
}
