package com.dradatro.android.util;

/**
 * A story run's screen that the purchase of its product concerns.
 */
public interface StoryRunningPurchaseListener
{
	/**
	 * The purchase went through and the app server is checking it.
	 */
	void showVerifyingProgress();

	/**
	 * The purchase check is done, or the purchases or downloads changed: purchaseChosen is true
	 * when the screen's product was bought and verified.
	 */
	void onPurchaseChecked(boolean purchaseChosen);

	String getPurchaseKey();

	Boolean isFragmentVisible();
}
