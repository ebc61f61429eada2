/*
 * Checks the pages shown before registration and the extra pages shown after a login, both against
 * a stub server. Setup starts the server, points the webservice at it and starts the application
 * with a configuration whose main activity is a plain Activity, so the tests can recognize that
 * activity when it is launched. The benefits test reads and resets the shared user's terms flag.
 * The additions test first registers and logs in through logIn, then watches the server for the
 * saved user.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * The benefit pages before the registration (through them to the terms, or skipped), and the
 * additional pages after a login, against the stub server. The flavour's main screen is a plain
 * Activity here.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegistrationBenefitsAndAdditionsTest
{
	private StubServer server;

	private User user;

	@Before
	public void startApp() throws Exception
	{
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
		// The application is first accessed here, after the base URL property is set; with lazy
		// loading, that access is what creates it.
		ApplicationStatus.init(RuntimeEnvironment.getApplication(), new DradatroConfiguration()
		{
			@Override
			public Class<? extends Activity> getMainActivityClass()
			{
				return Activity.class;
			}
		});
		user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
	}

	@After
	public void stopServer()
	{
		server.stop();
		System.clearProperty("webservice.baseUrl");
	}

	@Test
	public void nextPagesOnToAcceptingTheTermsAndSkipTellsThePageLeft()
	{
		RegistrationBenefitsActivity benefits = Robolectric.buildActivity(RegistrationBenefitsActivity.class).setup().get();
		Button next = benefits.findViewById(R.id.registration_benefits_next);
		View terms = benefits.findViewById(R.id.registration_benefits_terms);
		assertEquals(benefits.getString(R.string.next).toUpperCase(), next.getText().toString());
		assertEquals(View.GONE, terms.getVisibility());
		next.performClick();
		// Two clicks move the pager from index 0 to index 2.
		next.performClick();

		// the last page asks to accept the terms, which can be read
		assertEquals(2, ((ViewPager) benefits.findViewById(R.id.registration_benefits_pager)).getCurrentItem());
		assertEquals(benefits.getString(R.string.registration_benefits_accept).toUpperCase(), next.getText().toString());
		assertEquals(View.VISIBLE, terms.getVisibility());
		terms.performClick();
		assertEquals(TermsOfServiceActivity.class.getName(), shadowOf(benefits).getNextStartedActivity().getComponent().getClassName());
		// Opening the terms only starts the reading screen; acceptance stays unset until next is
		// clicked.
		assertFalse(user.agbAccepted.get());
		next.performClick();
		assertTrue(benefits.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(benefits).getResultCode());
		assertTrue(user.agbAccepted.get());

		// The user settings are shared, so the accepted flag set by the first run is cleared
		// before the second screen is built.
		user.agbAccepted.set(false);
		benefits = Robolectric.buildActivity(RegistrationBenefitsActivity.class).setup().get();
		benefits.findViewById(R.id.registration_benefits_next).performClick();
		// Skipping after one page ends with RESULT_CANCELED, leaves the terms unaccepted and
		// reports the page left in the result intent.
		benefits.findViewById(R.id.registration_benefits_skip).performClick();
		assertTrue(benefits.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(benefits).getResultCode());
		assertEquals("2.analyze_your_progress", shadowOf(benefits).getResultIntent().getStringExtra("last_shown_screen"));
		assertFalse(user.agbAccepted.get());
	}

	@Test
	public void theAdditionsStartNoFlowAndTheirEndSavesTheUserAndGoesOn() throws Exception
	{
		logIn();
		RegistrationAdditionsActivity additions = Robolectric.buildActivity(RegistrationAdditionsActivity.class).setup().get();
		// Building the additions screen starts no other activity on its own.
		assertNull(shadowOf(additions).getNextStartedActivity());

		// no pages are configured: next ends them at once
		shadowOf(additions).clickMenuItem(R.id.bP);
		// The single menu click finishes the screen, marks the terms accepted and starts the
		// configured main activity, with no looper idling in between.
		assertTrue(additions.isFinishing());
		assertTrue(user.agbAccepted.get());
		assertEquals(Activity.class.getName(), shadowOf(additions).getNextStartedActivity().getComponent().getClassName());
		long end = System.currentTimeMillis() + 10000;
		// Unlike the looper-based waits in the other tests, this loop never idles the main looper.
		// It only polls the requests the server recorded and gives up after 10 seconds.
		while (server.getRequests().stream().noneMatch(request -> request.path.equals("users/" + user.id.get()) && request.body.contains("\"agbAccepted\":true")))
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Ann registered at the stub server and logged in with its session. */
	private void logIn() throws InterruptedException
	{
		// Holds the response so that the callback and the thread awaiting the latch can both reach
		// it.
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
		// Both callbacks release the latch, so an error also ends the wait; the reference then
		// stays null and the next line throws.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		Webservice.setSessionToken(registered.get().getSessionToken());
		user.id.set(registered.get().getUserData().getId());
		// The token, id and login type together give the stored user the logged-in state the
		// additions screen is tested with.
		user.loginType.set(User.LOGIN_TYPE_DRADATRO);
	}
}
