package com.dradatro.android.activities;

import com.dradatro.android.roadbike.lite.R;

/**
 * The power song's screen, opened only in a flavour with a power song; this app keeps no power
 * song setting to edit here, so it holds no entry.
 */
public class SettingsPowerSongActivity extends SettingsActivity
{
	@Override
	public int getPreferencesResId()
	{
		return R.xml.settings_power_song;
	}

	@Override
	public void setupPreferences()
	{
	}
}
