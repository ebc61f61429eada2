/*
 * Checks that speed-based auto-pause turns a stretch of slow samples into exactly one pause and
 * the later fast samples into exactly one resume. An AutoPauseGpsSpeedSensor wraps a
 * GpsLocationSensor and feeds an AutoPauseController, and a session start reaches the controller
 * through the EventManager. The test first shows that neither a GPS fix nor a bike sample yields
 * an auto-pause sample. It then calls the controller's session handlers directly, feeds raw
 * AutoPauseEvents, and compares the recorded processed events by type, pause flag and timestamp.
 */
package com.dradatro.android.sensor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;
import android.location.LocationManager;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.cadence.SpeedAndCadenceSampleEvent;
import com.dradatro.android.events.sensor.AutoPauseEvent;
import com.dradatro.android.events.sensor.LocationEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionPausedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.sensor.cadence.SpeedAndCadenceSensor;
import com.dradatro.android.sensor.cadence.data.CombinedBikeData;
import com.dradatro.android.sensor.location.GpsLocationSensor;
import com.dradatro.android.sensor.location.LocationPipelineTest;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoPauseControllerTest
{
	@Test
	public void standingStillPausesOnceAndMovingOnResumesOnce() throws Exception
	{
		GpsLocationSensor gpsSensor = new GpsLocationSensor(RuntimeEnvironment.getApplication());
		AutoPauseGpsSpeedSensor sensor = new AutoPauseGpsSpeedSensor(gpsSensor);
		AutoPauseController controller = new AutoPauseController();
		// The controller gets the sensor's type and timeout before it is subscribed, so it is
		// configured before any sample can reach it.
		controller.setSourceType(sensor.getType(), sensor.getTimeout());
		sensor.subscribe(controller);
		sensor.start();
		// The recorder is created before any sample is fed, so it collects every processed event
		// of the loop below.
		LocationPipelineTest.Recorder recorder = new LocationPipelineTest.Recorder();
		// The controller listens only for the session start and is unregistered straight after the
		// event is fired. The later session events therefore reach it only through the direct
		// calls further down.
		EventManager.getInstance().registerObserver(controller, EventMethod.SESSION_STARTED.getName(), SessionStartedEvent.class,
				EventManager.EventMethodCallType.SUPERCLASS);
		EventManager.getInstance().fire(new SessionStartedEvent(false, 3, false, "ride"));
		EventManager.getInstance().unregisterObserver(controller, SessionStartedEvent.class);

		// the lite flavour has no auto-pause: a fix gives the sensor no sample
		Location location = new Location(LocationManager.GPS_PROVIDER);
		gpsSensor.set(new LocationEvent(SourceType.LOCATION_GPS, new LocationData(1000L, location, SourceType.LOCATION_GPS)));
		assertNull(sensor.get());
		// nor does a bike sensor's sample, even with auto-pause switched on by the user
		DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().autoPause.set(true);
		SpeedAndCadenceSensor bike = new SpeedAndCadenceSensor(RuntimeEnvironment.getApplication());
		AutoPauseSpeedAndCadenceSensor bikeAutoPause = new AutoPauseSpeedAndCadenceSensor(bike);
		bikeAutoPause.start();
		bike.set(new SpeedAndCadenceSampleEvent(SourceType.CADENCE, new CombinedBikeData(1000L, 0.5f, 0, 0, 0, 0f)));
		assertNull(bikeAutoPause.get());

		// a session that ended in a manual pause leaves auto-pause on in the next one
		controller.onSessionPaused(new SessionPausedEvent(true));
		controller.onSessionCompleted(new SessionCompletedEvent(1));
		controller.onSessionStarted(new SessionStartedEvent(false, 3, false, "ride"));

		// past that gate: a sample a second, 0.5 km/h for 25 s, then 10 km/h
		for (long time = 1000; time <= 32000; time += 1000)
		{
			// Each sample carries the loop time as both of its time values and starts with its
			// pause flag false; only the speed changes between the two stretches.
			sensor.set(new AutoPauseEvent(new AutoPauseData(time, time, false, time <= 25000 ? 0.5f : 10f)));
		}
		// The recorder is drained before it is unregistered and the sensor stopped, so the list is
		// read only once collection has ended.
		recorder.drain();
		recorder.unregister();
		sensor.stop();

		List<Object> pauses = new ArrayList<Object>();
		for (ProcessedSensorEvent event : recorder.processed)
		{
			// Each event is reduced to one "type flag timestamp" string so the whole sequence can
			// be checked in one assertion; the cast assumes every recorded event carries
			// AutoPauseData.
			pauses.add(event.getSourceType() + " " + ((AutoPauseData) event.getSensorData()).isAutoPause() + " " + event.getSensorData().getTimestamp());
		}
		// Exactly two entries means no repeated pause during the slow stretch and no repeated
		// resume during the fast one.
		assertEquals(Arrays.<Object>asList("AUTOPAUSE true 23000", "AUTOPAUSE false 30000"), pauses);
	}
}
