/*
 * Checks the promo code dialog against a stub server. A user is registered and its session token
 * set, a code is seeded through the server's admin endpoint, and the dialog is used three times.
 * Each time the test waits for the toast that names the outcome. The first redemption of the
 * seeded code succeeds, the same code again is reported as used, and a code never seeded as
 * unknown. The base URL property is set before each test and cleared after it, so the webservice
 * calls reach the stub server.
 */
package com.dradatro.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;

import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DradatroPromoCodeDialogTest
{
	private StubServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
	}

	@After
	public void stopServer()
	{
		server.stop();
		System.clearProperty("webservice.baseUrl");
	}

	@Test
	public void aLoggedInUserRedeemsACodeOnceAndIsToldWhyNotAgain() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Logging in first sets the session token that the redeem requests carry.
		logIn();
		HttpURLConnection seed = (HttpURLConnection) new URL(server.getBaseUrl() + "admin/promotions").openConnection();
		seed.setRequestMethod("POST");
		seed.setDoOutput(true);
		try (OutputStream out = seed.getOutputStream())
		{
			out.write("{\"promoCode\":\"SPRING\"}".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, seed.getResponseCode());

		// The padded input must reach the server as exactly "SPRING", so the dialog trims it
		// before sending.
		redeem(activity, " SPRING ", R.string.settings_promo_code_redeemed);
		assertTrue(server.getRequests().stream().anyMatch(request -> request.path.equals("promotions/redeem") && request.body.contains("\"SPRING\"")));
		redeem(activity, "SPRING", R.string.settings_promo_code_used);
		redeem(activity, "WINTER", R.string.settings_promo_code_unknown);
	}

	private static void logIn() throws InterruptedException
	{
		// Only onSuccess releases the latch. An error leaves it closed, so the await fails after
		// 10 s.
		final CountDownLatch done = new CountDownLatch(1);
		// The request is built from JSON with Gson rather than through setters.
		RegisterUserRequest ann = new Gson().fromJson("{\"email\":\"ann@example.org\",\"password\":\"pw\"}", RegisterUserRequest.class);
		Webservice.registerUser(WebserviceDataWrapper.createRegisterUserHelper(ann), new NetworkListener()
		{
			@Override
			public void onSuccess(int status, Object result)
			{
				// The token is stored before the latch is released, so the test goes on only once
				// it is set.
				Webservice.setSessionToken(((RegisterUserResponse) result).getSessionToken());
				done.countDown();
			}

			@Override
			public void onError(int code, Exception e, String body)
			{
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private static void redeem(Activity activity, String code, int messageId) throws InterruptedException
	{
		// Toasts are reset so one from a previous redemption cannot satisfy the wait.
		ShadowToast.reset();
		DradatroPromoCodeDialog dialog = new DradatroPromoCodeDialog(activity);
		dialog.show();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String message = activity.getString(messageId);
		// Checks the latest toast before each 10 ms sleep. It fails once 10 s have passed, and it
		// idles the main looper so the response callback can show its toast.
		for (long end = System.currentTimeMillis() + 10000; !message.equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(10))
		{
			assertTrue("no " + message, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
