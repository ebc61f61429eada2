/*
 * One shared observable of what the voice coach is playing, starting at STOP; every caller of
 * getInstance gets this same object, so a state set anywhere is the state read everywhere.
 */
package com.dradatro.android.common.viewmodel;

import gueei.binding.Observable;

/**
 * What the voice coach is playing, for screens that react to it.
 */
public class VoiceFeedbackObservable extends Observable<VoiceFeedbackObservable.PlaybackState>
{
	public enum PlaybackState
	{
		PLAY, POWERSONG, STOP
	}

	private static final VoiceFeedbackObservable instance = new VoiceFeedbackObservable();

	/**
	 * Private, so the static instance stays the only one.
	 */
	private VoiceFeedbackObservable()
	{
		super(PlaybackState.class, PlaybackState.STOP);
	}

	public static VoiceFeedbackObservable getInstance()
	{
		return instance;
	}

	public PlaybackState getPlaybackState()
	{
		return get();
	}

	public void setPlaybackState(PlaybackState playbackState)
	{
		set(playbackState);
	}
}
