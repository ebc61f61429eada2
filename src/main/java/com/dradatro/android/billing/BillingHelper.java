package com.dradatro.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dradatro.android.common.util.debug.Log;
import com.github.fenvedex.pay.me.Billing;
import com.github.fenvedex.pay.me.IabResult;
import com.github.fenvedex.pay.me.SkuDetails;

/**
 * The app's side of the store's in-app billing for the given SKUs. Purchases and prices go into
 * the BillingStore; each purchase that is new there is announced by the local broadcast
 * "billing-update" (extras "sku", and "updatePurchase": true when it was just bought, false when
 * the store already owned it).
 */
public class BillingHelper
{
	private static final String	TAG	= "BillingHelper";

	private final String[]		skus;
	private final String		licenceKey;
	private final boolean		querySkuDetails;
	private final boolean		debugLogging;
	private Context				context;
	private Billing				billing;

	public BillingHelper(String[] skus, String licenceKey, boolean querySkuDetails, boolean debugLogging)
	{
		this.skus = skus;
		this.licenceKey = licenceKey;
		this.querySkuDetails = querySkuDetails;
		this.debugLogging = debugLogging;
	}

	/**
	 * Connects to the store's billing and takes up what it owns and, if asked for, its prices.
	 */
	public void init(Activity activity)
	{
		context = activity.getApplicationContext();
		billing = new Billing(context, licenceKey);
		BillingStore store = BillingStore.getInstance(context);
		for (String sku : skus)
		{
			String purchaseData = billing.getPurchaseData(sku);
			if (purchaseData != null && store.getPurchaseData(sku) == null)
			{
				savePurchase(sku, purchaseData, false);
			}
			SkuDetails details = querySkuDetails ? billing.getSkuDetails(sku) : null;
			if (details != null)
			{
				store.setPrice(sku, details.getPrice(), details.getPriceMicros(), details.getCurrency());
			}
		}
	}

	public boolean isBillingSupported()
	{
		return billing != null && billing.isBillingSupported();
	}

	public void purchase(Activity activity, String sku)
	{
		billing.purchase(activity, sku, new Billing.PurchaseListener()
		{
			@Override
			public void onPurchaseFinished(IabResult result, String sku, String purchaseData)
			{
				if (debugLogging)
				{
					Log.d(TAG, "purchase " + sku + ": " + result);
				}
				if (result.isSuccess())
				{
					savePurchase(sku, purchaseData, true);
				}
			}
		});
	}

	/**
	 * Hands the result of the store's purchase screen to the billing; true when it was the billing's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return billing != null && billing.handleActivityResult(requestCode, resultCode, data);
	}

	public void dispose()
	{
		billing = null;
	}

	private void savePurchase(String sku, String purchaseData, boolean updatePurchase)
	{
		BillingStore.getInstance(context).setPurchaseData(sku, purchaseData);
		Intent update = new Intent("billing-update");
		update.putExtra("sku", sku);
		update.putExtra("updatePurchase", updatePurchase);
		LocalBroadcastManager.getInstance(context).sendBroadcast(update);
	}
}
