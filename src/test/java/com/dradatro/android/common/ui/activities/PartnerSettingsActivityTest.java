/*
 * Drives the partner settings screen against a local stub server. One test connects, then fails a
 * disconnect with a bad session token, then disconnects; the other starts logged out and then
 * meets a refused authorization. Both tests share a setup that starts the server, points the
 * webservice base URL at it and loads the application. The logIn helper registers a user through
 * Webservice before any screen is built, and waitFor polls because server answers only take effect
 * when the main looper runs.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;

import com.dradatro.android.activities.BoltLoginActivity;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.google.gson.Gson;
import com.myfitnesspal.android.api.MFPImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The MyFitnessPal link against the stub server and the MyFitnessPal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PartnerSettingsActivityTest
{
	private StubServer server;

	/**
	 * The user settings object from the ViewModel singleton; logIn writes into it and the
	 * assertions read its MyFitnessPal flag.
	 */
	private User user;

	@Before
	public void startApp() throws Exception
	{
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
		// With lazy application loading this call is what creates the Application, so it runs only
		// after the base URL property is set.
		RuntimeEnvironment.getApplication();
		user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
	}

	@After
	public void stopServer()
	{
		// The refusal flag on MFPImpl is static, so it is reset here or a refused test would leave
		// later tests refused as well.
		MFPImpl.setRefused(false);
		server.stop();
		System.clearProperty("webservice.baseUrl");
	}

	@Test
	public void aClickConnectsTheAccountAndTheNextDisconnectsIt() throws Exception
	{
		logIn();
		PartnerSettingsActivity partner = Robolectric.buildActivity(PartnerSettingsActivity.class).setup().get();
		TextView title = partner.findViewById(R.id.af);
		View progress = partner.findViewById(R.id.ae);
		assertEquals(partner.getString(R.string.f), title.getText().toString());

		partner.findViewById(R.id.ad).performClick();
		// The progress view is visible right after the click, before any looper work has run.
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> partner.getString(R.string.i).equals(title.getText().toString()));
		assertTrue(user.isMyFitnessPalConnected.get());
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(server.getRequests().stream().anyMatch(request -> request.path.equals("ext/mfp/connect") && request.body.contains("mfp-")));

		String session = Webservice.getSessionToken();
		// The server does not know this token, so the next click fails: the test waits for both an
		// alert and ad enabled again, and the connection flag stays true.
		Webservice.setSessionToken("expired");
		partner.findViewById(R.id.ad).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && partner.findViewById(R.id.ad).isEnabled());
		assertTrue(user.isMyFitnessPalConnected.get());
		// Restoring the saved token lets the third click go through and disconnect.
		Webservice.setSessionToken(session);
		partner.findViewById(R.id.ad).performClick();
		waitFor(() -> partner.getString(R.string.f).equals(title.getText().toString()));
		assertFalse(user.isMyFitnessPalConnected.get());
		assertTrue(server.getRequests().stream().anyMatch(request -> request.path.equals("ext/mfp/disconnect")));
	}

	@Test
	public void loggedOutTheLoginOpensAndARefusedAuthorizationIsTold() throws Exception
	{
		PartnerSettingsActivity partner = Robolectric.buildActivity(PartnerSettingsActivity.class).setup().get();
		assertEquals(partner.getString(R.string.X), ((TextView) partner.findViewById(R.id.af)).getText().toString());
		partner.findViewById(R.id.ad).performClick();
		Intent login = shadowOf(partner).getNextStartedActivity();
		assertEquals(BoltLoginActivity.class.getName(), login.getComponent().getClassName());
		// getBooleanExtra is given true as its default, so a false result proves each extra is
		// present and set to false.
		assertFalse(login.getBooleanExtra("startMainActivityAfterLoginProcess", true));
		assertFalse(login.getBooleanExtra("allowTryApp", true));

		logIn();
		MFPImpl.setRefused(true);
		PartnerSettingsActivity refused = Robolectric.buildActivity(PartnerSettingsActivity.class).setup().get();
		refused.findViewById(R.id.ad).performClick();
		// One idle is enough here because a refused authorization sends nothing to the server, as
		// the last assertion checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(refused.getString(R.string.as), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(refused.getString(R.string.f), ((TextView) refused.findViewById(R.id.af)).getText().toString());
		assertEquals(View.GONE, refused.findViewById(R.id.ae).getVisibility());
		assertTrue(refused.findViewById(R.id.ad).isEnabled());
		assertTrue(server.getRequests().stream().noneMatch(request -> request.path.startsWith("ext/mfp")));
	}

	/** Ann registered at the stub server and logged in with its session. */
	private void logIn() throws InterruptedException
	{
		// Both callbacks count the latch down, so an error ends the wait at once; the response
		// then stays null and the lines after the wait fail on it.
		AtomicReference<RegisterUserResponse> registered = new AtomicReference<RegisterUserResponse>();
		CountDownLatch done = new CountDownLatch(1);
		Webservice.registerUser(WebserviceDataWrapper.createRegisterUserHelper(new Gson().fromJson("{\"email\":\"ann@example.org\",\"password\":\"pw\"}", RegisterUserRequest.class)), new NetworkListener()
		{
			public void onSuccess(int status, Object result)
			{
				registered.set((RegisterUserResponse) result);
				done.countDown();
			}

			public void onError(int code, Exception exception, String body)
			{
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		Webservice.setSessionToken(registered.get().getSessionToken());
		user.id.set(registered.get().getUserData().getId());
		user.loginType.set(User.LOGIN_TYPE_DRADATRO);
	}

	/** The UI thread runs what the HTTP worker hands it until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Gives the condition 10 seconds, idling the main looper and re-checking every 10 ms;
		// running out of time is an assertion failure.
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
