package com.dradatro.android.common.viewmodel;

import android.content.Context;

import com.dradatro.android.common.data.VoiceCommand;

import java.util.Locale;

import gueei.binding.Observable;

/**
 * A voice of the voice coach, as a row of the voiceFeedback table holds it: its language, its own
 * code (the language with the voice's number, e.g. "de2", which names its pack), gender (2 is
 * male), whether its pack is on the device, and the version of that pack.
 */
public class VoiceFeedbackLanguageInfo
{
	/**
	 * The version of the packs this app plays, the one its built-in voice has; a pack of another
	 * version has an update.
	 */
	public static final String CURRENT_VERSION = "_v3";

	public final Observable<Boolean> isAvailable;

	public final Observable<String> version;

	private final int id;

	private final String language;

	private final String languageCode;

	private final int gender;

	public VoiceFeedbackLanguageInfo(int id, String language, String languageCode, int gender, boolean isAvailable, String version)
	{
		this.id = id;
		this.language = language;
		this.languageCode = languageCode;
		this.gender = gender;
		this.isAvailable = new Observable<Boolean>(Boolean.class, isAvailable);
		this.version = new Observable<String>(String.class, version);
	}

	public int getId()
	{
		return id;
	}

	/**
	 * The language the voice speaks, e.g. "de".
	 */
	public String getLanguage()
	{
		return language;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

	public int getGender()
	{
		return gender;
	}

	/**
	 * The language's name in the user's language, e.g. "German" for "de".
	 */
	public String getLanguageLongFormat(Context context)
	{
		return new Locale(language).getDisplayLanguage(context.getResources().getConfiguration().locale);
	}

	public boolean isUpdateAvailable()
	{
		return isAvailable.get().booleanValue() && !CURRENT_VERSION.equals(version.get());
	}

	public boolean isLanguageAvailableAndActual()
	{
		return isAvailable.get().booleanValue() && CURRENT_VERSION.equals(version.get());
	}

	/**
	 * Whether the pack on the device holds the clip: one that every pack holds ("") or one of the
	 * pack's own version.
	 */
	public boolean isCommandVersionAvailable(VoiceCommand command)
	{
		return command.getVersion().length() == 0 || command.getVersion().equals(version.get());
	}

	public String toString(Context context)
	{
		return id + " " + getLanguageLongFormat(context) + " (" + gender + ") version " + version.get() + (isAvailable.get().booleanValue() ? "" : ", not on the device");
	}
}
