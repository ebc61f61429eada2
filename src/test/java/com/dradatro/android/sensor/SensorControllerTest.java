/*
 * Exercises SensorController through small test subclasses. One is a location source that pushes
 * events with given timestamps, one a controller that records the timestamps it processes, and one
 * a filter that records the session state it is told. The first test checks that a session start
 * fired through the EventManager reaches the controller and its filters, and how pause, resume,
 * completion and restart change the filter state. The second test subscribes two sources to one
 * controller. It checks which samples are processed, which source is announced as available, and
 * when the controller counts as timed out.
 */
package com.dradatro.android.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorAvailableEvent;
import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionPausedEvent;
import com.dradatro.android.events.system.SessionResumedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.sensor.Sensor.SourceCategory;
import com.dradatro.android.sensor.Sensor.SourceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorControllerTest
{
	/**
	 * A Sensor with no hardware: start and stop do nothing, and samples enter only through
	 * deliver.
	 */
	static class LocationSource extends Sensor<SensorEvent>
	{
		LocationSource(SourceType type)
		{
			super(SourceCategory.LOCATION, type, SensorConnectMoment.APPLICATION_START, SensorEvent.class);
		}

		/**
		 * The timestamp fills both time values of the SensorData, and set hands the event on to
		 * the subscribed controllers.
		 */
		void deliver(long timestamp)
		{
			set(new SensorEvent<SensorData>(type, category, new SensorData(timestamp, timestamp, type), 3, false));
		}

		public void start()
		{
		}

		public void stop()
		{
		}

		public List<Integer> getReconnectIntervals()
		{
			return null;
		}

		public int getPriority()
		{
			return 0;
		}

		public int getTimeout()
		{
			// The second test passes the same 4000 ms to setSourceType.
			return 4000;
		}

		public int getSampleRate()
		{
			return 1000;
		}
	}

	static class LocationSink extends SensorController<SensorEvent<SensorData>, ProcessedSensorEvent, SensorData>
	{
		/**
		 * Timestamps in the order processEvent received them; samples the controller drops never
		 * reach this list.
		 */
		final List<Long> processed = new ArrayList<Long>();

		LocationSink()
		{
			super(SourceCategory.LOCATION, ProcessedSensorEvent.class);
		}

		protected long processEvent(SensorEvent<SensorData> event, SourceType type, SourceCategory category)
		{
			processed.add(event.getSensorData().getTimestamp());
			return event.getSensorData().getTimestamp();
		}

		public List<SourceType> getSupportedTypes()
		{
			return null;
		}

		public void startSources()
		{
		}

		public void stopSources()
		{
		}
	}

	static class SessionFilter implements Filter<SensorData>
	{
		int sessionType;
		String state;

		public SensorData apply(SensorData data)
		{
			return data;
		}

		/**
		 * Joins the last arguments as "running/paused" so that one string comparison checks both.
		 */
		public void updateState(boolean running, boolean paused)
		{
			state = running + "/" + paused;
		}

		public void setSessionType(int type)
		{
			sessionType = type;
		}
	}

	public static class AvailabilityObserver
	{
		final List<SourceType> available = new ArrayList<SourceType>();

		public void sensorAvailable(SensorAvailableEvent event)
		{
			available.add(event.getSourceType());
		}
	}

	@Test
	public void aFiredSessionStartReachesTheControllerAndItsFilters()
	{
		LocationSink controller = new LocationSink();
		SessionFilter filter = new SessionFilter();
		// The filter is added before the start event fires, so it receives the session type and
		// state.
		controller.addFilter(filter);
		// as the SensorManager registers its controllers
		EventManager.getInstance().registerObserver(controller, EventMethod.SESSION_STARTED.getName(), SessionStartedEvent.class,
				EventManager.EventMethodCallType.SUPERCLASS);
		// The second constructor argument, 1, is the session type the filter ends up with.
		EventManager.getInstance().fire(new SessionStartedEvent(false, 1, false, "x"));
		// Unregistering right after the fire keeps the singleton EventManager from calling this
		// controller during other tests.
		EventManager.getInstance().unregisterObserver(controller, SessionStartedEvent.class);

		assertEquals(1, filter.sessionType);
		assertEquals("true/false", filter.state);

		// the filters leave a pause with the resume, and with the next session after a stop
		controller.onSessionPaused(new SessionPausedEvent(true));
		controller.onSessionResumed(new SessionResumedEvent(true));
		assertEquals("true/false", filter.state);
		controller.onSessionPaused(new SessionPausedEvent(true));
		controller.onSessionCompleted(new SessionCompletedEvent(1));
		controller.onSessionStarted(new SessionStartedEvent(false, 1, false, "x"));
		assertEquals("true/false", filter.state);
	}

	@Test
	public void keepsNewerSamplesOfTheChosenSourceAndAnnouncesABetterOne()
	{
		LocationSink controller = new LocationSink();
		// The network source is the chosen one, with a 4000 ms timeout.
		controller.setSourceType(SourceType.LOCATION_NETWORK, 4000);
		LocationSource network = new LocationSource(SourceType.LOCATION_NETWORK);
		LocationSource gps = new LocationSource(SourceType.LOCATION_GPS);
		// Both sources feed the same controller, but only samples of the chosen type are
		// processed.
		network.subscribe(controller);
		gps.subscribe(controller);
		AvailabilityObserver observer = new AvailabilityObserver();
		EventManager.getInstance().registerObserver(observer, "sensorAvailable", SensorAvailableEvent.class);

		network.deliver(2000);
		network.deliver(1000);
		network.deliver(3000);
		// The GPS sample is not processed; it only fires one SensorAvailableEvent for its type.
		gps.deliver(4000);
		// The observer is removed so it does not collect announcements from later tests.
		EventManager.getInstance().unregisterObserver(observer, SensorAvailableEvent.class);

		// the older sample is dropped; GPS has the higher code, so it is only announced
		assertEquals(Arrays.asList(2000L, 3000L), controller.processed);
		assertEquals(Arrays.asList(SourceType.LOCATION_GPS), observer.available);
		// The last processed sample is at 3000. With the 4000 ms timeout the controller counts as
		// timed out only after 7000, so 7000 itself is still in time.
		assertFalse(controller.isTimedOut(7000L));
		assertTrue(controller.isTimedOut(7001L));
	}
}
