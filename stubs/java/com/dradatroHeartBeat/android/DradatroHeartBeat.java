/*
 * Stand-in for the headset-jack heart rate decoder library (com.dradatroHeartBeat), which no
 * registry serves. The real one decodes a chest strap's signal from a dongle in the headset jack;
 * there is no dongle here, so no beat is ever decoded. connect answers whether a wired headset is
 * on; the settings it is given are kept.
 */
package com.dradatroHeartBeat.android;

import android.content.Context;
import android.media.AudioManager;

public class DradatroHeartBeat
{
	public static final int STATUS_CONNECTED = 0;

	public static final int STATUS_DISCONNECTED = 1;

	private static boolean debugEnabled;

	private static int sampleRate;

	private final Context context;

	private final DradatroHeartBeatListener listener;

	private final short noiseThreshold;

	private String storageDirectory;

	private int level;

	private byte deviceId;

	private int status = STATUS_DISCONNECTED;

	public DradatroHeartBeat(Context context, DradatroHeartBeatListener listener, short noiseThreshold)
	{
		this.context = context;
		this.listener = listener;
		this.noiseThreshold = noiseThreshold;
	}

	public static void setDebugEnabled(boolean enabled)
	{
		debugEnabled = enabled;
	}

	public static void setSampleRate(int rate)
	{
		sampleRate = rate;
	}

	public void setStorageDirectory(String directory)
	{
		storageDirectory = directory;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	/**
	 * Listens for the strap with the id (-1: any); true if a wired headset, the dongle, is on.
	 */
	public boolean connect(byte deviceId)
	{
		this.deviceId = deviceId;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		status = audioManager.isWiredHeadsetOn() ? STATUS_CONNECTED : STATUS_DISCONNECTED;
		return status == STATUS_CONNECTED;
	}

	public void disconnect()
	{
		status = STATUS_DISCONNECTED;
	}

	public int getStatus()
	{
		return status;
	}
}
