package com.dradatro.android.common.models;

import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * A welcome page before the login: its title and text, or a page of its own.
 */
public class WelcomeItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final int titleResId;

	public final int textResId;

	/**
	 * The page's own fragment, made through its no-arg constructor; null for the title and text.
	 */
	public Class<? extends Fragment> fragmentClass;

	public WelcomeItem(int titleResId, int textResId)
	{
		this.titleResId = titleResId;
		this.textResId = textResId;
	}
}
