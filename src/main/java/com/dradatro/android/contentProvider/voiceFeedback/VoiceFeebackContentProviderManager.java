package com.dradatro.android.contentProvider.voiceFeedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradatro.android.common.contentProvider.BaseContentProviderManager;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton that reads and writes the voices of the voice coach through the content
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

	/**
	 * Every voice of the table, in the order of their ids.
	 */
	public List<VoiceFeedbackLanguageInfo> getLanguageInfos()
	{
		List<VoiceFeedbackLanguageInfo> languageInfos = new ArrayList<VoiceFeedbackLanguageInfo>();
		Cursor cursor = context.getContentResolver().query(VoiceFeedbackFacade.CONTENT_URI_VOICE_FEEDBACK,
				new String[] { "_ID", "language", "systemLanguageName", "gender", "isAvailable", "version" }, null, null, "_ID");
		while (cursor.moveToNext())
		{
			languageInfos.add(new VoiceFeedbackLanguageInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4) != 0, cursor.getString(5)));
		}
		cursor.close();
		return languageInfos;
	}
}
