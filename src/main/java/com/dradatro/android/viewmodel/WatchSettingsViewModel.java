/*
 * Holds two boolean watch settings, each a SettingObservable under its own key with false as its
 * default, so both start off.
 */
package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.binding.SettingObservable;

/**
 * Which watches may show the session.
 */
public class WatchSettingsViewModel
{
	public final SettingObservable<Boolean> pebbleSettings = new SettingObservable<Boolean>(Boolean.class, "PebbleEnabled", false);

	public final SettingObservable<Boolean> samsungSettings = new SettingObservable<Boolean>(Boolean.class, "SamsungEnabled", false);
}
