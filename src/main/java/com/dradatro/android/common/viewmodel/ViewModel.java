package com.dradatro.android.common.viewmodel;

import android.app.Activity;

/**
 * The application's view model: one object for the whole app, set by the flavour's view model when
 * it is created.
 */
public abstract class ViewModel
{
	private static ViewModel instance;

	private FacebookFriendsViewModel facebookFriendsViewModel;

	protected ViewModel()
	{
		instance = this;
	}

	public static ViewModel getInstance()
	{
		return instance;
	}

	public abstract SettingsViewModel getSettingsViewModel();

	public void createFacebookFriendsViewModel(Activity activity)
	{
		facebookFriendsViewModel = new FacebookFriendsViewModel(activity);
	}

	public FacebookFriendsViewModel getFacebookFriendsViewModel()
	{
		return facebookFriendsViewModel;
	}
}
