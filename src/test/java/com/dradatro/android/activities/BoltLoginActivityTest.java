/*
 * Tests the login screen and what follows a login, against a stub HTTP server. Before each test
 * the server starts on a free port and the base URL property points at it. Because the application
 * is created lazily, the app first reads that property when ApplicationStatus.init asks for the
 * application. The user settings object is shared with the app, so asserts on it see each login as
 * it happens. Replies arrive on worker threads, so waitFor runs the main looper until a condition
 * holds. After each test the Facebook session state, the server and the property are cleared.
 */
package com.dradatro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.ui.activities.RegistrationBenefitsActivity;
import com.dradatro.android.common.ui.activities.TermsAndConditionActivity;
import com.dradatro.android.common.ui.adapter.LoginPagerAdapterBase;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.UserHelper;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.facebook.Session;
import com.google.gson.Gson;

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
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The login screen and the flow after a login, against the stub server. The flavour's main screen
 * is a plain Activity here.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BoltLoginActivityTest
{
	private StubServer server;

	private User user;

	@Before
	public void startApp() throws Exception
	{
		// Port 0 lets the server pick any free port; getBaseUrl then reports the one it chose.
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		// This must come before the first getApplication call below, which creates the application
		// that reads it.
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
		ApplicationStatus.init(RuntimeEnvironment.getApplication(), new DradatroConfiguration()
		{
			@Override
			public Class<? extends Activity> getMainActivityClass()
			{
				return Activity.class;
			}
		});
		// The same object the app updates on login, read after init so it belongs to this test's
		// application.
		user = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
	}

	@After
	public void stopServer()
	{
		// The Facebook session state is static and is reset here so one test's account does not
		// carry into the next.
		Session.setAccount(null, null);
		Session.setActiveSession(null);
		server.stop();
		System.clearProperty("webservice.baseUrl");
	}

	@Test
	public void aRegisteredUserLogsInWithEmailAndPasswordAndTheMainScreenFollows() throws Exception
	{
		// Opens on the choice page; the registration path must go through the benefits screen
		// first.
		BoltLoginActivity login = open(new Intent(), false);
		// the benefits come first, and skipping them leads to the registration too
		login.findViewById(R.id.login_selection_register).performClick();
		Intent benefits = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(RegistrationBenefitsActivity.class.getName(), benefits.getComponent().getClassName());
		// Cancelling the benefits still leads on to registration, and the last screen shown must
		// reach it as lastScreenShown.
		shadowOf(login).receiveResult(benefits, Activity.RESULT_CANCELED, new Intent().putExtra("last_shown_screen", "1.reg_for_free_community"));
		Intent registrationIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals("1.reg_for_free_community", registrationIntent.getStringExtra("lastScreenShown"));
		RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, registrationIntent).setup().get();
		((EditText) registration.findViewById(R.id.registration_email)).setText("ann@example.org");
		((EditText) registration.findViewById(R.id.registration_password)).setText("pw");
		((EditText) registration.findViewById(R.id.registration_first_name)).setText("Ann");
		((EditText) registration.findViewById(R.id.registration_last_name)).setText("Lee");
		shadowOf(registration).clickMenuItem(R.id.bO);
		// Registration talks to the stub server on a worker thread; the activity finishes with
		// RESULT_OK only once the reply has run on the main looper.
		waitFor(registration::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
		assertTrue(server.getRequests().stream().anyMatch(request -> request.path.equals("auth/register")));

		// registered, the user is logged in and goes on to the main screen
		shadowOf(login).receiveResult(registrationIntent, Activity.RESULT_OK, null);
		assertMainScreenFollows(login);

		// Logging out and opening the e-mail page again checks that the same account can now log
		// in with its password.
		UserHelper.logout(login);
		login = open(new Intent(), true);
		logIn(login, "ann@example.org", "pw");
		waitFor(login::isFinishing);
		assertTrue(user.isDradatroLogin());
		assertEquals("Ann", user.firstName.get());
		assertNotNull(Webservice.getSessionToken());
		// The session token held by the webservice must also be stored in the general settings.
		assertEquals(Webservice.getSessionToken(), DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get());
		assertTrue(server.getRequests().stream().anyMatch(request -> request.path.equals("users/me")));
		assertMainScreenFollows(login);
	}

	@Test
	public void theFormRefusesAnEmptyEmailAWrongPasswordStaysLoggedOutAndALoginForAnotherScreenReturnsToIt() throws Exception
	{
		BoltLoginActivity login = open(new Intent(), true);
		// An empty e-mail must be refused by the form itself, with an error on the field and no
		// request sent.
		logIn(login, "", "pw");
		assertNotNull(((EditText) login.findViewById(R.id.login_email)).getError());
		assertTrue(server.getRequests().isEmpty());

		CountDownLatch registered = new CountDownLatch(1);
		RegisterUserRequest ann = new Gson().fromJson("{\"email\":\"ann@example.org\",\"password\":\"pw\"}", RegisterUserRequest.class);
		// Registers the account directly; onError leaves the latch at one, so the await below
		// fails after 10 s.
		Webservice.registerUser(WebserviceDataWrapper.createRegisterUserHelper(ann), new NetworkListener()
		{
			public void onSuccess(int status, Object result)
			{
				registered.countDown();
			}

			public void onError(int code, Exception exception, String body)
			{
			}
		});
		assertTrue(registered.await(10, TimeUnit.SECONDS));
		// A wrong password must produce the wrong-credentials dialog, leave the user logged out
		// and the screen open, and hide the progress view.
		logIn(login, "ann@example.org", "wrong");
		String message = login.getString(R.string.login_wrong_credentials);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(user.isUserLoggedIn());
		assertFalse(login.isFinishing());
		assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());

		// With startMainActivityAfterLoginProcess false, a successful login finishes the screen
		// without starting the main screen.
		login = open(new Intent().putExtra("startMainActivityAfterLoginProcess", false), true);
		logIn(login, "ann@example.org", "pw");
		waitFor(login::isFinishing);
		assertTrue(user.isUserLoggedIn());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void facebookLogsInWithTheAccountsTokenAndTheTermsComeFirst() throws Exception
	{
		BoltLoginActivity login = open(new Intent(), false);
		// With no Facebook account set, the click must fail with the Facebook error dialog and log
		// nobody in.
		login.findViewById(R.id.login_selection_facebook).performClick();
		String message = login.getString(R.string.login_facebook_failed);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, String.valueOf(shadowOf(failed).getMessage()));
		assertFalse(user.isUserLoggedIn());

		// Gives the Facebook session an account, so the next click sends this token to the login
		// endpoint.
		Session.setAccount("10", "fb-token");
		login.findViewById(R.id.login_selection_facebook).performClick();
		waitFor(login::isFinishing);
		assertTrue(user.isFacebookLogin());
		assertEquals("fb-token", user.fbAccessToken.get());
		assertTrue(server.getRequests().stream().anyMatch(request -> request.path.equals("auth/login/facebook") && request.body.contains("fb-token")));

		// the new user has not accepted the terms: they come first, and accepting them is sent
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TermsAndConditionActivity.class.getName(), next.getComponent().getClassName());
		TermsAndConditionActivity terms = Robolectric.buildActivity(TermsAndConditionActivity.class, next).setup().get();
		// Accepting the terms must start the main screen and send agbAccepted true for this user's
		// id; the update is sent asynchronously, hence waitFor.
		terms.onAccept(null);
		assertEquals(Activity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> server.getRequests().stream().anyMatch(request -> request.path.equals("users/" + user.id.get()) && request.body.contains("\"agbAccepted\":true")));
	}

	@Test
	public void theMainScreenOpensForALoggedInUserAndToTryTheApp()
	{
		// The allowTryApp extra set to false must hide the button for trying the app.
		BoltLoginActivity login = open(new Intent().putExtra("allowTryApp", false), false);
		assertEquals(View.GONE, login.findViewById(R.id.login_selection_try_app).getVisibility());
		login = open(new Intent(), false);
		login.findViewById(R.id.login_selection_try_app).performClick();
		assertEquals(Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());

		// With a login type already set, building the login screen must start the main screen at
		// once and finish.
		user.loginType.set(User.LOGIN_TYPE_DRADATRO);
		login = Robolectric.buildActivity(BoltLoginActivity.class).setup().get();
		assertEquals(Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/** The login screen on the choice of login, or on the e-mail login. */
	private static BoltLoginActivity open(Intent intent, boolean emailLogin)
	{
		// The pager is moved to the selection page and the looper idled so the page change has
		// taken effect before any click.
		BoltLoginActivity login = Robolectric.buildActivity(BoltLoginActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) login.findViewById(R.id.login_pager);
		LoginPagerAdapterBase adapter = (LoginPagerAdapterBase) pager.getAdapter();
		pager.setCurrentItem(adapter.getSelectionIndex());
		shadowOf(Looper.getMainLooper()).idle();
		if (emailLogin)
		{
			login.findViewById(R.id.login_selection_email).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The e-mail button must have moved the pager to the login page.
			assertEquals(adapter.getLoginIndex(), pager.getCurrentItem());
		}
		return login;
	}

	private static void logIn(BoltLoginActivity login, String email, String password)
	{
		((EditText) login.findViewById(R.id.login_email)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	private static void assertMainScreenFollows(BoltLoginActivity login)
	{
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(Activity.class.getName(), main.getComponent().getClassName());
		// The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so any extra flag fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		assertTrue(login.isFinishing());
	}

	/** The UI thread runs what the HTTP worker hands it until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// The wait ends with a failure after 10,000 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			// Fails once the deadline has passed without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The pause gives worker threads time to post their results before the next idle.
			Thread.sleep(10);
		}
	}
}
