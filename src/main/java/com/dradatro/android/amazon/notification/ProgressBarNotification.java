/*
 * Runs a foreground-service notification that shows item progress as "label progress / max" with a
 * 0–100 bar, and then switches to success or error text. start must be called first: it sets the
 * icon, fetches the NotificationManager and puts the service in the foreground. setProgress and
 * setMax only post once that manager exists, while refresh, updateProgress, finish and showError
 * do nothing until active. finish and showError leave the foreground, post a final notification
 * and clear active, so later bar updates are ignored. ProgressBarNotificationTexts holds every
 * string and can travel through a Parcel.
 */
package com.dradatro.android.amazon.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.dradatro.android.interfaces.NotEnoughDiskSpaceException;

public class ProgressBarNotification
{
	private final Service service;
	private final int notificationId;
	private final Context context; 
	/**
	 * Volatile because progress and max may be set from a thread other than the one posting
	 * notifications.
	 */
	private volatile int progress = 0;
	/**
	 * Starts at 1 so the bar computation has a non-zero divisor before setMax is called.
	 */
	private volatile  int max = 1;
	private final Notification.Builder builder;
	private boolean active = false;
	private ProgressBarNotificationTexts texts;
	private NotificationManager notificationManager;

	public ProgressBarNotification(Service service, int appName,
		Class<? extends Activity> intentClass, ProgressBarNotificationTexts texts)
	{
		this.service = service;
		context = service.getApplicationContext();
		// A fixed id means every instance posts into the same notification slot, so a second
		// instance replaces the first one's notification.
		notificationId = 1033;
		builder = new Notification.Builder(context);

		// Without an activity class the notification has no content intent, so tapping it opens
		// nothing.
		if (intentClass != null) 
		{
    		Intent intent = new Intent(context, intentClass);
    		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		builder.setContentIntent(
    			PendingIntent.getActivity(context, 0, intent, 0));
		}
		this.texts = texts;
		// A missing text set falls back to all empty strings rather than null.
		if (this.texts == null)
			this.texts = new ProgressBarNotificationTexts();
	}

	private void setTexts(String title, String text)
	{
		builder.setContentTitle(title);
		builder.setContentText(text);
	}

	public final void start(int resourceId)
	{
		active = true;
		notificationManager = 
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder.setSmallIcon(resourceId);
		// startForeground posts the first notification from the builder's current state, so the
		// icon must be set before it.
		service.startForeground(notificationId, builder.build());
	}

	public final void refresh()
	{
		if (active)
		{
			updateMessage();
			// Redraws the text and moves the bar to the start of the current item (percent 0).
			updateProgress(0);
		}
	}
	
	private void updateMessage()
	{
    	// When progress is greater than max, the text is left unchanged.
    	if (active && max >= progress)
    	{
    		StringBuilder buf = new StringBuilder(texts.progressLabel);
    		buf.append(" ").append(progress).append(" / ").append(max);
    		setTexts(texts.title, buf.toString());
    	}
	}

	public final void setProgress(int progress)
	{
		this.progress = progress;
		// Before start only the field changes. After finish or showError the manager stays set, so
		// this call still re-posts the last notification without changing its text.
		if (notificationManager != null)
		{
			updateMessage();
			notificationManager.notify(notificationId, builder.build());
		}
	}
	
	public final void setMax(int max)
	{
		this.max = max;
		if (notificationManager != null)
		{
			updateMessage();
			notificationManager.notify(notificationId, builder.build());
		}
	}

	/** Percent is the progress from 0 to 100 of the current element */
	public final void updateProgress(int percent)
	{
		if (active)
		{
			// compute totalBarProgress
			int barProgress =
				(int)((progress - 1 + percent / 100.0f) / max * 100.0f);

			builder.setProgress(100, barProgress, false);
			notificationManager.notify(notificationId, builder.build());
		}
	}

	public final void finish()
	{
		if (active)
		{
			setTexts(texts.successTitle, texts.successText);
			// Removes the progress bar
			builder.setProgress(0, 0, false);
			// The foreground notification is removed first and then posted again as a normal one
			// with the final text, so the final message stays visible.
			service.stopForeground(true);
			notificationManager.notify(notificationId, builder.build());
			active = false;
		}
	}
	
	public final void showError(Exception e)
	{
		if (active)
		{
			// Only NotEnoughDiskSpaceException gets the disk-space text; every other exception
			// shows the generic error text.
			String errorText = e instanceof NotEnoughDiskSpaceException ? 
				texts.diskSpaceErrorText : texts.errorText;
			setTexts(texts.errorTitle, errorText);
			// Removes the progress bar
			builder.setProgress(0, 0, false);
			service.stopForeground(true);
			notificationManager.notify(notificationId, builder.build());
			active = false;
		}
	}
	
	/**
	 * Strings shown by the notification; each defaults to an empty string and is set through its
	 * setter.
	 */
	public static class ProgressBarNotificationTexts implements Parcelable
	{
		private String startTitle = "";
		private String startText = "";
		private String successTitle = "";
		private String successText = "";
		private String errorTitle = "";
		private String errorText = "";
		private String diskSpaceErrorText = "";
		private String title = "";
		private String progressLabel = "";
		
		public ProgressBarNotificationTexts()
		{}
		
		/**
		 * Reads must follow writeToParcel's order exactly, including text before title within each
		 * pair; a mismatch would swap the strings.
		 */
		public ProgressBarNotificationTexts(Parcel in)
		{
			this.startText = in.readString();
			this.startTitle = in.readString();
			this.successText = in.readString();
			this.successTitle = in.readString();
			this.errorText = in.readString();
			this.errorTitle = in.readString();
			this.progressLabel = in.readString();
			this.title = in.readString();
			this.diskSpaceErrorText = in.readString();
		}
		
		public final void setStartTitle(String title)
		{
			this.startTitle = title;
		}
		
		public final void setStartText(String text)
		{
			this.startText = text;
		}
		
		public final void setSuccessTitle(String title)
		{
			this.successTitle = title;
		}
		
		public final void setSuccessText(String text)
		{
			this.successText = text;
		}
		
		public final void setErrorTitle(String title)
		{
			this.errorTitle = title;
		}
		
		public final void setErrorText(String text)
		{
			this.errorText = text;
		}
		
		public final void setDiskSpaceErrorText(String text)
		{
			this.diskSpaceErrorText = text;
		}
		
		public final void setTitle(String title)
		{
			this.title = title;
		}
		
		public final void setProgressLabel(String progressLabel)
		{
			this.progressLabel = progressLabel;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			writeNullableString(out, startText);
			writeNullableString(out, startTitle);
			writeNullableString(out, successText);
			writeNullableString(out, successTitle);
			writeNullableString(out, errorText);
			writeNullableString(out, errorTitle);
			writeNullableString(out, progressLabel);
			writeNullableString(out, title);
			writeNullableString(out, diskSpaceErrorText);
		}
		
		public static final Parcelable.Creator<ProgressBarNotificationTexts> CREATOR =
			new Parcelable.Creator<ProgressBarNotificationTexts>()
		{
			public ProgressBarNotificationTexts createFromParcel(Parcel in) {
				return new ProgressBarNotificationTexts(in);
			}

			public ProgressBarNotificationTexts[] newArray(int size) {
				return new ProgressBarNotificationTexts[size];
			}
		};
		
		/**
		 * Writes null as an empty string, so a parcel round trip never brings back null.
		 */
		private static void writeNullableString(Parcel out, String s)
		{
			out.writeString(s == null ? "" : s);
		}
	}
}
