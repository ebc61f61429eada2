/*
 * Stand-in for the in-app billing library (com.github.fenvedex.pay.me), which no registry serves:
 * a product's price in the store's price list. The stand-in has no price list (Billing answers no
 * details), so nothing here makes one.
 */
package com.github.fenvedex.pay.me;

public class SkuDetails
{
	private final String price;

	private final long priceMicros;

	private final String currency;

	SkuDetails(String price, long priceMicros, String currency)
	{
		this.price = price;
		this.priceMicros = priceMicros;
		this.currency = currency;
	}

	/**
	 * The price as the store shows it, with its currency sign.
	 */
	public String getPrice()
	{
		return price;
	}

	public long getPriceMicros()
	{
		return priceMicros;
	}

	public String getCurrency()
	{
		return currency;
	}
}
