package com.dradatro.android.contentProvider.voiceFeedback;

import android.content.ContentValues;
import android.content.Context;

import com.dradatro.android.common.contentProvider.BaseContentProviderManager;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;

/**
 * Lazily created singleton that writes the voices of the voice coach through the content
 * resolver, on the calling thread.
 */
public class VoiceFeebackContentProviderManager extends BaseContentProviderManager
{
	private static VoiceFeebackContentProviderManager	instance;
	private static Object								instanceLock	= new Object();
	final Context										context;

	public static VoiceFeebackContentProviderManager getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (instanceLock)
			{
				if (instance == null)
				{
					// Only the first caller's context is kept.
					instance = new VoiceFeebackContentProviderManager(context);
				}
			}
		}
		return instance;
	}

	private VoiceFeebackContentProviderManager(Context context)
	{
		this.context = context;
	}

	/**
	 * Stores whether the voice's pack is on the device, and its version.
	 */
	public void saveLanguage(VoiceFeedbackLanguageInfo languageInfo)
	{
		ContentValues values = new ContentValues();
		values.put("isAvailable", languageInfo.isAvailable.get());
		values.put("version", languageInfo.version.get());
		context.getContentResolver().update(VoiceFeedbackFacade.CONTENT_URI_VOICE_FEEDBACK, values, "_ID=?", new String[] { String.valueOf(languageInfo.getId()) });
	}
}
