/*
 * Two replay settings kept as strings, the camera view and the playback speed, each starting at
 * "1".
 */
package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.binding.SettingObservable;

/**
 * Settings of the 3D replay of a session.
 */
public class EarthViewSettings
{
	public final SettingObservable<String> cameraViewSetting = new SettingObservable<String>(String.class, "earthViewCameraView", "1");

	public final SettingObservable<String> playBackSpeedSetting = new SettingObservable<String>(String.class, "earthViewPlaybackSpeed", "1");
}
