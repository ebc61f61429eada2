package com.dradatro.android.common.ui.activities.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens.
 */
public class DradatroBaseFragmentActivity extends FragmentActivity
{
	/**
	 * A purchase was stored; a screen that shows purchases refreshes here.
	 */
	public void onPurchaseUpdated()
	{
	}

	/**
	 * The app server checked a purchase; a screen that shows purchases refreshes here.
	 */
	public void onPurchaseVerified()
	{
	}
}
