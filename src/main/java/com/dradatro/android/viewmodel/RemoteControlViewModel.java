package com.dradatro.android.viewmodel;

/**
 * The state of the app that the watch remote controls show.
 */
public class RemoteControlViewModel
{
	public enum ScreenState
	{
		SPLASH_SCREEN, MAIN_SESSION_RUNNING, HISTORY, SAVE_SESSION, PHONE_ATTENTION
	}

	private ScreenState appState;

	public void setAppState(ScreenState appState)
	{
		this.appState = appState;
	}
}
