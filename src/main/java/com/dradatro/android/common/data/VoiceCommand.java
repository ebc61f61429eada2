package com.dradatro.android.common.data;

import android.os.SystemClock;

import java.io.File;

/**
 * A clip for the voice coach to play: a file in a folder (a folder whose name holds "audio" is
 * read from the app's assets, any other from the storage), or the user's power song. A clip that
 * has waited in the queue longer than MAX_AGE_MILLIS tells of a moment that has passed and is
 * dropped unplayed.
 */
public class VoiceCommand
{
	private static final long MAX_AGE_MILLIS = 30000;

	/**
	 * Time past the clip's duration after which the audio focus is given back.
	 */
	private static final long SAFETY_TIMEOUT_MILLIS = 1000;

	private final String folder;

	private final String fileName;

	private final String version;

	private final boolean powerSong;

	private final long createdAt = SystemClock.elapsedRealtime();

	private boolean interrupting;

	/**
	 * @param version the version of the language pack that brought the clip, "" for a clip that
	 *            every pack holds
	 */
	public VoiceCommand(String folder, String fileName, String version, boolean powerSong)
	{
		this.folder = folder;
		this.fileName = fileName;
		this.version = version;
		this.powerSong = powerSong;
	}

	public String getFolder()
	{
		return folder;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getVersion()
	{
		return version;
	}

	public boolean isPowerSong()
	{
		return powerSong;
	}

	public boolean isExpired()
	{
		return SystemClock.elapsedRealtime() - createdAt > MAX_AGE_MILLIS;
	}

	public long getSafetyTimeout()
	{
		return SAFETY_TIMEOUT_MILLIS;
	}

	/**
	 * Set when the command replaced the queue and cut off the clip that was playing.
	 */
	public void setInterrupting(boolean interrupting)
	{
		this.interrupting = interrupting;
	}

	/**
	 * A phrase repeats its clips ("2", "point", "2"); a new power song replaces a queued one.
	 */
	public boolean allowsDuplicates()
	{
		return !powerSong;
	}

	public boolean isSameAs(VoiceCommand other)
	{
		return folder.equals(other.folder) && fileName.equals(other.fileName);
	}

	/**
	 * Called once the clip has played to its end; a command with more to do then overrides it.
	 */
	public void onPlaybackCompleted()
	{
	}

	@Override
	public String toString()
	{
		return folder + File.separator + fileName;
	}
}
