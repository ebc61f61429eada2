/*
 * Checks a purchase made through BillingHelper against the Billing test library. Without a grant
 * the purchase stores nothing and broadcasts nothing; once Billing.grant supplies purchase data,
 * the next purchase stores it in BillingStore and sends one local "billing-update" broadcast. The
 * receiver collects every such intent; it is registered on the activity built inside the test and
 * removed after the test.
 */
package com.dradatro.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.github.fenvedex.pay.me.Billing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest
{
	/**
	 * Every intent the receiver gets, in arrival order.
	 */
	private final List<Intent>	updates	= new ArrayList<Intent>();

	private final BroadcastReceiver	receiver	= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			updates.add(intent);
		}
	};

	private Activity	activity;

	@After
	public void unregister()
	{
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
	}

	@Test
	public void aPurchaseIsCancelledUnlessATestGrantsItThenItIsStoredAndAnnounced()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("billing-update"));
		// The SKU is prefixed with the package name, and the same string is later granted and
		// looked up in the store.
		String sku = activity.getPackageName() + ".story_run_adventure_1";
		BillingHelper helper = new BillingHelper(new String[] { sku, null }, null, true, false);
		helper.init(activity);
		assertTrue(helper.isBillingSupported());

		helper.purchase(activity, sku);
		// Idling the main looper runs the purchase's posted results before the store and
		// broadcasts are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(BillingStore.getInstance(activity).getPurchaseData(sku));
		assertTrue(updates.isEmpty());

		Billing.grant(sku, "{\"purchaseToken\":\"t1\"}");
		helper.purchase(activity, sku);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"purchaseToken\":\"t1\"}", BillingStore.getInstance(activity).getPurchaseData(sku));
		assertEquals(1, updates.size());
		assertEquals(sku, updates.get(0).getStringExtra("sku"));
		assertTrue(updates.get(0).getBooleanExtra("updatePurchase", false));
	}
}
