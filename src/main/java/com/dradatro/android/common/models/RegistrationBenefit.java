package com.dradatro.android.common.models;

import java.io.Serializable;

/**
 * A page of the registration benefits: its title, and the image the screen shows behind it.
 */
public class RegistrationBenefit implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final int titleResId;

	public final int imageResId;

	public RegistrationBenefit(int titleResId, int imageResId)
	{
		this.titleResId = titleResId;
		this.imageResId = imageResId;
	}
}
