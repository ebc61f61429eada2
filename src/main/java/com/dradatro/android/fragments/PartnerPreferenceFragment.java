package com.dradatro.android.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.dradatro.android.roadbike.lite.R;

/**
 * The partner services the user can link (MyFitnessPal), shown by the settings screen.
 */
public class PartnerPreferenceFragment extends PreferenceFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_partners);
	}
}
