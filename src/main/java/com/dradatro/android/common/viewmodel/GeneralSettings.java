package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.binding.SettingObservable;

/**
 * Settings of the app that belong to no user.
 */
public class GeneralSettings
{
	public final SettingObservable<Boolean> autoPause = new SettingObservable<Boolean>(Boolean.class, "AutoPause", false);

	/**
	 * Millimetres, as the settings screen edits it.
	 */
	public final SettingObservable<String> wheelCircumference = new SettingObservable<String>(String.class, "WheelCircumference", "2020");

	/**
	 * Where the database is kept: 1 on the device, 2 on the external storage (the content provider
	 * reads the settings screen's copy in the default preferences).
	 */
	public final SettingObservable<Integer> dataLocation = new SettingObservable<Integer>(Integer.class, "DataLocation", 1);

	public final SettingObservable<String> powerSongDisplayName = new SettingObservable<String>(String.class, "PowerSongDisplayName", "");

	public final SettingObservable<Boolean> allowRbmcStatistics = new SettingObservable<Boolean>(Boolean.class, "AllowStatistics", true);

	public final SettingObservable<Boolean> playServicesAvailable = new SettingObservable<Boolean>(Boolean.class, "PlayServicesAvailable", false);

	public final SettingObservable<Boolean> routeSearchUseMap = new SettingObservable<Boolean>(Boolean.class, "RouteSearchUseMap", false);

	public final SettingObservable<Boolean> storyrunningIntroductionShown = new SettingObservable<Boolean>(Boolean.class, "StoryrunningIntroductionShown", false);

	/**
	 * The app server's session token; null while there is none.
	 */
	public final SettingObservable<String> webserviceAccessToken = new SettingObservable<String>(String.class, "WebserviceAccessToken", null);

	public final SettingObservable<Integer> appInvitesUsers = new SettingObservable<Integer>(Integer.class, "AppInvitesUsers", 0);

	public final SettingObservable<Integer> appInvitesCompleted = new SettingObservable<Integer>(Integer.class, "AppInvitesCompleted", 0);
}
