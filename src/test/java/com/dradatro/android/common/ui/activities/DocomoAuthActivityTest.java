/*
 * Runs the Docomo login screen against a local StubServer by pointing DocomoAuthHelper's static
 * server URL at it. The WebView loads the authorize page; the test fetches that page itself to get
 * the redirect holding the code and hands the redirect to the WebView client. The screen then
 * trades the code for tokens and a profile in background requests and finishes with a result code
 * and extras. A second use of the same code and an error callback produce the other two result
 * codes.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradatro.android.common.docomo.DocomoAuthHelper;
import com.dradatro.android.roadbike.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/**
 * The Docomo login against the stub server's stand-in of the Docomo OAuth server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DocomoAuthActivityTest
{
	private StubServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		// This is set before getApplication, because lazy loading makes that call the moment the
		// application is created.
		DocomoAuthHelper.authServerUrl = server.getBaseUrl() + "docomo/";
		RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	@Test
	public void theCodeFromTheAuthorizePageBringsTokensAndProfileARefusedCodeFailsAndAnErrorCancels() throws Exception
	{
		ActivityController<DocomoAuthActivity> controller = Robolectric.buildActivity(DocomoAuthActivity.class).setup();
		DocomoAuthActivity docomo = controller.get();
		// The view under f is taken as the screen's WebView; its first loaded URL is the authorize
		// request.
		String authorize = shadowOf((WebView) docomo.findViewById(R.id.f)).getLastLoadedUrl();
		assertTrue(authorize, authorize.startsWith(server.getBaseUrl() + "docomo/authorize?response_type=code&client_id="));
		// Other pages on the authorize path are left to the WebView, so the client returns false.
		assertFalse(load(docomo, server.getBaseUrl() + "docomo/authorize?more"));

		// the page signs the user in and sends the code back
		HttpURLConnection page = (HttpURLConnection) new URL(authorize).openConnection();
		// Redirects are not followed, so the Location header holds the callback with the code.
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		assertTrue(load(docomo, callback));
		// the device turns while the code is traded: the same screen gets the result
		Configuration turned = new Configuration(docomo.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The configuration change recreates the activity while the exchange runs, and the new
		// instance is the one that finishes.
		docomo = controller.configurationChange(turned).get();
		waitFor(docomo);
		// Success sets result code 1; a reused code gives 2 and an error callback gives 3.
		assertEquals(1, shadowOf(docomo).getResultCode());
		Intent result = shadowOf(docomo).getResultIntent();
		DocomoAuthActivity.DocomoUserProfile profile = (DocomoAuthActivity.DocomoUserProfile) result.getSerializableExtra("docomoProfile");
		assertEquals("docomo-1", profile.getUserId());
		assertEquals("Docomo user 1", profile.getUserName());
		assertNotNull(result.getStringExtra("refreshToken"));
		// The token request sends the client id but no client secret; the profile request sends
		// the access token as a bearer header.
		assertTrue(server.getRequests().stream().anyMatch(request -> request.path.equals("docomo/token") && request.body.contains("client_id=") && !request.body.contains("client_secret")));
		assertTrue(server.getRequests().stream().anyMatch(request -> request.path.equals("docomo/profile") && request.headers.get("Authorization").equals("Bearer " + result.getStringExtra("accessToken"))));

		// a code counts once
		docomo = Robolectric.buildActivity(DocomoAuthActivity.class).setup().get();
		assertTrue(load(docomo, callback));
		waitFor(docomo);
		assertEquals(2, shadowOf(docomo).getResultCode());

		docomo = Robolectric.buildActivity(DocomoAuthActivity.class).setup().get();
		// An error callback finishes the screen at once and attaches no result intent.
		assertTrue(load(docomo, "dradatro-docomo://callback?error=access_denied"));
		assertTrue(docomo.isFinishing());
		assertEquals(3, shadowOf(docomo).getResultCode());
		assertNull(shadowOf(docomo).getResultIntent());
	}

	/** Whether the screen keeps the WebView from loading the URL. */
	private static boolean load(DocomoAuthActivity docomo, String url)
	{
		WebView webView = docomo.findViewById(R.id.f);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		return client.shouldOverrideUrlLoading(webView, url);
	}

	/** The UI thread runs what the token and profile requests hand it until the screen closes. */
	private static void waitFor(DocomoAuthActivity docomo) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!docomo.isFinishing())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
