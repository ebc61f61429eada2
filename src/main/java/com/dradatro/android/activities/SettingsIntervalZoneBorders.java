package com.dradatro.android.activities;

import com.dradatro.android.roadbike.lite.R;

/**
 * The interval zone borders' screen, opened from the settings and the interval list; this app
 * keeps no zone border setting, so it holds no entry.
 */
public class SettingsIntervalZoneBorders extends SettingsActivity
{
	@Override
	public int getPreferencesResId()
	{
		return R.xml.settings_interval_zone_borders;
	}

	@Override
	public void setupPreferences()
	{
	}
}
