package com.dradatro.android.activities;

import com.dradatro.android.roadbike.lite.R;

/**
 * The voice coach's settings: whether it speaks, its voice, and how often by distance and by time.
 */
public class SettingsVoiceFeedbackActivity extends SettingsActivity
{
	@Override
	public int getPreferencesResId()
	{
		return R.xml.settings_voice_feedback;
	}

	@Override
	public void setupPreferences()
	{
		setupVoiceFeedbackLanguages("vf_selected_language");
		setupSeekBarPreference("vf_distance_interval", unitShortLabel, getString(R.string.off), true);
		setupSeekBarPreference("vf_time_interval", getString(R.string.minutes_short), getString(R.string.off), false);
	}
}
