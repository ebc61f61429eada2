/*
 * Runs GPS fixes through the location pipeline as the sensor manager wires it: a GpsLocationSensor
 * subscribed to a LocationController that follows session start and pause events. One test adds a
 * GpsAltitudeSensor and AltitudeController fed from that controller. The Recorder captures
 * processed and remaining-value events from the shared EventManager. Its drain waits for
 * background deliveries by firing a marker event asynchronously and awaiting its arrival. Fixes
 * come either from the shadow LocationManager, with the looper clock advanced between them, or
 * straight through the sensor's set, and every observer is unregistered after each test.
 */
package com.dradatro.android.sensor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.sensor.LocationEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.ReceiveRemainingSensorValuesEvent;
import com.dradatro.android.events.sensor.RemainingSensorValuesReceivedEvent;
import com.dradatro.android.events.system.SessionPausedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.sensor.altitude.AltitudeController;
import com.dradatro.android.sensor.altitude.GpsAltitudeSensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocationPipelineTest
{
	/**
	 * Records what the sensor controllers post through the EventManager.
	 */
	public static class Recorder
	{
		/**
		 * Copy-on-write lists, because events may be added from a background delivery while the
		 * test reads them.
		 */
		public final List<ProcessedSensorEvent> processed = new CopyOnWriteArrayList<ProcessedSensorEvent>();
		public final List<RemainingSensorValuesReceivedEvent> remaining = new CopyOnWriteArrayList<RemainingSensorValuesReceivedEvent>();
		/**
		 * Replaced on each drain and counted down by onDrained when the marker arrives.
		 */
		private CountDownLatch drained;

		public Recorder()
		{
			EventManager.getInstance().registerObserver(this, "onProcessed", ProcessedSensorEvent.class);
			EventManager.getInstance().registerObserver(this, "onRemaining", RemainingSensorValuesReceivedEvent.class);
			EventManager.getInstance().registerObserver(this, "onDrained", ReceiveRemainingSensorValuesEvent.class);
		}

		public void onProcessed(ProcessedSensorEvent event)
		{
			processed.add(event);
		}

		public void onRemaining(RemainingSensorValuesReceivedEvent event)
		{
			remaining.add(event);
		}

		public void onDrained(ReceiveRemainingSensorValuesEvent event)
		{
			drained.countDown();
		}

		/**
		 * Waits until the events fired in the background before this call have been delivered.
		 */
		public void drain() throws InterruptedException
		{
			// The latch is created before the marker is fired, so its arrival cannot be missed.
			drained = new CountDownLatch(1);
			// Fired asynchronously behind the earlier background events; its arrival at onDrained
			// is taken to mean those have been delivered.
			EventManager.getInstance().fireAsync(new ReceiveRemainingSensorValuesEvent());
			// Fails the test if the marker has not come back within five seconds.
			assertTrue(drained.await(5, TimeUnit.SECONDS));
		}

		public List<Object> of(SourceType type)
		{
			List<Object> values = new ArrayList<Object>();
			for (ProcessedSensorEvent event : processed)
			{
				if (event.getSourceType() == type)
				{
					// The cast to Object keeps each value's own boxed type. Without it, the
					// conditional would promote both branches to one numeric type, and the float
					// altitudes would no longer equal the expected float values.
					values.add(event.getSensorData() instanceof AltitudeData ? (Object) ((AltitudeData) event.getSensorData()).getAltitude()
							: ((LocationData) event.getSensorData()).getLocation().getLatitude());
				}
			}
			return values;
		}

		public void unregister()
		{
			EventManager.getInstance().unregisterObserver(this, ProcessedSensorEvent.class);
			EventManager.getInstance().unregisterObserver(this, RemainingSensorValuesReceivedEvent.class);
			EventManager.getInstance().unregisterObserver(this, ReceiveRemainingSensorValuesEvent.class);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	private Recorder recorder;
	private LocationController controller;

	@Before
	public void setUp()
	{
		recorder = new Recorder();
	}

	@After
	public void tearDown()
	{
		recorder.unregister();
		// The controller was registered for session events on the shared EventManager in
		// startSession, so it is removed by hand.
		if (controller != null)
		{
			EventManager.getInstance().unregisterObserver(controller, SessionStartedEvent.class);
			EventManager.getInstance().unregisterObserver(controller, SessionPausedEvent.class);
		}
	}

	static Location fix(String provider, double latitude, double altitude, float accuracy, long time)
	{
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(15.44);
		location.setAltitude(altitude);
		location.setAccuracy(accuracy);
		// Every fix carries 5.5 m/s, which is 11 m per 2 s, matching the spacing simulateFixes
		// uses.
		location.setSpeed(5.5f);
		location.setTime(time);
		// Elapsed realtime is read from the Robolectric clock, which the looper idling in
		// simulateFixes moves on.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/**
	 * A GPS sensor and the location controller joined as the SensorManager joins them, in a
	 * started session.
	 */
	private GpsLocationSensor startSession()
	{
		GpsLocationSensor sensor = new GpsLocationSensor(context);
		controller = new LocationController(context);
		// Same order as the sensor manager uses. The sensor subscribes, the controller takes the
		// sensor's type and timeout, and the controller registers for session events. Only then
		// does the sensor start and the session start fire.
		sensor.subscribe(controller);
		controller.setSourceType(sensor.getType(), sensor.getTimeout());
		EventManager.getInstance().registerObserver(controller, EventMethod.SESSION_STARTED.getName(), SessionStartedEvent.class,
				EventManager.EventMethodCallType.SUPERCLASS);
		EventManager.getInstance().registerObserver(controller, EventMethod.SESSION_PAUSED.getName(), SessionPausedEvent.class,
				EventManager.EventMethodCallType.SUPERCLASS);
		sensor.start();
		EventManager.getInstance().fire(new SessionStartedEvent(false, 1, false, "ride"));
		return sensor;
	}

	/**
	 * Fixes two seconds apart, about 11 m north of each other, on the device's clock. The sensor
	 * stamps each with the wall clock, which must move on between two.
	 */
	private void simulateFixes(double[] altitudes, int first) throws InterruptedException
	{
		for (int i = 0; i < altitudes.length; i++)
		{
			// The 2 ms sleep moves the wall clock the sensor stamps each fix with. The idle moves
			// the looper clock 2 s, matching the 2000 ms between fix times.
			Thread.sleep(2);
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			// Latitude steps of 0.0001° are about 11 m, and fix times run 2000, 4000 and on from
			// first, so a later call can continue a series.
			locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.0 + (first + i) * 0.0001, altitudes[i], 5f, 2000L * (first + i + 1)));
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void gpsFixesOfARunningSessionArePublishedFiltered() throws Exception
	{
		GpsLocationSensor sensor = startSession();

		simulateFixes(new double[] {300, 300, 300}, 0);

		assertTrue(sensor.isActive());
		// All three fixes pass the filters, and the controller's last location timestamp is that
		// of the third processed one.
		assertEquals(Arrays.<Object>asList(48.0, 48.0001, 48.0002), recorder.of(SourceType.LOCATION_GPS));
		assertEquals(Long.valueOf(recorder.processed.get(2).getSensorData().getTimestamp()), controller.getLastLocationTimestamp());

		// a fix the filters drop is held back until the values are flushed
		Thread.sleep(2);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// With 80 m accuracy the filters drop this fix, so no fourth processed event appears.
		locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.0003, 300, 80f, 8000L));
		ShadowLooper.idleMainLooper();
		assertEquals(3, recorder.processed.size());
		// Flushing publishes the held fix as a remaining-values event.
		controller.flushRemainingValues();
		assertEquals(48.0003, ((LocationData) recorder.remaining.get(0).getProcessedEvent().getSensorData()).getLocation().getLatitude(), 0);
		sensor.stop();
	}

	@Test
	public void processedGpsFixesGiveSmoothedAltitudes() throws Exception
	{
		GpsLocationSensor sensor = startSession();
		// The altitude sensor reads from the location controller, so altitudes follow the
		// processed GPS fixes.
		GpsAltitudeSensor altitudeSensor = new GpsAltitudeSensor(controller);
		AltitudeController altitudeController = new AltitudeController();
		altitudeSensor.subscribe(altitudeController);
		altitudeController.setSourceType(altitudeSensor.getType(), altitudeSensor.getTimeout());
		altitudeSensor.start();

		double[] altitudes = {300, 310, 310, 310, 310};
		for (int i = 0; i < altitudes.length; i++)
		{
			Location fix = fix(LocationManager.GPS_PROVIDER, 48.0 + i * 0.0001, altitudes[i], 5f, 2000L * (i + 1));
			// Sets location events on the sensor directly, bypassing the location manager and the
			// looper; the results arrive through background delivery, which the drain waits for.
			sensor.set(new LocationEvent(SourceType.LOCATION_GPS, new LocationData(fix.getTime(), fix, SourceType.LOCATION_GPS)));
		}
		// The expected altitudes trace as 300; (300 + 310) / 2 = 305; (300 + 310 + 310) / 3 =
		// 920/3; (300 + 3 × 310) / 4 = 307.5; and then four of 310 give 310.
		recorder.drain();

		// the mean of the last three altitudes and the current one
		assertEquals(Arrays.<Object>asList(300f, 305f, 920f / 3, 307.5f, 310f), recorder.of(SourceType.ALTITUDE_GPS));
		altitudeSensor.stop();
	}

	@Test
	public void theLastAcceptedFixIsReplayedAfterAPause() throws Exception
	{
		startSession();
		simulateFixes(new double[] {300, 300}, 0);
		// After the pause, starting the controller again yields exactly one remaining-values
		// event, and its current value is the second, last accepted fix.
		EventManager.getInstance().fire(new SessionPausedEvent(true));

		controller.onStart();

		assertEquals(1, recorder.remaining.size());
		assertEquals(48.0001, ((LocationData) ((ProcessedSensorEvent) controller.get()).getSensorData()).getLocation().getLatitude(), 0);
	}

	@Test
	public void stoppingTheSourcesPublishesTheMostAccurateLastKnownFixAsANetworkFix()
	{
		// GPS reports 50 m accuracy and network 20 m, so the network fix is the more accurate and
		// is chosen.
		locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 48.1, 300, 50f, 1000L));
		locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 48.2, 300, 20f, 2000L));
		LocationController locationController = new LocationController(context);

		// No sensor runs here. The chosen fix becomes the controller's value, marked not
		// processed, and no processed event is recorded.
		locationController.stopSources();

		ProcessedSensorEvent event = (ProcessedSensorEvent) locationController.get();
		assertEquals(SourceType.LOCATION_NETWORK, event.getSourceType());
		assertEquals(48.2, ((LocationData) event.getSensorData()).getLocation().getLatitude(), 0);
		assertFalse(event.isProcessed());
		assertTrue(recorder.processed.isEmpty());
	}
}
