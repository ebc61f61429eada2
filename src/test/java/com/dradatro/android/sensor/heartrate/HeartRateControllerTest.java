/*
 * Checks that a heart rate controller set to the BLE source passes the samples of a subscribed
 * sensor on as processed events on the EventManager. A minimal HeartRateSensor subclass serves as
 * the strap. A blocking-queue observer takes the heart rate data of each ProcessedSensorEvent in
 * order. The test also covers a zero rate, which is posted but leaves the last timestamp
 * unchanged. It then covers the -1 rate posted both when sources start and when the sensor's
 * quality is reset.
 */
package com.dradatro.android.sensor.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HeartRateControllerTest
{
	/**
	 * Takes the heart rate of each processed event the controllers post.
	 */
	public static class HeartRateObserver
	{
		public final BlockingQueue<RawHeartRateData> received = new LinkedBlockingQueue<RawHeartRateData>();

		public void onProcessed(ProcessedSensorEvent<RawHeartRateData> event)
		{
			received.add(event.getSensorData());
		}

		public RawHeartRateData next() throws InterruptedException
		{
			// Fails after five seconds without an event rather than returning null.
			RawHeartRateData data = received.poll(5, TimeUnit.SECONDS);
			assertTrue("no processed heart rate posted", data != null);
			return data;
		}
	}

	/**
	 * Reports the BLE source type both to the base constructor and from getSourceType, matching
	 * the source the controller is set to.
	 */
	static class Strap extends HeartRateSensor
	{
		Strap()
		{
			super(SourceType.HEART_RATE_BLE);
		}

		protected SourceType getSourceType()
		{
			return SourceType.HEART_RATE_BLE;
		}
	}

	private final HeartRateObserver observer = new HeartRateObserver();

	@Before
	public void listen()
	{
		EventManager.getInstance().registerObserver(observer, "onProcessed", ProcessedSensorEvent.class);
	}

	@After
	public void stopListening()
	{
		EventManager.getInstance().unregisterObserver(observer, ProcessedSensorEvent.class);
	}

	@Test
	public void samplesOfTheChosenSensorArePostedProcessed() throws Exception
	{
		HeartRateController controller = new HeartRateController();
		// The BLE source with a 25000 timeout is chosen before the strap subscribes, so the
		// strap's samples are the ones the controller forwards.
		controller.setSourceType(SourceType.HEART_RATE_BLE, 25000);
		Strap strap = new Strap();
		strap.subscribe(controller);

		// Battery 90 and rate 72 come back as battery status and heart rate, and the timestamp
		// 1000 becomes the controller's last timestamp.
		strap.onDataReceived(new RawHeartRateData(90, 72, -1, 1000, SourceType.HEART_RATE_BLE));
		RawHeartRateData data = observer.next();
		assertEquals(72, data.getHeartRate());
		assertEquals(90, data.getBatteryStatus());
		assertEquals(1000, controller.getLastTimestamp());

		// a rate of 0 is passed on but does not count as a delivery
		strap.onDataReceived(new RawHeartRateData(90, 0, -1, 2000, SourceType.HEART_RATE_BLE));
		assertEquals(0, observer.next().getHeartRate());
		assertEquals(1000, controller.getLastTimestamp());

		// with no source, and when the sensor's quality is reset, the rate is -1
		controller.startSources();
		assertEquals(-1, observer.next().getHeartRate());
		strap.resetQuality();
		assertEquals(-1, observer.next().getHeartRate());
		assertEquals(-1, strap.get().getHeartRateData().getHeartRate());
	}
}
