/*
 * Runs the download service against a local stub server whose port goes into the static download
 * endpoint. Each test builds the service and registers a listener through its LocalBinder.
 * download() builds the start intent with notification texts and the file list, clears the log,
 * starts the service and pumps the main looper until a done entry arrives or 10 seconds pass. The
 * listener logs every callback together with the notification's text at that moment, so one list
 * shows order, per-file progress and the final title.
 */
package com.dradatro.android.amazon.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dradatro.android.amazon.AmazonDownloadHelper;
import com.dradatro.android.amazon.notification.ProgressBarNotification.ProgressBarNotificationTexts;
import com.dradatro.android.interfaces.DownloadFile;
import com.dradatro.android.roadbike.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The download service fetching story files from the file server (the stub), one after another,
 * with its progress notification and the bound screen's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonDownloadTest
{
	/** Story run 1's folder on the file server. */
	private static final String FOLDER = "d44fb86d16049e72e6aa707c80fe9da4/";

	private StubServer server;
	private Application app;
	/**
	 * Callbacks in the order they arrived; download() clears it before each batch.
	 */
	private final List<String> heard = new ArrayList<String>();

	/**
	 * Only these three callbacks are overridden; the dummy base supplies the rest.
	 */
	private final BoundAmazonDownloadListener listener = new DummyBoundAmazonDownloadListener()
	{
		@Override
		public void onDownloadFinished(DownloadFile file)
		{
			// Logs the progress text shown when each file finishes, for example Download 1 / 2
			// after the first of two.
			heard.add("finished " + file.getId() + ": " + notificationText(Notification.EXTRA_TEXT));
		}

		@Override
		public void onDownloadFailed(DownloadFile file)
		{
			heard.add("failed " + file.getId());
		}

		@Override
		public void onDownloadsFinished(List<DownloadFile> failedDownloads, Exception error)
		{
			List<String> ids = new ArrayList<String>();
			for (DownloadFile file : failedDownloads)
				ids.add(file.getId());
			// By the end the title is either the success title or the error title set in
			// download().
			heard.add("done, failed " + ids + ": " + notificationText(Notification.EXTRA_TITLE));
		}
	};

	@Before
	public void setUp() throws Exception
	{
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		AmazonDownloadHelper.endpoint = "http://127.0.0.1:" + server.getPort();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private String notificationText(String extra)
	{
		// Reads the notification posted under id 1033; String.valueOf turns a missing extra into
		// "null".
		Notification notification = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1033);
		return String.valueOf(notification.extras.getCharSequence(extra));
	}

	private DownloadFile storyFile(String name)
	{
		// The remote Uri is the story folder plus the name, relative to the stories path; the
		// local Uri is the absolute path in the files directory; the id is the bare name.
		return new DownloadFile(Uri.parse(FOLDER + name), Uri.parse(new File(app.getFilesDir(), name).getAbsolutePath()), name);
	}

	/**
	 * Starts the service with the files and runs the main looper until the queue is done.
	 */
	private void download(AmazonDownload service, DownloadFile... files) throws InterruptedException
	{
		ProgressBarNotificationTexts texts = new ProgressBarNotificationTexts();
		texts.setTitle("Story run");
		texts.setProgressLabel("Download");
		texts.setSuccessTitle("Downloaded");
		texts.setErrorTitle("Download failed");
		// "stories" becomes the leading segment of the request path, which the test below checks.
		Intent intent = AmazonDownload.createIntent(app, null, null, "stories", texts, R.drawable.ic_action_download, Activity.class);
		// The files to fetch go in under currentDownloadList, in this order.
		intent.putParcelableArrayListExtra("currentDownloadList", new ArrayList<DownloadFile>(Arrays.asList(files)));
		// Cleared before the start so the wait below stops at this batch's done and not the last
		// one.
		heard.clear();
		service.onStartCommand(intent, 0, 1);
		// Stops once the last entry starts with done, or after 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
			&& (heard.isEmpty() || !heard.get(heard.size() - 1).startsWith("done"));)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void downloadsTheFilesInTurnAndCountsAFileTheServerLacksAsFailed() throws Exception
	{
		AmazonDownload service = Robolectric.buildService(AmazonDownload.class).create().get();
		((AmazonDownload.LocalBinder)service.onBind(null)).setListener(listener);

		// Both files exist on the server, so both should finish, in the order given.
		download(service, storyFile("story_run_adventure_1_de.mp3"), storyFile("story_run_adventure_1_en.mp3"));
		assertEquals(Arrays.asList("finished story_run_adventure_1_de.mp3: Download 1 / 2",
			"finished story_run_adventure_1_en.mp3: Download 2 / 2", "done, failed []: Downloaded"), heard);
		assertTrue(new File(app.getFilesDir(), "story_run_adventure_1_de.mp3").length() > 44);
		assertTrue(new File(app.getFilesDir(), "story_run_adventure_1_en.mp3").length() > 44);
		// The first request's path is stories/ plus the folder and name of the first file, which
		// shows both the prefix and the order.
		assertEquals(FOLDER + "story_run_adventure_1_de.mp3", server.getRequests().get(0).path.substring("stories/".length()));
		// After the queue is empty the service stops itself.
		assertTrue(shadowOf(service).isStoppedBySelf());

		// A file the server does not have: one failed callback, then done with the error title.
		download(service, storyFile("story_run_adventure_1_fr.mp3"));
		assertEquals(Arrays.asList("failed story_run_adventure_1_fr.mp3", "done, failed [story_run_adventure_1_fr.mp3]: Download failed"), heard);
		// No partial .tmp file is left behind for the failed download.
		assertFalse(new File(app.getFilesDir(), "story_run_adventure_1_fr.mp3.tmp").exists());

		// the next batch reports only its own failures
		download(service, storyFile("story_run_adventure_1_de.mp3"));
		// The same service, already stopped once, takes a new batch, and the earlier failure does
		// not appear in its list.
		assertEquals("done, failed []: Downloaded", heard.get(heard.size() - 1));
	}
}
