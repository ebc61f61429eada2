/*
 * Groups the app's setting objects into one tree. Each group is created once with this object and
 * handed out by its getter, so all callers share the same instances.
 */
package com.dradatro.android.viewmodel;

import com.dradatro.android.common.viewmodel.SettingsViewModel;

/**
 * All settings of the road-bike app.
 */
public class DradatroSettingsViewModel extends SettingsViewModel
{
	private final DradatroVoiceFeedbackSettings voiceFeedbackSettings = new DradatroVoiceFeedbackSettings();

	private final DradatroAppSettings appSettings = new DradatroAppSettings();

	private final EarthViewSettings earthViewSettings = new EarthViewSettings();

	private final WatchSettingsViewModel watchSettingsViewModel = new WatchSettingsViewModel();

	/**
	 * The two connectivity groups differ only in the prefix passed in, "HeartRate" or
	 * "SpeedCadence", which gives them separate setting names.
	 */
	private final ConnectivitySettings heartRateConnectivitySettings = new ConnectivitySettings("HeartRate");

	private final ConnectivitySettings speedCadenceConnectivitySettings = new ConnectivitySettings("SpeedCadence");

	private final LiveTrackingSettings liveTrackingSettings = new LiveTrackingSettings();

	/**
	 * Returns the app's own subclass type, so callers reach its extra voice settings without a
	 * cast.
	 */
	@Override
	public DradatroVoiceFeedbackSettings getVoiceFeedbackSettings()
	{
		return voiceFeedbackSettings;
	}

	public DradatroAppSettings getAppSettings()
	{
		return appSettings;
	}

	public EarthViewSettings getEarthViewSettings()
	{
		return earthViewSettings;
	}

	public WatchSettingsViewModel getWatchSettingsViewModel()
	{
		return watchSettingsViewModel;
	}

	public ConnectivitySettings getHeartRateConnectivitySettings()
	{
		return heartRateConnectivitySettings;
	}

	public ConnectivitySettings getSpeedCadenceConnectivitySettings()
	{
		return speedCadenceConnectivitySettings;
	}

	public LiveTrackingSettings getLiveTrackingSettings()
	{
		return liveTrackingSettings;
	}
}
