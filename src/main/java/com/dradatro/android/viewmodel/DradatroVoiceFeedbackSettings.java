package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.binding.SettingObservable;
import com.dradatro.android.common.viewmodel.VoiceFeedbackSettings;

/**
 * The voice coach's settings of the road-bike app: how often it speaks, and in which language.
 */
public class DradatroVoiceFeedbackSettings extends VoiceFeedbackSettings
{
	/**
	 * Kilometres (miles) between two announcements, 500 for half of one; 0 is off.
	 */
	public final SettingObservable<Integer> distanceInterval = new SettingObservable<Integer>(Integer.class, "vf_distance_interval", 1);

	/**
	 * Minutes between two announcements; 0 is off.
	 */
	public final SettingObservable<Integer> timeInterval = new SettingObservable<Integer>(Integer.class, "vf_time_interval", 0);

	public final SettingObservable<Integer> selectedLanguageId = new SettingObservable<Integer>(Integer.class, "vf_selected_language", 1);
}
