package com.dradatro.android.common;

/**
 * How the app starts: the screen that logs the user in.
 */
public class AppStartConfiguration
{
	private final String loginActivityClassName;

	public AppStartConfiguration(String loginActivityClassName)
	{
		this.loginActivityClassName = loginActivityClassName;
	}

	public String getLoginActivityClassName()
	{
		return loginActivityClassName;
	}
}
