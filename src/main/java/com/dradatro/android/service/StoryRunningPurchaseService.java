/*
 * Sends in-app purchases that are not yet verified to the server and reports each outcome through
 * a local "billing-verified" broadcast. onHandleIntent reads the story runs from the content
 * provider. It first checks the helper's first in-app key, then each row's SKU, calling
 * purchaseStoryRun for every checked SKU that BillingStore holds purchase data for but has not
 * marked verified. purchaseStoryRun base64-encodes that data and posts it with currency, price and
 * the current GMT time. Its NetworkListener stores the verification result in BillingStore and
 * broadcasts it. If no request was sent, a single broadcast with status false goes out instead.
 */
package com.dradatro.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunResponse;

import com.dradatro.android.billing.BillingStore;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.net.DradatroWebserviceDataWrapper;
import com.dradatro.android.util.StoryRunningHelper;
import com.dradatro.android.util.StringUtil;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class StoryRunningPurchaseService extends IntentService {

	/**
	 * Used both as the worker thread name and as the log tag.
	 */
	protected static final String TAG = StoryRunningPurchaseService.class.getName();

	public StoryRunningPurchaseService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// No selection, so every story run row is read; a null or empty cursor skips all work and
		// sends no broadcast.
		Cursor cursor = this.getContentResolver().query(
				StoryRunningFacade.CONTENT_URI_STORY_RUNS,
				StoryRunningFacade.StoryRun.columns, null, null, null);

		if ((cursor != null) && cursor.moveToFirst()) {
			int purchased = 0;
			BillingStore billingStore = BillingStore.getInstance(this);

			// first, check the helper's in-app items
			Calendar calendar = Calendar.getInstance();
			// One calendar is reused for every request and reset to the current time just before
			// each one.
			calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			final String[] freeInAppItems = StoryRunningHelper.getInAppKeys(this);
			// Only index 0 of the returned keys is checked.
			for (int i = 0; i <= 0; i++) {
				final String inAppKey = freeInAppItems[i];
				
				String purchaseDataJsonStr = billingStore.getPurchaseData(inAppKey);
				String currency = billingStore.getCurrency(inAppKey);
				long priceMicros = billingStore.getPriceMicros(inAppKey);
				String price = billingStore.getPrice(inAppKey);
				// If the price string gives nothing positive, micros are used instead; for
				// example, 4990000 micros gives 4.99.
				float priceFloat = parsePrice(price, priceMicros / 1000000f);
				
				String storyRunKey = StoryRunningHelper.getStoryRunKey(inAppKey, this);
				// Already verified SKUs are skipped, and a null purchase data means nothing was
				// bought under that key.
				if (billingStore.isVerified(inAppKey) == false) {
					if (purchaseDataJsonStr != null) {
						calendar.setTimeInMillis(System.currentTimeMillis());
						purchaseStoryRun(storyRunKey, inAppKey, purchaseDataJsonStr, currency, priceFloat, calendar, 
								true);
						purchased++;
					}
				}
			}
			
			// then check the story runs
			do {
				final String storyRunKey = cursor.getString(cursor
						.getColumnIndex("story_run_key"));
				final String sku = cursor.getString(cursor
						.getColumnIndex("in_app_purchase_key"));

				String purchaseData = billingStore.getPurchaseData(sku);
				String currency = billingStore.getCurrency(sku);
				long priceMicros = billingStore.getPriceMicros(sku);
				String price = billingStore.getPrice(sku);
				float priceFloat = parsePrice(price, priceMicros / 1000000f);
				if (billingStore.isVerified(sku) == false) {
					if (purchaseData != null) {
						calendar.setTimeInMillis(System.currentTimeMillis());
						purchaseStoryRun(storyRunKey, sku, purchaseData, currency, priceFloat, calendar, 
								purchased == 0);
						purchased++;
					}
				}
			} while (cursor.moveToNext());

			// nothing got purchased at all
			if (purchased == 0) {
				Intent billingBroadcast = new Intent();
				billingBroadcast.setAction("billing-verified");
				billingBroadcast.putExtra("status", false);
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						billingBroadcast);
			}

			cursor.close();
		}

	}

	private void purchaseStoryRun(String storyRunKey, final String sku, String purchaseData,
			String currency, float priceFloat, Calendar cal, boolean lifetime) {
		Log.info(TAG, "purchaseStoryRun, storyRunKey " + storyRunKey + ", sku: " + sku);

		// If encoding fails, an empty string is sent as the purchase data.
		String purchaseDataBase64 = "";
		try {
			purchaseDataBase64 = StringUtil.encode(purchaseData.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.error(TAG, "purchaseStoryRun, Failed to encode purchaseToken", e);
		}
		Webservice.purchaseStoryRun(lifetime,
				DradatroWebserviceDataWrapper.getPurchaseStoryRunRequest(storyRunKey,
						purchaseDataBase64, currency, priceFloat,
						cal.getTime()), new NetworkListener() {

					@Override
					public void onSuccess(int responseCode, Object responseData) {
						Log.info(TAG, "purchaseStoryRun, status " + responseCode);
						// Only HTTP 200 with a PurchaseStoryRunResponse counts as an answer;
						// status 0 means verified, and any other status is stored as unverified
						// and broadcast as verificationResult.
						if (responseCode == 200 && responseData != null
								&& responseData instanceof PurchaseStoryRunResponse) {
							PurchaseStoryRunResponse response = (PurchaseStoryRunResponse) responseData;
							int status = response.getStatus();
							boolean verified = status == 0;
							BillingStore.getInstance(StoryRunningPurchaseService.this).setVerified(sku, verified,
									System.currentTimeMillis());

							Intent billingBroadcast = new Intent();
							billingBroadcast.setAction("billing-verified");
							billingBroadcast.putExtra("status", verified);
							billingBroadcast.putExtra("sku", sku);
							if (!verified) {
								billingBroadcast.putExtra("verificationResult",
										status);
							}
							LocalBroadcastManager
									.getInstance(
											StoryRunningPurchaseService.this)
									.sendBroadcast(billingBroadcast);							
						} else {
							// Routes to onError with no exception, so verificationResult then
							// carries the HTTP code.
							this.onError(responseCode, null, null);
						}
					}

					@Override
					public void onError(int responseCode, Exception exception,
							String responseString) {
						// setVerified is not called here, so the SKU stays unverified and is sent
						// again on a later run.
						Log.error(TAG, "purchaseStoryRun, purchaseStoryRun:: onError!", exception);
						Intent billingBroadcast = new Intent();
						billingBroadcast.setAction("billing-verified");
						billingBroadcast.putExtra("status", false);
						billingBroadcast.putExtra("sku", sku);
						billingBroadcast.putExtra("verificationResult", responseCode);
						LocalBroadcastManager
								.getInstance(StoryRunningPurchaseService.this)
								.sendBroadcast(billingBroadcast);
					}
				});
	}
	
	/**
	 * Splits the price on whitespace, turns commas into dots, parses each token with US symbols
	 * and returns the first positive value. For example, "EUR 4,99" fails on "EUR", then "4,99"
	 * becomes "4.99" and 4.99 is returned. A null or empty string returns the default.
	 */
	public static float parsePrice(String priceString, float defaultValue) {
	    try {
			if (!TextUtils.isEmpty(priceString)) {
	            String[] parts = priceString.split("\\s+");
	            DecimalFormat format1 = new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US));
	            for (String part : parts) {
	                part = part.trim().replace(',', '.');
	                try {
	                    // a parsed value replaces the default even when it is not positive
	                    defaultValue = format1.parse(part).floatValue();
	                    if (defaultValue > 0) {
	                        return defaultValue;
	                    }
	                } catch (Exception e) {
	                    // ignore
	                }
	            }
	        }
	    } catch (Exception e) {
	        // Any failure outside the per-token parsing is logged and falls through to the return
	        // below.
	        Log.warn(TAG, "Failed to parse price", e);
	    }
	    // This is the default, or the last non-positive value parsed, when no token gave a
	    // positive price.
	    return defaultValue;
	}
}
