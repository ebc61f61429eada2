/*
 * Keeps one shared instance whose public methods each turn their arguments into a short message
 * and hand it to record, which writes it to the debug log under one tag. The Context arguments are
 * accepted but not used, and nothing is sent anywhere else.
 */
package com.dradatro.android.common.util.tracking;

import android.content.Context;

import com.dradatro.android.common.util.debug.Log;

/**
 * Stand-in for the analytics service: it only logs what it is told.
 */
public class CommonTrackingHelper
{
	private static final CommonTrackingHelper instance = new CommonTrackingHelper();

	public static CommonTrackingHelper getInstance()
	{
		return instance;
	}

	/**
	 * The only output path; every public method ends here.
	 */
	private void record(String what)
	{
		Log.debug("tracking", what);
	}

	public void trackScreenView(Context context, String screenName)
	{
		record("screen " + screenName);
	}

	/**
	 * Logs the same text as trackScreenView, so the log cannot tell the two calls apart.
	 */
	public void reportScreenView(Context context, String screenName)
	{
		record("screen " + screenName);
	}

	public void reportMissingVoiceFile(String voiceFile)
	{
		record("missing voice file " + voiceFile);
	}

	/**
	 * Written as completed over invited, e.g. 3 of 10 gives "app invites 3/10".
	 */
	public void trackAppInvites(int completed, int invited)
	{
		record("app invites " + completed + "/" + invited);
	}

	public void trackLoginStarted()
	{
		record("login started");
	}

	public void trackMyFitnessPalConnectStarted()
	{
		record("MyFitnessPal connect started");
	}

	public void trackMyFitnessPalConnected()
	{
		record("MyFitnessPal connected");
	}

	public void trackMyFitnessPalDisconnect()
	{
		record("MyFitnessPal disconnect");
	}

	public void trackPartnerSettingsScreen()
	{
		record("partner settings");
	}

	/**
	 * loginType is boxed, so a null prints as "null".
	 */
	public void trackRegistration(Context context, Integer loginType)
	{
		record("registration " + loginType);
	}

	/**
	 * Each flag is printed by name, e.g. "registration step 2 profile completed true skipped
	 * false".
	 */
	public void trackRegistrationStep(Context context, int step, boolean completed, String screenName, boolean skipped)
	{
		record("registration step " + step + " " + screenName + " completed " + completed + " skipped " + skipped);
	}

	public void trackTermsAndConditions(boolean accepted)
	{
		record("terms accepted " + accepted);
	}

	public void trackWhatsNewReadPercentage(int percentage)
	{
		record("what's new read " + percentage + "%");
	}
}
