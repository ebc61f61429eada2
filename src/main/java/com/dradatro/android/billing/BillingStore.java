package com.dradatro.android.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The in-app purchases and prices known on this device, and whether the app server verified each
 * purchase, in the preferences file "billing" keyed by SKU. A SKU without purchase data is not
 * purchased, nor one whose purchase the app server refused.
 */
public class BillingStore
{
	private final SharedPreferences	preferences;

	/**
	 * The preferences hold the state, so each call wraps them anew for the given context.
	 */
	public static BillingStore getInstance(Context context)
	{
		return new BillingStore(context);
	}

	private BillingStore(Context context)
	{
		preferences = context.getSharedPreferences("billing", Context.MODE_PRIVATE);
	}

	/**
	 * The store's purchase JSON, or null when the SKU is not purchased.
	 */
	public String getPurchaseData(String sku)
	{
		return preferences.getString("purchaseData_" + sku, null);
	}

	void setPurchaseData(String sku, String purchaseData)
	{
		preferences.edit().putString("purchaseData_" + sku, purchaseData).commit();
	}

	/**
	 * The price as the store shows it, with its currency sign, or null when the store gave none.
	 */
	public String getPrice(String sku)
	{
		return preferences.getString("price_" + sku, null);
	}

	public String getPriceLabel(String sku)
	{
		return getPrice(sku);
	}

	public long getPriceMicros(String sku)
	{
		return preferences.getLong("priceMicros_" + sku, 0);
	}

	public String getCurrency(String sku)
	{
		return preferences.getString("currency_" + sku, null);
	}

	void setPrice(String sku, String price, long priceMicros, String currency)
	{
		preferences.edit().putString("price_" + sku, price).putLong("priceMicros_" + sku, priceMicros).putString("currency_" + sku, currency).commit();
	}

	public boolean isVerified(String sku)
	{
		return preferences.getBoolean("verified_" + sku, false);
	}

	/**
	 * Whether the app server checked the SKU's purchase and did not verify it.
	 */
	public boolean isRefused(String sku)
	{
		return preferences.contains("verifiedAt_" + sku) && !isVerified(sku);
	}

	public void setVerified(String sku, boolean verified, long time)
	{
		preferences.edit().putBoolean("verified_" + sku, verified).putLong("verifiedAt_" + sku, time).commit();
	}
}
