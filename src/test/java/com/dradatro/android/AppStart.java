package com.dradatro.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.amazon.AmazonDownloadHelper;
import com.dradatro.android.common.docomo.DocomoAuthHelper;
import com.dradatro.android.common.voicefeedback.VoiceFeedbackDownloadManager;
import com.dradatro.android.maps.GoogleV2OsmTileProvider;
import com.dradatro.android.sensor.altitude.canyon20.RTElevationTile;
import com.dradatro.android.sensor.weather.WundergroundWeatherSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command: {@code mvn -q test -Dtest=AppStart [-Dactivity=<activity class>]}. Starts the
 * stub server on a free loopback port and points the base URL setting (system property
 * webservice.baseUrl), the voice-pack host, the elevation tile URL, the weather URL, the story
 * files' endpoint, the Docomo login server, the map tile URL and the terms page at it, then the Application of the
 * manifest, then the LAUNCHER activity or the one named; prints the screen's visible texts and
 * writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		// The Application is created lazily, on the first call below, so it sees the property.
		StubServer server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
		VoiceFeedbackDownloadManager.voicePackHost = "http://127.0.0.1:" + server.getPort();
		RTElevationTile.tileUrlFormat = server.getBaseUrl() + "%s/%d/%d";
		WundergroundWeatherSensor.weatherUrlFormat = server.getBaseUrl() + "api/YOUR_WUNDERGROUND_API_KEY/conditions/q/%s.json";
		AmazonDownloadHelper.endpoint = "http://127.0.0.1:" + server.getPort();
		DocomoAuthHelper.authServerUrl = server.getBaseUrl() + "docomo/";
		GoogleV2OsmTileProvider.tileUrlFormat = server.getBaseUrl() + "tiles/%s/%d/%d/%d.png";
		DradatroConfiguration.termsAndConditionsUrl = server.getBaseUrl() + "terms";
		System.out.println("Stub server at " + server.getBaseUrl());
		try
		{
			show();
		}
		finally
		{
			server.stop();
		}
	}

	private void show() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity", "");
		Intent intent;
		if (name.isEmpty())
		{
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (intent == null)
			{
				throw new IllegalStateException("The manifest has no LAUNCHER activity: name one with -Dactivity=<class>");
			}
		}
		else
		{
			intent = new Intent(context, Class.forName(name));
		}
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		ShadowLooper.idleMainLooper();

		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		System.out.println("Started " + activityClass.getName() + (activity.isFinishing() ? " (finishing)" : ""));
		printTexts(decor);

		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + png.getAbsolutePath());
	}

	private static void printTexts(View view)
	{
		if (!view.isShown())
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println(view.getClass().getSimpleName() + " " + idName(view) + " \"" + ((TextView) view).getText() + "\"");
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static String idName(View view)
	{
		try
		{
			return view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
		}
		catch (Resources.NotFoundException e)
		{
			return String.valueOf(view.getId());
		}
	}
}
