/*
 * Runs the story-run purchase verification service against a stub server and checks the
 * "billing-verified" local broadcasts it sends. Before each test the server starts and its URL is
 * put in the "webservice.baseUrl" property before the lazily loaded application is first touched.
 * An activity is then built and a receiver collects every broadcast. With no purchases, one
 * broadcast with a false status and no server request are expected. With two granted purchases,
 * each is posted to the server, and the one granted with purchase state 1 is reported unverified
 * with result 3.
 */
package com.dradatro.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.billing.BillingStore;
import com.github.fenvedex.pay.me.Billing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The purchase service as the story screens start it, against the stub server's purchase check.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoryRunningPurchaseServiceTest
{
	/**
	 * Local broadcasts are delivered through the main looper, so this list grows only while the
	 * looper is idled.
	 */
	private final List<Intent>	verified	= new ArrayList<Intent>();

	private final BroadcastReceiver	receiver	= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			verified.add(intent);
		}
	};

	private StubServer	server;

	private Activity	activity;

	@Before
	public void startApp() throws Exception
	{
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		// The property is set before getApplication, so the application is created with the stub
		// server's URL.
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
		RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The receiver listens only for the "billing-verified" action.
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("billing-verified"));
	}

	@After
	public void stopServer()
	{
		// The property is cleared so later tests do not inherit this server's URL.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
		server.stop();
		System.clearProperty("webservice.baseUrl");
	}

	private void runServiceUntilVerified(int count) throws InterruptedException
	{
		// handleIntent runs the service's work on the test thread; its broadcasts arrive only when
		// the main looper is idled in the loop below.
		Robolectric.buildIntentService(StoryRunningPurchaseService.class, new Intent(activity, StoryRunningPurchaseService.class)).handleIntent();
		// Waits up to 10 s for the expected number of broadcasts; the exact-count assertion also
		// fails on extra broadcasts that arrive before the loop ends.
		for (long end = System.currentTimeMillis() + 10000; verified.size() < count && System.currentTimeMillis() < end;)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, verified.size());
	}

	/**
	 * Returns the first broadcast whose "sku" extra matches, or fails the test if none does.
	 */
	private Intent verifiedOf(String sku)
	{
		for (Intent intent : verified)
		{
			if (sku.equals(intent.getStringExtra("sku")))
			{
				return intent;
			}
		}
		throw new AssertionError("no billing-verified for " + sku);
	}

	@Test
	public void withNothingPurchasedNothingIsSentAndNothingVerified() throws Exception
	{
		runServiceUntilVerified(1);
		// The default of true means a missing status extra would also fail this check.
		assertFalse(verified.get(0).getBooleanExtra("status", true));
		assertTrue(server.getRequests().isEmpty());
	}

	@Test
	public void eachGrantedPurchaseIsCheckedByTheServerAndARefundedOneIsRefused() throws Exception
	{
		// The skus are prefixed with the package name, while the server requests carry only the
		// story-run key without it.
		String bought = activity.getPackageName() + ".story_run_adventure_1";
		String refunded = activity.getPackageName() + ".story_run_fantasy_1";
		BillingHelper billing = new BillingHelper(new String[] { bought, refunded }, null, true, false);
		billing.init(activity);
		// The two grants differ only in token and purchase state, 0 for the bought one and 1 for
		// the refunded one.
		Billing.grant(bought, "{\"productId\":\"" + bought + "\",\"purchaseToken\":\"t1\",\"purchaseState\":0}");
		Billing.grant(refunded, "{\"productId\":\"" + refunded + "\",\"purchaseToken\":\"t2\",\"purchaseState\":1}");
		billing.purchase(activity, bought);
		billing.purchase(activity, refunded);

		runServiceUntilVerified(2);
		List<StubServer.LoggedRequest> requests = server.getRequests();
		// Both purchases, including the refunded one, are sent to the server, the first to the
		// story-run purchase path.
		assertEquals(2, requests.size());
		assertEquals("products/storyruns/purchase", requests.get(0).path);
		assertTrue(requests.get(0).body.contains("\"storyRunKey\":\"story_run_adventure_1\""));
		assertTrue(requests.get(1).body.contains("\"storyRunKey\":\"story_run_fantasy_1\""));

		BillingStore store = BillingStore.getInstance(activity);
		assertTrue(verifiedOf(bought).getBooleanExtra("status", false));
		// A verified purchase carries no verificationResult extra and is kept as verified in the
		// BillingStore.
		assertFalse(verifiedOf(bought).hasExtra("verificationResult"));
		assertTrue(store.isVerified(bought));
		assertFalse(verifiedOf(refunded).getBooleanExtra("status", true));
		assertEquals(3, verifiedOf(refunded).getIntExtra("verificationResult", 0));
		assertFalse(store.isVerified(refunded));
	}
}
