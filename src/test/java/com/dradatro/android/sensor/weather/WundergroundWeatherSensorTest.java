/*
 * Checks fetching the current weather for a fix from a stub HTTP server and caching it per place.
 * The test seeds conditions through the server's admin endpoint and points the sensor's static URL
 * format at the server. It then feeds a fix through a LocationController. Because the flush here
 * yields no task, the test builds the sensor's first anonymous inner class by reflection and runs
 * it directly. It then asserts the recorded weather values and how the cache judges nearby,
 * distant and aged places. The finally block restores the static URL format so it does not leak
 * into other tests.
 */
package com.dradatro.android.sensor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dradatro.android.common.util.CommonConstants.Direction;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.WeatherData;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.sensor.Sensor.SourceCategory;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.sensor.location.LocationController;
import com.dradatro.android.sensor.location.LocationPipelineTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WundergroundWeatherSensorTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a GPS-provider location with only latitude and longitude set, enough for the request
	 * and for the cache checks.
	 */
	private static Location place(double latitude, double longitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void theWeatherOfAPlaceIsFetchedPastTheAdFreeGateAndCachedForThatPlace() throws Exception
	{
		// The server's address is read back from it rather than fixed, and the URL format below is
		// built from it.
		StubServer server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
		// The static format is saved here so the finally block can put it back.
		String weatherUrlFormat = WundergroundWeatherSensor.weatherUrlFormat;
		// The %s receives "latitude,longitude" of the fix, as the request checked further down
		// shows.
		WundergroundWeatherSensor.weatherUrlFormat = server.getBaseUrl() + "api/YOUR_WUNDERGROUND_API_KEY/conditions/q/%s.json";
		LocationPipelineTest.Recorder recorder = new LocationPipelineTest.Recorder();
		LocationController locations = new LocationController(context);
		WundergroundWeatherSensor sensor = new WundergroundWeatherSensor(context, locations);
		WeatherController controller = new WeatherController();
		controller.setSourceType(sensor.getType(), sensor.getTimeout());
		sensor.subscribe(controller);
		try
		{
			// This admin POST is the server's first logged request, which is why the weather GET
			// is read at index 1 below.
			HttpURLConnection post = (HttpURLConnection) new URL(server.getBaseUrl() + "admin/weather").openConnection();
			post.setRequestMethod("POST");
			post.setDoOutput(true);
			try (OutputStream out = post.getOutputStream())
			{
				out.write(("{\"latitude\":47.08,\"longitude\":15.42,\"icon\":\"partlycloudy\",\"temp_c\":17.4,\"wind_kph\":11.0,"
						+ "\"relative_humidity\":\"65%\",\"wind_degrees\":240}").getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(200, post.getResponseCode());
			sensor.start();
			// The fix at 47.07, 15.44 is the place whose coordinates appear in the request path
			// and which the cache then holds.
			locations.set(new ProcessedSensorEvent<LocationData>(SourceType.LOCATION_GPS, SourceCategory.LOCATION,
					new LocationData(1000L, place(47.07, 15.44), SourceType.LOCATION_GPS), 3, true));

			// the lite build is not ad-free: the flush gets no task
			assertNull(sensor.getCleanupTask());

			// past that gate: the task an ad-free build's flush gets for the location
			Constructor<?> task = Class.forName(WundergroundWeatherSensor.class.getName() + "$1").getDeclaredConstructor(WundergroundWeatherSensor.class, long.class);
			task.setAccessible(true);
			// The time is captured once so the weather timestamp can be compared exactly with it
			// below.
			long now = System.currentTimeMillis();
			((Runnable) task.newInstance(sensor, now)).run();
			// The recorder is drained before its list is read.
			recorder.drain();

			assertEquals("GET api/YOUR_WUNDERGROUND_API_KEY/conditions/q/47.07,15.44.json", server.getRequests().get(1).toString());
			assertEquals(1, recorder.processed.size());
			assertEquals(SourceType.WUNDERGROUND_WEATHER_ONLINE, recorder.processed.get(0).getSourceType());
			WeatherData weather = (WeatherData) recorder.processed.get(0).getSensorData();
			assertEquals(now, weather.getTimestamp());
			// The seeded 17.4 °C comes back as exactly 17, since the tolerance is zero.
			assertEquals(17f, weather.getDegreeCelsius(), 0f);
			// "partlycloudy" is clear (1), 240 degrees south-west
			assertEquals(1, weather.getCondition());
			assertEquals(Direction.SouthWest, weather.getWindDirection());
			// The seeded string "65%" arrives as the number 65.
			assertEquals(65f, weather.getRelativeHumidity(), 0f);
			assertEquals(11f, weather.getWindSpeed(), 0f);

			// the place's weather is cached: a flush nearby takes it from there instead of asking
			assertTrue(sensor.weatherCache.isCacheValid(place(47.1, 15.5)));
			assertFalse(sensor.weatherCache.isCacheValid(place(48.2, 16.37)));
			// Moving the cache time back two hours (7,200,000 ms) makes it invalid even at the
			// exact cached place, so age alone ends validity.
			sensor.weatherCache.updateTimestamp(now - 2 * 60 * 60 * 1000);
			assertFalse(sensor.weatherCache.isCacheValid(place(47.07, 15.44)));
		}
		finally
		{
			recorder.unregister();
			sensor.stop();
			server.stop();
			WundergroundWeatherSensor.weatherUrlFormat = weatherUrlFormat;
		}
	}
}
