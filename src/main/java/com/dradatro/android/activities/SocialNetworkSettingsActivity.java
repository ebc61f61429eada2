package com.dradatro.android.activities;

import com.dradatro.android.roadbike.lite.R;

/**
 * The social network accounts' screen; this app keeps no account setting of its own to edit
 * here, so it holds no entry.
 */
public class SocialNetworkSettingsActivity extends SettingsActivity
{
	@Override
	public int getPreferencesResId()
	{
		return R.xml.settings_social_network;
	}

	@Override
	public void setupPreferences()
	{
	}
}
