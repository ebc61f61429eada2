/*
 * Stand-in for the in-app billing library (com.github.fenvedex.pay.me), which no registry serves:
 * the client of the app store's billing service. It answers unpaid: billing is supported, nothing
 * is owned, there is no price list, and a purchase comes back user-cancelled. Only a test's own call
 * (grant) lets the next purchase of a SKU go through, with the purchase data the test gives.
 */
package com.github.fenvedex.pay.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class Billing
{
	public interface PurchaseListener
	{
		void onPurchaseFinished(IabResult result, String sku, String purchaseData);
	}

	private static final Map<String, String> grants = new HashMap<String, String>();

	/**
	 * The store's service would check its answers with the licence key; nothing here is signed.
	 */
	public Billing(Context context, String licenceKey)
	{
	}

	/**
	 * Lets the next purchase of the SKU succeed with the purchase data (the store's purchase JSON).
	 */
	public static synchronized void grant(String sku, String purchaseData)
	{
		grants.put(sku, purchaseData);
	}

	public boolean isBillingSupported()
	{
		return true;
	}

	/**
	 * The purchase data of an owned SKU: nothing is owned.
	 */
	public String getPurchaseData(String sku)
	{
		return null;
	}

	/**
	 * The SKU's price in the store's price list: there is none.
	 */
	public SkuDetails getSkuDetails(String sku)
	{
		return null;
	}

	/**
	 * Answers at once: user-cancelled, unless a test granted the SKU.
	 */
	public void purchase(Activity activity, String sku, PurchaseListener listener)
	{
		String purchaseData;
		synchronized (Billing.class)
		{
			purchaseData = grants.remove(sku);
		}
		if (purchaseData == null)
		{
			listener.onPurchaseFinished(new IabResult(Response.USER_CANCELED), sku, null);
		}
		else
		{
			listener.onPurchaseFinished(new IabResult(Response.OK), sku, purchaseData);
		}
	}

	/**
	 * No store screen is started here, so no activity result is the billing's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
