/*
 * Drives SharingService directly through onHandleIntent against a local StubServer, whose base URL
 * goes into a system property before the lazily created application starts. Task 0 loads the text
 * to share and posts it on the EventBus. Task 2 shares that text on the networks chosen in
 * SharingOptions and reports the outcome as a notification, whose action either opens the post or
 * retries. The tests poll until the expected event or notification appears, idling the main looper
 * between checks, and reset the Facebook session state and the property afterwards.
 */
package com.dradatro.android.common.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.events.PredefinedSharingTextLoadedEvent;
import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.sharing.provider.Twitter;
import com.dradatro.android.common.sharing.shares.Share;
import com.dradatro.android.common.sharing.shares.SharingOptions;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.facebook.Session;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The background share against the stub server: the text to share, the Facebook post and the
 * result notification, and the failures with their retry.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SharingServiceTest
{
	/**
	 * EventBus finds this subscriber by its onEvent method; the copy-on-write list lets the
	 * polling test read while an event is being added.
	 */
	public static class Texts
	{
		final List<String> messages = new CopyOnWriteArrayList<String>();

		public void onEvent(PredefinedSharingTextLoadedEvent event)
		{
			messages.add(event.getMessage());
		}
	}

	private StubServer server;

	private Application app;

	private SharingService service;

	@Before
	public void startServer() throws Exception
	{
		// The server URL is set before getApplication, since with lazy loading the application is
		// created on that first call.
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
		app = RuntimeEnvironment.getApplication();
		// The configuration names a plain Activity as the main activity class.
		ApplicationStatus.init(app, new DradatroConfiguration()
		{
			@Override
			public Class<? extends Activity> getMainActivityClass()
			{
				return Activity.class;
			}
		});
		service = Robolectric.buildService(SharingService.class).create().get();
	}

	@After
	public void stopServer()
	{
		// The Facebook session state is static and would otherwise carry over into the next test.
		Session.setAccount(null, null);
		Session.setActiveSession(null);
		server.stop();
		System.clearProperty("webservice.baseUrl");
	}

	@Test
	public void theTextLoadsAndAFacebookShareIsPostedAndNotified() throws Exception
	{
		Texts texts = new Texts();
		EventBus.getDefault().register(texts);
		try
		{
			service.onHandleIntent(intent(0, "social/combined", null));
			// The text arrives as an event, possibly after onHandleIntent returns, so the test
			// polls for it.
			waitFor(() -> !texts.messages.isEmpty());
		}
		finally
		{
			EventBus.getDefault().unregister(texts);
		}
		// The message joins the share text and its link with a space.
		assertEquals("20 km ridden https://example.org/s/1", texts.messages.get(0));

		Session.setAccount("10", "fb-token");
		// The account and token are set so that the Facebook share finds a signed-in session.
		Facebook.getInstance(app).authorize(Robolectric.buildActivity(Activity.class).setup().get(), null);
		DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().fbAccessToken.set("fb-token");
		service.onHandleIntent(intent(2, "social/combined", options(true, false)));
		Notification done = waitForNotification(R.string.sharing_success_title);
		assertEquals(app.getString(R.string.sharing_success_message, app.getString(R.string.facebook)), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The query carries the access token and the form-encoded message, with spaces turned into
		// +.
		assertTrue(server.getRequests().stream().anyMatch(request -> request.path.equals("fb/feed") && request.query.contains("access_token=fb-token") && request.query.contains("message=20+km+ridden")));
		assertEquals(1, done.actions.length);
		assertEquals(Intent.ACTION_VIEW, shadowOf(done.actions[0].actionIntent).getSavedIntent().getAction());
		// The notification's single action views the post on Facebook.
		assertEquals("https://www.facebook.com/n/?10/posts/1", shadowOf(done.actions[0].actionIntent).getSavedIntent().getDataString());
	}

	@Test
	public void failuresAreNotifiedWithARetryThatPostsAgain() throws Exception
	{
		// the server knows no such service
		service.onHandleIntent(intent(2, "social/unknown", options(true, false)));
		assertEquals(app.getString(R.string.sharing_server_error), text(waitForNotification(R.string.sharing_failed_title)));

		// without a network nothing is posted; the retry carries the server's answer along
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no active network the service reports no_network and attaches a retry instead of
		// posting.
		service.onHandleIntent(intent(2, "social/combined", options(false, true)));
		Notification failed = waitForNotification(R.string.sharing_failed_title);
		assertEquals(app.getString(R.string.no_network), text(failed));
		assertEquals(app.getString(R.string.retry), failed.actions[0].title.toString());
		Intent retry = shadowOf(failed.actions[0].actionIntent).getSavedIntent();
		// The retry intent carries the sharing task, 2, so sending it again repeats the share.
		assertEquals(2, retry.getIntExtra("intent_extra_task", 0));

		// back online, the retry posts on Twitter without asking the server again
		shadowOf(connectivity).setActiveNetworkInfo(online);
		Twitter.setAccount("ann");
		int requests = server.getRequests().size();
		service.onHandleIntent(retry);
		assertEquals(app.getString(R.string.sharing_success_message, app.getString(R.string.twitter)), text(waitForNotification(R.string.sharing_success_title)));
		assertEquals("20 km ridden https://example.org/s/1", Twitter.getPosts().get(0));
		assertEquals(requests, server.getRequests().size());
		Twitter.setAccount(null);

		// the server is gone: no connection either
		server.stop();
		// A stopped server gives the same no_network text as a device that is offline.
		service.onHandleIntent(intent(2, "social/combined", options(false, true)));
		assertEquals(app.getString(R.string.no_network), text(waitForNotification(R.string.sharing_failed_title)));
	}

	private Intent intent(int task, String serviceUrl, SharingOptions options)
	{
		Intent intent = new Intent(app, SharingService.class).putExtra("intent_extra_task", task);
		// Share takes the service path, the text and the link.
		intent.putExtra("intent_extra_sharing_data", new Share(serviceUrl, "20 km ridden", "https://example.org/s/1"));
		// The options may be null, as they are for the text-loading task.
		return intent.putExtra("intent_extra_sharing_options", options);
	}

	private static SharingOptions options(boolean facebook, boolean twitter)
	{
		SharingOptions options = new SharingOptions();
		options.shareOnFacebook = facebook;
		options.shareOnTwitter = twitter;
		return options;
	}

	private static String text(Notification notification)
	{
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/**
	 * The result that replaces the progress notification; it is taken off for the next share.
	 */
	private Notification waitForNotification(int titleId) throws InterruptedException
	{
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = app.getString(titleId);
		// The progress and result notifications share id 2049, so the title is checked, not just
		// that a notification exists.
		waitFor(() -> manager.getActiveNotifications().length > 0 && title.equals(String.valueOf(shadowOf(manager).getNotification(2049).extras.getCharSequence(Notification.EXTRA_TITLE))));
		Notification notification = shadowOf(manager).getNotification(2049);
		manager.cancel(2049);
		return notification;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls for at most 10 seconds, running posted main-thread work each round and sleeping 10
		// ms between checks; a timeout fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
