/*
 * Drives the measurement service end to end under Robolectric. Session commands go through the
 * EventManager, and GPS fixes go through the shadow LocationManager. Results are read from the
 * shared CurrentSessionViewModel and the content provider. Each test creates and binds a new
 * service and registers a Recorder for started, paused and completed events; teardown destroys the
 * service and unregisters it, since the EventManager and the view model are singletons shared
 * across tests. Further tests check that a silent GPS provider is dropped and later requested
 * again, and that a heart rate monitor and fitness equipment feed the session.
 */
package com.dradatro.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.system.InvalidSessionEvent;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionPausedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.CurrentSessionViewModel.SessionState;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.lf.api.EquipmentManager;
import com.lf.api.controller.usb.ProtocolCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SensorMeasurementServiceTest
{
	/**
	 * Records the session events the service fires.
	 */
	public static class Recorder
	{
		/**
		 * A copy-on-write list can be read by the test while events are still being added.
		 */
		final List<Object> events = new CopyOnWriteArrayList<Object>();

		/**
		 * The three handlers share the name "on". setUp registers each one under that name, and
		 * the event class picks the overload.
		 */
		public void on(SessionStartedEvent event)
		{
			events.add(event);
		}

		public void on(SessionPausedEvent event)
		{
			events.add(event);
		}

		public void on(SessionCompletedEvent event)
		{
			events.add(event);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	private final CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
	private final Recorder recorder = new Recorder();
	private ServiceController<SensorMeasurementService> service;

	@Before
	public void setUp()
	{
		EventManager.getInstance().registerObserver(recorder, "on", SessionStartedEvent.class);
		EventManager.getInstance().registerObserver(recorder, "on", SessionPausedEvent.class);
		EventManager.getInstance().registerObserver(recorder, "on", SessionCompletedEvent.class);
		// Settings are applied before the service is created, so they hold from its creation.
		DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().useDradatroElevationService.set(false);
		// GPS is enabled before creation, so the service registers the one GPS listener that the
		// timeout test counts.
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		service = Robolectric.buildService(SensorMeasurementService.class).create();
		service.bind();
	}

	@After
	public void tearDown()
	{
		// The service is destroyed before the recorder is unregistered, so session events fired
		// during shutdown are still recorded.
		service.destroy();
		EventManager.getInstance().unregisterObserver(recorder, SessionStartedEvent.class);
		EventManager.getInstance().unregisterObserver(recorder, SessionPausedEvent.class);
		EventManager.getInstance().unregisterObserver(recorder, SessionCompletedEvent.class);
	}

	/**
	 * A GPS fix each two seconds, about 11 m north of the one before; the sensor stamps each with
	 * the wall clock, which must move on between two.
	 */
	private void simulateFixes(int first, int count) throws InterruptedException
	{
		// Fix i lies 0.0001 degrees (about 11.1 m) north of fix i-1 and carries a time of 2000 ×
		// (i+1) ms, so fix 0 is stamped 2000 ms.
		for (int i = first; i < first + count; i++)
		{
			Thread.sleep(2);
			// Advancing the looper clock by 2 s before each fix puts the fixes two seconds apart
			// in the looper's time as well.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(48.0 + i * 0.0001);
			location.setLongitude(15.44);
			location.setAltitude(300);
			location.setAccuracy(5f);
			location.setSpeed(5.5f);
			location.setTime(2000L * (i + 1));
			// The elapsed time comes from SystemClock, which follows the shadow clock advanced
			// above.
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			locationManager.simulateLocation(location);
			// Idling after the fix lets the listener handle it before the method returns.
			ShadowLooper.idleMainLooper();
		}
	}

	private static void await(Callable<Boolean> condition) throws Exception
	{
		// Polls up to 250 times at 20 ms, about 5 s. The final assertion checks the condition once
		// more, so a timeout fails.
		for (int i = 0; i < 250 && !condition.call(); i++)
		{
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	@Test
	public void aSessionIsTrackedPausedAndSavedWithItsTraceThenSummed() throws Exception
	{
		EventManager.getInstance().fire(new StartSessionEvent());
		assertTrue(recorder.events.get(0) instanceof SessionStartedEvent);
		assertEquals(SessionState.RUNNING, session.sessionState.get());

		// Three fixes give two steps of about 11.1 m each, hence the 22.2 m expected below.
		simulateFixes(0, 3);
		final float distance = session.distance.get();
		assertEquals(22.2f, distance, 0.5f);
		// 19.8 is the fixes' 5.5 m/s in km/h (5.5 × 3.6).
		assertEquals(19.8f, session.speed.get(), 0.1f);
		// The altitude is polled instead of read at once.
		await(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return session.altitude.get() == 300f;
			}
		});

		EventManager.getInstance().fire(new PauseSessionEvent(true));
		assertEquals(SessionState.PAUSED, session.sessionState.get());
		// Index 1 is the pause event, following the start event at index 0.
		assertTrue(((SessionPausedEvent) recorder.events.get(1)).isPaused());
		// moving on ends no manual pause
		EventManager.getInstance().fire(new ProcessedSensorEvent<AutoPauseData>(Sensor.SourceType.AUTOPAUSE, Sensor.SourceCategory.SPECIAL,
				new AutoPauseData(1L, 1L, false, 10f), 3, true));
		assertEquals(SessionState.PAUSED, session.sessionState.get());
		// Two more fixes during the pause, i = 3 and 4, leave the distance exactly unchanged.
		simulateFixes(3, 2);
		assertEquals(distance, session.distance.get(), 0f);

		// The session is marked invalid before it is stopped, and the saved row then counts as
		// invalid.
		EventManager.getInstance().fire(new InvalidSessionEvent(1));
		EventManager.getInstance().fire(new StopSessionEvent());
		assertEquals(SessionState.STOPPED, session.sessionState.get());
		assertTrue(recorder.events.get(2) instanceof SessionCompletedEvent);
		assertTrue(session.isSessionInvalid());

		// Exactly one session row is saved, with the distance reached before the pause and a
		// runtime equal to the view model's duration.
		Cursor row = app.getContentResolver().query(DradatroContentProvider.sessionsUri, new String[] { "_ID", "distance", "runtime" }, null, null, null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(distance, row.getFloat(1), 0f);
		assertEquals((long) session.duration.get(), row.getLong(2));
		Cursor trace = app.getContentResolver().query(DradatroContentProvider.sessionGpsUri, new String[] { "internalSessionId" }, null, null, null);
		// Only the three fixes made before the pause are in the trace. The last row's session id
		// must match the saved session's _ID.
		assertEquals(3, trace.getCount());
		trace.moveToLast();
		assertEquals(row.getInt(0), trace.getInt(0));

		// After the stop, the next started activity is the summary screen for the saved session.
		Intent summary = shadowOf(app).getNextStartedActivity();
		assertEquals("com.dradatro.android.activities.AdditionalInfoActivity", summary.getComponent().getClassName());
		assertEquals(row.getInt(0), summary.getIntExtra("sessionId", -1));
	}

	@Test
	public void aSilentGpsIsStoppedAfterItsTimeoutAndStartedAgain() throws Exception
	{
		// Right after setup the service has exactly one GPS listener.
		assertEquals(1, locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

		// After 30 s of looper time with no fix, the listener is expected to be removed.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		await(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
			}
		});

		// Within 10 more seconds the listener is expected to be registered again.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		await(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size() == 1;
			}
		});
	}

	@Test
	public void sensorsChosenInTheSettingsOrByTheSessionFeedIt() throws Exception
	{
		// the heart rate monitor picked in the settings
		EventManager.getInstance().fire(new SensorConfigurationChangedEvent(Sensor.SourceType.HEART_RATE_ANTPLUS, Sensor.SourceCategory.HEART_RATE));
		AntPlusHeartRatePcc.grantLastRequest().receiveHeartRate(80);
		await(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return session.heartRate.get() == 80;
			}
		});

		// a live-tracking session named "lifeFitness" counts the fitness equipment's distance
		Robolectric.setupService(EquipmentManager.class);
		StartSessionEvent start = new StartSessionEvent(true, 0);
		start.setRequestedName(true, "lifeFitness");
		EventManager.getInstance().fire(start);
		assertTrue(session.isLifeFitnessSession());
		// Only bytes 3 and 4 of the 31-value command stream are set; the session distance is then
		// awaited at 300.
		int[] stream = new int[31];
		stream[3] = 0x01;
		stream[4] = 0x2C;
		EquipmentManager.getInstance().onCommandReceived(new ProtocolCommand((byte) 19, stream));
		await(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return session.distance.get() == 300f;
			}
		});
		// The equipment data leaves the session running rather than paused.
		assertFalse(session.isSessionPaused());
	}
}
