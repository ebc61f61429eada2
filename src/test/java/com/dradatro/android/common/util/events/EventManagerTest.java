/*
 * Checks that EventManager calls the observer method registered by name for an event class, on the
 * firing thread for fire and on another thread for fireAsync, and that delivery stops after
 * unregistering. The test uses the shared singleton, so the registrations carry over from one step
 * to the next.
 */
package com.dradatro.android.common.util.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.system.DetailTraceLoadedEvent;
import com.dradatro.android.events.system.ExitApplicationEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest
{
	/**
	 * Observes as the history screens do: a public method named by EventMethod.
	 */
	public static class TraceObserver
	{
		/**
		 * A copy-on-write list, because the async delivery adds to it from another thread; the
		 * latch counts the one synchronous and the one asynchronous delivery.
		 */
		final List<Thread> deliveries = new CopyOnWriteArrayList<Thread>();
		final CountDownLatch delivered = new CountDownLatch(2);

		public void onDetailTraceLoaded(DetailTraceLoadedEvent event)
		{
			deliveries.add(Thread.currentThread());
			delivered.countDown();
		}
	}

	@Test
	public void deliversToTheNamedMethodOnTheCallersThreadOrInTheBackground() throws Exception
	{
		EventManager events = EventManager.getInstance();
		TraceObserver observer = new TraceObserver();
		events.registerObserver(observer, EventMethod.DETAIL_TRACE_LOADED.getName(), DetailTraceLoadedEvent.class);
		// registering again replaces the first registration
		events.registerObserver(observer, EventMethod.DETAIL_TRACE_LOADED.getName(), DetailTraceLoadedEvent.class);

		// An event of another class must not reach the observer, and the single entry expected
		// next also shows that the repeated registration delivers only once.
		events.fire(new ExitApplicationEvent());
		events.fire(new DetailTraceLoadedEvent());
		assertEquals(Arrays.asList(Thread.currentThread()), observer.deliveries);

		events.fireAsync(new DetailTraceLoadedEvent());
		assertTrue(observer.delivered.await(5, TimeUnit.SECONDS));
		// Index 1 is the asynchronous delivery.
		assertNotSame(Thread.currentThread(), observer.deliveries.get(1));

		events.unregisterObserver(observer, DetailTraceLoadedEvent.class);
		events.fire(new DetailTraceLoadedEvent());
		// After unregistering, the count stays at the two earlier deliveries.
		assertEquals(2, observer.deliveries.size());
	}
}
