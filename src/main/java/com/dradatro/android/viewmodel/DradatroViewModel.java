/*
 * Root of the app's view models, reached through getInstance, which casts the shared ViewModel
 * instance. The settings, current-session and remote-control models exist from construction. The
 * GoPro and manual-session models stay null until their create method runs, and each call replaces
 * the earlier one. The additional-info model is whatever was last set, and is null before that.
 */
package com.dradatro.android.viewmodel;

import android.app.Activity;

import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * The road-bike app's view model; ViewModel.getInstance() returns the same object.
 */
public class DradatroViewModel extends ViewModel
{
	private final DradatroSettingsViewModel settingsViewModel = new DradatroSettingsViewModel();

	private final CurrentSessionViewModel currentSessionViewModel = new CurrentSessionViewModel();

	/**
	 * Its constructor registers for sensor-status and session-completed events, so it listens from
	 * the moment this model is built.
	 */
	private final RemoteControlViewModel remoteControlViewModel = new RemoteControlViewModel();

	private GoProViewModel goProViewModel;

	private ManualSessionViewModel manualSessionViewModel;

	private AdditionalInfoViewModel additionalInfoViewModel;

	/**
	 * Throws ClassCastException if the shared instance is another ViewModel subclass.
	 */
	public static DradatroViewModel getInstance()
	{
		return (DradatroViewModel) ViewModel.getInstance();
	}

	@Override
	public DradatroSettingsViewModel getSettingsViewModel()
	{
		return settingsViewModel;
	}

	public CurrentSessionViewModel getCurrentSessionViewModel()
	{
		return currentSessionViewModel;
	}

	public RemoteControlViewModel getRemoteControlViewModel()
	{
		return remoteControlViewModel;
	}

	public void createGoProViewModel(Activity activity)
	{
		goProViewModel = new GoProViewModel(activity);
	}

	public GoProViewModel getGoProViewModel()
	{
		return goProViewModel;
	}

	public void createManualSessionViewModel()
	{
		manualSessionViewModel = new ManualSessionViewModel();
	}

	public ManualSessionViewModel getManualSessionViewModel()
	{
		return manualSessionViewModel;
	}

	public void setAdditionalInfoViewModel(AdditionalInfoViewModel additionalInfoViewModel)
	{
		this.additionalInfoViewModel = additionalInfoViewModel;
	}

	public AdditionalInfoViewModel getAdditionalInfoViewModel()
	{
		return additionalInfoViewModel;
	}
}
