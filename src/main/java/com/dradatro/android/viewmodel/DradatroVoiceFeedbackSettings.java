package com.dradatro.android.viewmodel;

import android.content.Context;

import com.dradatro.android.common.util.binding.SettingObservable;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.common.viewmodel.VoiceFeedbackSettings;
import com.dradatro.android.contentProvider.voiceFeedback.VoiceFeebackContentProviderManager;

import java.util.Collection;
import java.util.List;

import gueei.binding.IObservable;
import gueei.binding.Observer;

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

	private Context context;

	/**
	 * Reads the voices from the voiceFeedback table; from then on selectedLanguageInfo is the voice
	 * of selectedLanguageId.
	 */
	public void loadLanguages(Context context)
	{
		this.context = context.getApplicationContext();
		selectedLanguageId.subscribe(new Observer()
		{
			@Override
			public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators)
			{
				selectedLanguageInfo.set(getLanguageInfo(selectedLanguageId.get()));
			}
		});
		selectedLanguageInfo.set(getLanguageInfo(selectedLanguageId.get()));
	}

	public List<VoiceFeedbackLanguageInfo> getLanguageInfos()
	{
		return VoiceFeebackContentProviderManager.getInstance(context).getLanguageInfos();
	}

	/**
	 * The voice with the id as the table holds it now, or null.
	 */
	public VoiceFeedbackLanguageInfo getLanguageInfo(Integer id)
	{
		for (VoiceFeedbackLanguageInfo languageInfo : getLanguageInfos())
		{
			if (languageInfo.getId() == id.intValue())
			{
				return languageInfo;
			}
		}
		return null;
	}
}
