/*
 * Runs once at application creation: it registers this flavour's configuration with
 * ApplicationStatus, then initializes SettingObservable, then has the voice feedback settings load
 * their languages.
 */
package com.dradatro.android;

import android.app.Application;

import com.dradatro.android.common.AppStartHandler;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.binding.SettingObservable;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Starts the application with the configuration and the view model of this flavour.
 */
public class DradatroAppStartHandler implements AppStartHandler
{
	@Override
	public void onCreate(Application application)
	{
		ApplicationStatus.init(application, new DradatroConfiguration());
		SettingObservable.init(application);
		// A new DradatroViewModel is built here rather than taken from getInstance(), and only its
		// voice feedback settings are used.
		new DradatroViewModel().getSettingsViewModel().getVoiceFeedbackSettings().loadLanguages(application);
	}
}
