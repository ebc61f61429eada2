package com.dradatro.android.activities.base;

import android.os.Bundle;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;

/**
 * Base of the road-bike screens.
 */
public class DradatroFragmentActivity extends DradatroBaseFragmentActivity
{
	/**
	 * Shows the layout as the screen's content; savedInstanceState is the one onCreate got.
	 */
	protected void setContentLayout(int layoutResId, Bundle savedInstanceState)
	{
		setContentView(layoutResId);
	}
}
