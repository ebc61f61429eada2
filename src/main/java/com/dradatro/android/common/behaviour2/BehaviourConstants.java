package com.dradatro.android.common.behaviour2;

import android.content.Context;

/**
 * The constants of the behaviour counters. BehaviourFacade initializes them with the application
 * context; no constant is read in this build, so there is nothing to set up.
 */
public final class BehaviourConstants
{
	private BehaviourConstants()
	{
	}

	public static void init(Context context)
	{
	}
}
