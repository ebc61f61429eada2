/*
 * Holds one User and one GeneralSettings, created with the object; the getters return those same
 * instances each time, and subclasses supply the voice feedback settings.
 */
package com.dradatro.android.common.viewmodel;

/**
 * The settings shared by every flavour.
 */
public abstract class SettingsViewModel
{
	private final User userSettings = new User();

	private final GeneralSettings generalSettings = new GeneralSettings();

	public User getUserSettings()
	{
		return userSettings;
	}

	public GeneralSettings getGeneralSettings()
	{
		return generalSettings;
	}

	public abstract VoiceFeedbackSettings getVoiceFeedbackSettings();
}
