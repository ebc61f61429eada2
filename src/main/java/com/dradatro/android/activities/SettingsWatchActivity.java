package com.dradatro.android.activities;

import com.dradatro.android.roadbike.lite.R;

/**
 * The watch settings: whether the app talks to a Pebble or a Samsung watch.
 */
public class SettingsWatchActivity extends SettingsActivity
{
	@Override
	public int getPreferencesResId()
	{
		return R.xml.settings_watch;
	}

	/**
	 * The switches need nothing more than the listener that stores every setting.
	 */
	@Override
	public void setupPreferences()
	{
	}
}
