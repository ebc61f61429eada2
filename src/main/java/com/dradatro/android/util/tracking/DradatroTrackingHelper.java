/*
 * Each public method turns its event into a short text and passes it to record, which writes it to
 * the debug log under the tag "tracking". All callers share the one instance that getInstance
 * returns. The Context parameters are never read.
 */
package com.dradatro.android.util.tracking;

import android.app.Activity;
import android.content.Context;

import com.dradatro.android.common.util.debug.Log;

/**
 * Stand-in for the app's analytics service: it only logs what it is told.
 */
public class DradatroTrackingHelper
{
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final DradatroTrackingHelper instance = new DradatroTrackingHelper();

	public static DradatroTrackingHelper getInstance()
	{
		return instance;
	}

	private void record(String what)
	{
		Log.debug("tracking", what);
	}

	public void activityStarted(Activity activity)
	{
		// Only the activity's simple class name is logged, so two activities with the same name in
		// different packages cannot be told apart.
		record("started " + activity.getClass().getSimpleName());
	}

	public void activityStopped(Activity activity)
	{
		record("stopped " + activity.getClass().getSimpleName());
	}

	public void reportHeartRateSourceChanged()
	{
		record("heart rate source changed");
	}

	public void reportLogout()
	{
		record("logout");
	}

	public void reportSessionHistorySync()
	{
		record("session history sync");
	}

	public void trackEvent(Context context, String action, String label)
	{
		record("event " + action + " " + label);
	}

	public void trackEventWithValue(Context context, String action, String label, Long value)
	{
		// The value is a boxed Long, so a null value is written as the text "null".
		record("event " + action + " " + label + " " + value);
	}

	public void trackMaxSpeedExceeded(float exceededBy)
	{
		record("max speed exceeded by " + exceededBy);
	}

	public void trackRateUs()
	{
		record("rate us");
	}

	public void trackVoiceFeedbackSettingsOpened(boolean sessionRunning)
	{
		record("voice feedback settings, session running " + sessionRunning);
	}

	public void trackWeatherQuery()
	{
		record("weather query");
	}
}
