package com.dradatro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dradatro.android.contentProvider.ContentProviderManager;
import com.dradatro.android.net.DradatroWebserviceDataWrapper;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The route search against the stub server, which the app's base URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RouteSearchActivityTest
{
	private StubServer	server;

	@Before
	public void startServer() throws Exception
	{
		server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		System.setProperty("webservice.baseUrl", server.getBaseUrl());
		RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer()
	{
		server.stop();
		System.clearProperty("webservice.baseUrl");
	}

	@Test
	public void aFetchedTraceStoresItsRouteForTheDetailScreen() throws Exception
	{
		String id = seedRoute("Ring", 3, 48.2, 16.37, ",\"tags\":[\"asphalt\",\"family\",\"nosuchtag\"]");
		ContentProviderManager manager = ContentProviderManager.getInstance(RuntimeEnvironment.getApplication());
		final CountDownLatch done = new CountDownLatch(1);
		Webservice.getRouteTrace(DradatroWebserviceDataWrapper.getRouteTraceHelper(), id, new NetworkListener()
		{
			public void onSuccess(int status, Object result)
			{
				done.countDown();
			}

			public void onError(int code, Exception exception, String body)
			{
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertFalse(manager.isRouteDeleted(id));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class).putExtra("RouteDetailActivity:routeServerId", id);
		RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
		assertEquals("Ring", ((TextView) detail.findViewById(R.id.activity_route_detail_name)).getText().toString());
		assertEquals("Asphalt, Family", ((TextView) detail.findViewById(R.id.activity_route_detail_tags)).getText().toString());
	}

	private String seedRoute(String name, int sportType, double latitude, double longitude, String extra) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "admin/routes").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(("{\"entry\":{\"name\":\"" + name + "\",\"sportType\":" + sportType + ",\"startLatitude\":" + latitude + ",\"startLongitude\":" + longitude
					+ "},\"points\":[[" + latitude + "," + longitude + ",170]]" + extra + "}").getBytes("UTF-8"));
		}
		String body = new String(connection.getInputStream().readAllBytes(), "UTF-8");
		return body.replaceAll(".*\"id\":\"([^\"]*)\".*", "$1");
	}
}
