/*
 * Runs the registration form against a stub server through several cases in one test. The cases
 * are an empty e-mail refused locally, a first registration, a second one with the same e-mail,
 * and the same activity in update-only mode that sends a profile change and then fails once the
 * server is stopped. Each case builds a new activity: fill supplies the fields, a click on the
 * menu item bO submits, and waitFor lets the server answers reach the main thread.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Registration and the profile update through the form, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegistrationActivityTest
{
	private StubServer server;

	/**
	 * Captured when the test object is made, so the UK default set during the test can be undone
	 * afterwards.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void startServer() throws Exception
	{
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
		// Loaded only after the base URL property is set, since lazy loading creates the
		// Application at this call.
		RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer()
	{
		server.stop();
		System.clearProperty("webservice.baseUrl");
		Locale.setDefault(locale);
	}

	@Test
	public void theFormRefusesAnEmptyEmailRegistersOnceAndUpdatesTheProfile() throws Exception
	{
		RegistrationActivity registration = fill("", "Ann");
		shadowOf(registration).clickMenuItem(R.id.bO);
		assertNotNull(((EditText) registration.findViewById(R.id.registration_email)).getError());
		// No request reached the server, so the empty e-mail is rejected before any network call.
		assertTrue(server.getRequests().isEmpty());

		// in the United Kingdom the new account gets imperial units
		Locale.setDefault(Locale.UK);
		registration = fill("ann@example.org", "Ann");
		shadowOf(registration).clickMenuItem(R.id.bO);
		waitFor(registration::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
		assertTrue(server.getRequests().stream().anyMatch(request -> request.path.equals("auth/register") && request.body.contains("ann@example.org")));
		User user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
		assertTrue(user.isDradatroLogin());
		assertTrue(user.agbAccepted.get());
		assertEquals(2, user.unitSystemDistance.get().intValue());
		assertNotNull(Webservice.getSessionToken());
		// The session token from the registration is also copied into the general settings' access
		// token.
		assertEquals(Webservice.getSessionToken(), DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get());

		// the e-mail is taken now
		registration = fill("ann@example.org", "Anne");
		shadowOf(registration).clickMenuItem(R.id.bO);
		String message = registration.getString(R.string.registration_email_exists);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The activity stays open after the duplicate e-mail, unlike after the successful first
		// registration.
		assertFalse(registration.isFinishing());

		// the same screen edits the profile: it shows the user's name, and back sends the change
		RegistrationActivity update = Robolectric.buildActivity(RegistrationActivity.class, new Intent().putExtra("updateOnly", true)).setup().get();
		EditText firstName = update.findViewById(R.id.registration_first_name);
		// The first name comes from the first registration, because the second one, with the
		// changed name, was refused.
		assertEquals("Ann", firstName.getText().toString());
		firstName.setText("Anna");
		update.onBackPressed();
		waitFor(update::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
		// The update goes to a path built from the user id that the registration stored.
		assertTrue(server.getRequests().stream().anyMatch(request -> request.path.equals("users/" + user.id.get()) && request.body.contains("Anna")));

		// an update the server never gets leaves the screen open with a message
		server.stop();
		RegistrationActivity failed = Robolectric.buildActivity(RegistrationActivity.class, new Intent().putExtra("updateOnly", true)).setup().get();
		failed.onBackPressed();
		String noNetwork = failed.getString(R.string.network_error);
		// Waiting on either outcome ends the loop as soon as the screen finishes, so a wrong
		// finish is caught by the next assertion rather than by the timeout.
		waitFor(() -> failed.isFinishing() || noNetwork.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(failed.isFinishing());
	}

	private static RegistrationActivity fill(String email, String name)
	{
		// Builds a new, set-up activity on each call; password and last name are fixed, so only
		// the e-mail and first name vary between cases.
		RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.registration_email)).setText(email);
		((EditText) activity.findViewById(R.id.registration_password)).setText("pw");
		((EditText) activity.findViewById(R.id.registration_first_name)).setText(name);
		((EditText) activity.findViewById(R.id.registration_last_name)).setText("Lee");
		return activity;
	}

	/** The UI thread runs what the HTTP worker hands it until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls for at most 10 seconds, idling the main looper before each check and sleeping 10
		// ms between checks; running out of time fails the test.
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
