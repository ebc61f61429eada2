package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.binding.SettingObservable;

import gueei.binding.Observable;

/**
 * Settings of the voice coach.
 */
public class VoiceFeedbackSettings
{
	public final SettingObservable<Boolean> enabled = new SettingObservable<Boolean>(Boolean.class, "VoiceFeedbackEnabled", true);

	/**
	 * Percent of the stream's maximum volume.
	 */
	public final SettingObservable<Integer> volume = new SettingObservable<Integer>(Integer.class, "VoiceFeedbackVolume", 100);

	public final SettingObservable<Boolean> shortFeedback = new SettingObservable<Boolean>(Boolean.class, "VoiceFeedbackShort", false);

	/**
	 * The voice that speaks; null until one is chosen.
	 */
	public final Observable<VoiceFeedbackLanguageInfo> selectedLanguageInfo = new Observable<VoiceFeedbackLanguageInfo>(VoiceFeedbackLanguageInfo.class);
}
