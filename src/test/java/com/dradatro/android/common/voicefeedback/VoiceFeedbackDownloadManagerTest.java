/*
 * Runs VoiceFeedbackDownloadManager against a local StubServer whose port is written into the
 * static voicePackHost, with external storage shadowed as mounted and a real Robolectric activity
 * to host the progress dialog. Listener calls may come from a background thread, so they are
 * queued as strings, which next() takes while running the main looper so that dialog changes
 * posted there take effect. Tests cover a download that succeeds and is unzipped, a language the
 * server has no pack for, a download that ends after the activity is finished, and cancelling
 * through the dialog.
 */
package com.dradatro.android.common.voicefeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;

import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * A language pack downloaded from the voice-pack server (the stub) and unzipped into the
 * language's folder, behind a progress dialog that can cancel it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceFeedbackDownloadManagerTest
{
	private StubServer server;
	private Activity activity;
	/**
	 * A blocking queue lets the test thread wait for calls made on the download's thread.
	 */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	private final NetworkListener listener = new NetworkListener()
	{
		@Override
		public void onSuccess(int code, Object result)
		{
			results.add("onSuccess " + code + " " + result);
		}

		@Override
		public void onError(int code, Exception e, String body)
		{
			results.add("onError " + code);
		}
	};

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the stub pick a free port; voicePackHost is static, so each setUp points it
		// back at this server.
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		VoiceFeedbackDownloadManager.voicePackHost = "http://127.0.0.1:" + server.getPort();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/**
	 * The listener's next call, with the main looper run before and after it.
	 */
	private String next() throws InterruptedException
	{
		ShadowLooper.idleMainLooper();
		// poll returns null after 10 s without a call, so a missing callback fails the comparison
		// instead of hanging the test.
		String call = results.poll(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		return call;
	}

	@Test
	public void downloadsAndUnzipsTheLanguagePack() throws Exception
	{
		VoiceFeedbackDownloadManager manager = new VoiceFeedbackDownloadManager(activity, listener);
		// The request path is built from the language and the code, as
		// voices/android/de/de0123abcd.zip.
		manager.startDownload("de", "0123abcd", 1, "de");
		assertTrue(manager.progressDialog.isShowing());

		// Success is reported with code 2 and a null result.
		assertEquals("onSuccess 2 null", next());
		assertEquals("voices/android/de/de0123abcd.zip", server.getRequests().get(0).path);
		File folder = new File(CommonUtils.getLanguageFolder("de"));
		// A WAV header is 44 bytes, so a longer file holds audio data.
		assertTrue(new File(folder, "hundred.wav").length() > 44);
		assertTrue(new File(folder, "99.wav").exists());
		// The downloaded archive is removed from the voice-feedback folder once it is unzipped.
		assertFalse(new File(FileUtil.getVoiceFeedbackFolder(activity), "de0123abcd.zip").exists());
		assertFalse(manager.progressDialog.isShowing());

		// a language the server has no pack for; its dialog closes on the main thread, which frees
		// the download for the next one
		VoiceFeedbackDownloadManager failed = new VoiceFeedbackDownloadManager(activity, listener);
		failed.startDownload("xx", "0123abcd", 1, "xx");
		// A pack that the server lacks is reported with code -2.
		assertEquals("onError -2", next());
		// The dismissal can run after the listener call, so this waits up to 100 rounds of 10 ms,
		// running the main looper each time.
		for (int i = 0; i < 100 && failed.progressDialog.isShowing(); i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(failed.progressDialog.isShowing());
	}

	@Test
	public void aDownloadThatEndsAfterTheScreenIsLeftIsStillUnzipped() throws Exception
	{
		// The activity is finished before the download starts, yet the download is still expected
		// to complete and unzip.
		activity.finish();
		new VoiceFeedbackDownloadManager(activity, listener).startDownload("it", "0123abcd", 1, "it");
		assertEquals("onSuccess 2 null", next());
		assertTrue(new File(CommonUtils.getLanguageFolder("it"), "hundred.wav").exists());
		// and the next download is not refused
		assertNull(VoiceFeedbackDownloadManager.downloadManager);
	}

	@Test
	public void cancellingTheDialogCancelsTheDownload() throws Exception
	{
		// a server that takes the request and has not answered yet
		try (ServerSocket slowServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			// A loopback socket with a backlog of 1 accepts the request but never answers, so the
			// download stays pending.
			VoiceFeedbackDownloadManager.voicePackHost = "http://127.0.0.1:" + slowServer.getLocalPort();
			VoiceFeedbackDownloadManager manager = new VoiceFeedbackDownloadManager(activity, listener);
			manager.startDownload("de", "0123abcd", 1, "de");
			Socket request = slowServer.accept();
			// Cancelling the progress dialog opens a confirmation dialog once the looper runs;
			// clicking its positive button should end the download with onError code 1.
			manager.progressDialog.cancel();
			ShadowLooper.idleMainLooper();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("onError 1", next());
			// The accepted connection is closed only after the error has been checked.
			request.close();
		}
	}
}
