/*
 * Checks two WebView screens. The message board loads the URL passed in its extra and finishes
 * with RESULT_OK on back. The redirect screen loads its extra URL, opens another app only once a
 * launcher for that app resolves, and finishes when the extra is missing.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest
{
	@Test
	public void whiteBoardLoadsUrlAndFinishesWithOk()
	{
		// the manifest's Application has started the app with the lite configuration
		assertTrue(ApplicationStatus.getInstance().getConfiguration() instanceof DradatroConfiguration);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageWhiteBoardActivity.class).putExtra("url", "http://localhost/board");
		MessageWhiteBoardActivity activity = Robolectric.buildActivity(MessageWhiteBoardActivity.class, intent).setup().get();
		WebView board = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost/board", shadowOf(board).getLastLoadedUrl());

		// Back on the message board ends the screen with RESULT_OK, not with a canceled result.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void redirectLoadsUrlAndOpensTheAppAtTheCustomScheme()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewRedirectActivity.class).putExtra("REDIRECT_URL", "exampleapp:done");
		WebViewRedirectActivity activity = Robolectric.buildActivity(WebViewRedirectActivity.class, intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.web_view_container)).getChildAt(0);
		assertEquals("exampleapp:done", shadowOf(webView).getLastLoadedUrl());

		// the app is not installed yet: nothing opens
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The launcher intent carries the main action, the launcher category and the package, so
		// the package manager can resolve it; the second progress call then finds the package and
		// starts it.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.app");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.app";
		info.activityInfo.name = "com.example.app.Main";
		// Registering the resolve info changes only the package manager's answer; the WebView and
		// the progress value stay the same as in the first call.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals("com.example.app", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void redirectWithoutUrlFinishes()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewRedirectActivity.class).putExtra("other", 1);
		// With no REDIRECT_URL extra, the activity is already finishing when setup returns.
		assertTrue(Robolectric.buildActivity(WebViewRedirectActivity.class, intent).setup().get().isFinishing());
	}
}
