/*
 * Hosts StoryRunningOverviewFragment as the screen's whole content, adding it only on a fresh
 * start.
 */
package com.dradatro.android.activities;

import android.os.Bundle;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.fragments.StoryRunningOverviewFragment;

/**
 * The story runs' overview: StoryRunningOverviewFragment.
 */
public class StoryRunningOverviewActivity extends DradatroBaseFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A recreated activity gets the fragment back from the saved state, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StoryRunningOverviewFragment()).commit();
		}
	}
}
