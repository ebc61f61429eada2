/*
 * Drives the story run details screen from locked to played under Robolectric, against a local
 * stub server that answers both the web service and the download endpoint. setUp points the web
 * service base URL property and the static download endpoint at the stub, then binds one real
 * AmazonDownload instance so the screen's bindService gets that instance's binder. Robolectric
 * only records started services and activities, so the test takes each started intent and runs it
 * by hand: the purchase intent service, the download service, then NavigatorActivity. waitFor and
 * nextStarted pump the main looper so results posted from worker threads reach the views. Playback
 * progress is read back from the story run content provider.
 */
package com.dradatro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.amazon.AmazonDownloadHelper;
import com.dradatro.android.amazon.download.AmazonDownload;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.music.DradatroMusicPlayer;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.service.SensorMeasurementService;
import com.dradatro.android.service.StoryRunningPurchaseService;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.github.fenvedex.pay.me.Billing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * A story run's details: bought through the store's billing (the stand-in, granted by the test),
 * checked by the app server and downloaded from the file server (both the stub) by the bound
 * download service, then run in the main screen's session.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoryRunningDetailsActivityTest
{
	private StubServer server;
	private Application app;
	/**
	 * The one download service instance: the screen binds to it, and the test feeds it the start
	 * intents the screen sends.
	 */
	private AmazonDownload downloads;

	@Before
	public void setUp() throws Exception
	{
		// The real port and base URL are read back from the server, so nothing here depends on a
		// fixed port.
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		// Set before any activity is built so the screen's web calls reach the stub; tearDown
		// clears it again.
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
		// A static field, so each setUp overwrites it with the port of that run's server.
		AmazonDownloadHelper.endpoint = "http://127.0.0.1:" + server.getPort();
		app = RuntimeEnvironment.getApplication();
		downloads = Robolectric.buildService(AmazonDownload.class).create().get();
		// Registers this binder for the AmazonDownload component, so the activity's bind reaches
		// the same instance the test later drives with onStartCommand.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AmazonDownload.class), downloads.onBind(null));
	}

	@After
	public void tearDown()
	{
		server.stop();
		System.clearProperty("webservice.baseUrl");
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls for at most 10 seconds and returns quietly on timeout, so each caller follows with
		// its own assert.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end;)
		{
			Thread.sleep(20);
			// The sleep gives worker threads time, and idle runs whatever they posted to the main
			// thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The next service the screen started, of the given class; the others are skipped.
	 */
	private Intent nextStarted(Class<? extends Service> type) throws InterruptedException
	{
		// A one-element array because the lambda can only capture effectively final locals.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Drains the started-service queue: each intent of another class is consumed and
			// dropped, so a later call will not see it; the loop stops at the first match.
			for (Intent intent; found[0] == null && (intent = shadowOf(app).getNextStartedService()) != null;)
				found[0] = intent.getComponent().getClassName().equals(type.getName()) ? intent : null;
			return found[0] != null;
		});
		// Null if no matching service was started within the 10 seconds.
		return found[0];
	}

	private long lastProgress()
	{
		// Reads last_progress for story run 1 in English; the row has to exist, since
		// moveToFirst's result is not checked before getLong.
		Cursor item = app.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUN_ITEMS_ANY, new String[] { "last_progress" }, "story_run_id=? AND language=?", new String[] { "1", "en" }, null);
		item.moveToFirst();
		return item.getLong(0);
	}

	@Test
	public void aStoryNotBoughtOffersThePurchaseAndOnceBoughtAndDownloadedItsStart() throws Exception
	{
		// The grants below only take effect if this SKU equals the one the screen asks the billing
		// library for.
		String sku = app.getPackageName() + ".story_run_adventure_1";
		// The target the story download writes into the app's files directory.
		File story = new File(app.getFilesDir(), "story_run_adventure_1_en.mp3");
		ActivityController<StoryRunningDetailsActivity> controller = Robolectric.buildActivity(StoryRunningDetailsActivity.class,
			new Intent(app, StoryRunningDetailsActivity.class).putExtra("storyRunId", 1)).setup();
		StoryRunningDetailsActivity activity = controller.get();
		TextView action = (TextView)activity.findViewById(R.id.fragment_story_running_details_action);
		ViewGroup languages = (ViewGroup)activity.findViewById(R.id.fragment_story_running_details_language_container);
		// The language rows are filled after an asynchronous load, so the test waits before
		// counting them.
		waitFor(() -> languages.getChildCount() > 0);
		assertEquals("Adventure 1", ((TextView)activity.findViewById(R.id.fragment_story_running_details_title)).getText().toString());
		assertEquals(2, languages.getChildCount());
		assertEquals("Purchase", action.getText().toString());

		// unpaid: the store's answer is a cancelled purchase
		action.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Purchase", action.getText().toString());

		// a purchase the app server refuses keeps the story locked
		Billing.grant(sku, "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t0\",\"purchaseState\":1}");
		action.performClick();
		View progressBar = activity.findViewById(R.id.fragment_story_running_details_progress);
		// nextStarted skips any other started services; handleIntent runs the intent service's
		// work synchronously on the test thread.
		Robolectric.buildIntentService(StoryRunningPurchaseService.class, nextStarted(StoryRunningPurchaseService.class)).handleIntent();
		waitFor(() -> progressBar.getVisibility() == View.GONE);
		assertEquals("Purchase", action.getText().toString());

		// purchaseState 0 with token t1 is the purchase that unlocks the story.
		Billing.grant(sku, "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t1\",\"purchaseState\":0}");
		action.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The progress bar shows as soon as the click is handled, before the purchase service has
		// run.
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		Robolectric.buildIntentService(StoryRunningPurchaseService.class, nextStarted(StoryRunningPurchaseService.class)).handleIntent();
		// A confirmed purchase makes the screen start the download; its intent is delivered by
		// hand to the bound instance with start id 1.
		downloads.onStartCommand(nextStarted(AmazonDownload.class), 0, 1);
		waitFor(() -> "Start".contentEquals(action.getText()));
		assertEquals("Start", action.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_story_running_details_download_container).getVisibility());
		assertTrue(story.length() > 44);

		// the audio trailer is downloaded first, then its button is back
		View trailer = activity.findViewById(R.id.fragment_story_running_details_audio_trailer);
		trailer.performClick();
		// The trailer button is hidden while its own download runs.
		assertEquals(View.INVISIBLE, trailer.getVisibility());
		// A second download, this time for the preview file.
		downloads.onStartCommand(nextStarted(AmazonDownload.class), 0, 1);
		waitFor(() -> trailer.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, trailer.getVisibility());
		assertTrue(new File(app.getFilesDir(), "story_run_adventure_1_preview_en.mp3").exists());

		// start: the main screen's session plays the story; its stop keeps where it was
		MediaPlayer[] player = new MediaPlayer[1];
		// Captures the MediaPlayer the app creates, so its position can be checked.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		// Tells the shadow player that the story file lasts 60000 ms and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(story.getAbsolutePath()), new MediaInfo(60000, 0));
		action.performClick();
		// The Start click only records NavigatorActivity's intent; the test builds that activity
		// itself from the intent.
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(NavigatorActivity.class.getName(), main.getComponent().getClassName());
		ActivityController<NavigatorActivity> navigator = Robolectric.buildActivity(NavigatorActivity.class, main).setup();
		// Switched off before the session's start is clicked.
		DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().useDradatroElevationService.set(false);
		// Creates the session service before the main screen's start is clicked.
		ServiceController<SensorMeasurementService> session = Robolectric.buildService(SensorMeasurementService.class).create();
		navigator.get().findViewById(R.id.session_main_start).performClick();
		// Advances the main looper's clock by 5 seconds, so the shadow player's position moves
		// past 0.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(player[0].isPlaying());
		long position = player[0].getCurrentPosition();
		assertTrue(position > 0);

		// the stop's summary offers to share the story run
		navigator.get().findViewById(R.id.session_main_stop).performClick();
		assertFalse(DradatroMusicPlayer.getInstance(app).isPlaying());
		// The stop stores the player's current position as the run's last progress.
		assertEquals(position, lastProgress());
		Intent summary = shadowOf(app).getNextStartedActivity();
		assertEquals(1, summary.getIntExtra("storyRunId", -1));
		ActivityController<AdditionalInfoActivity> done = Robolectric.buildActivity(AdditionalInfoActivity.class, summary).setup();
		// The summary screen shows its dialog under the tag storyRunningDialog.
		assertNotNull(done.get().getSupportFragmentManager().findFragmentByTag("storyRunningDialog"));
		done.destroy();

		// started again from its details, the story goes on from there; played to its end, from 0 next time
		StoryRunningDetailsActivity again = Robolectric.buildActivity(StoryRunningDetailsActivity.class,
			new Intent(app, StoryRunningDetailsActivity.class).putExtra("storyRunId", 1)).setup().get();
		TextView start = (TextView)again.findViewById(R.id.fragment_story_running_details_action);
		waitFor(() -> "Start".contentEquals(start.getText()));
		start.performClick();
		// This intent is not built; the start below goes to the navigator that already exists.
		assertEquals(NavigatorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		navigator.get().findViewById(R.id.session_main_start).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Playback resumes at the stored position instead of 0.
		assertEquals(position, player[0].getCurrentPosition());
		// 60 more seconds carry playback past the end of the 60000 ms story, so the stop below
		// stores 0.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		navigator.get().findViewById(R.id.session_main_stop).performClick();
		assertEquals(0, lastProgress());
		session.destroy();
		navigator.destroy();
		// The first details screen is taken down through pause, stop and destroy, in that order.
		controller.pause().stop().destroy();
	}
}
