/*
 * Tests the Life Fitness console path through the library's EquipmentManager under Robolectric.
 * One test connects over USB without a licence and expects the single error to reach the
 * observer's onError. The other feeds a stream command straight into the manager. It expects the
 * sensor and controller to post it as a processed distance on the EventManager, then a distance of
 * -1 once sources start. The Received observer queues processed events and is unregistered after
 * each test so the shared EventManager drops it.
 */
package com.dradatro.android.sensor.lifeFitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.LifeFitnessData;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.lifefitness.LifeFitnessDataObserver;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.lifeFitness.distance.LifeFitnessController;
import com.dradatro.android.sensor.lifeFitness.distance.LifeFitnessSensor;
import com.lf.api.EquipmentManager;
import com.lf.api.controller.usb.ProtocolCommand;
import com.lf.api.exceptions.InvalidLicenseException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LifeFitnessTest
{
	public static class Received
	{
		final BlockingQueue<ProcessedSensorEvent> events = new LinkedBlockingQueue<ProcessedSensorEvent>();

		public void onProcessed(ProcessedSensorEvent event)
		{
			events.add(event);
		}
	}

	private final Received received = new Received();

	@After
	public void unregister()
	{
		EventManager.getInstance().unregisterObserver(received, ProcessedSensorEvent.class);
	}

	@Test
	public void withoutALicenceTheConsoleIsNotConnected()
	{
		// Robolectric creates the service, so the manager exists as it would on a device.
		EquipmentManager manager = Robolectric.setupService(EquipmentManager.class);
		final List<Exception> errors = new ArrayList<Exception>();
		manager.addObserver(new LifeFitnessDataObserver()
		{
			public void onDataReceived(LifeFitnessData data)
			{
			}

			public Sensor.SourceType getSourceType()
			{
				return Sensor.SourceType.NOT_SET;
			}

			public void onError(Exception e)
			{
				errors.add(e);
			}
		});
		// Without a licence, the connect reports exactly one InvalidLicenseException through
		// onError instead of throwing.
		manager.connectUsb();
		assertEquals(1, errors.size());
		assertTrue(errors.get(0) instanceof InvalidLicenseException);
	}

	@Test
	public void aStreamFromTheConsoleBecomesAProcessedDistance() throws Exception
	{
		Robolectric.setupService(EquipmentManager.class);
		LifeFitnessSensor sensor = new LifeFitnessSensor();
		LifeFitnessController controller = new LifeFitnessController();
		// The sensor is subscribed to the controller before it starts, so its data reaches the
		// controller.
		sensor.subscribe(controller);
		sensor.start();
		// Registered only after start, so nothing posted by the start itself enters the queue.
		EventManager.getInstance().registerObserver(received, "onProcessed", ProcessedSensorEvent.class);

		// past the licence: the console's stream frame (type 19) with a distance of 300
		int[] stream = new int[31];
		stream[3] = 0x01;
		// Indexes 3 and 4 hold the distance, high byte first: 0x01 × 256 + 0x2C = 300.
		stream[4] = 0x2C;
		// Hands the command to the singleton manager as if it came from the console.
		EquipmentManager.getInstance().onCommandReceived(new ProtocolCommand((byte) 19, stream));
		ProcessedSensorEvent event = received.events.poll(5, TimeUnit.SECONDS);
		assertEquals(Sensor.SourceCategory.LIFE_FITNESS, event.getSourceCategory());
		assertEquals(300f, ((LifeFitnessData) event.getSensorData()).getDistance(), 0f);

		controller.startSources();
		// Starting the sources posts a reset value whose distance is -1.
		assertEquals(-1f, ((LifeFitnessData) received.events.poll(5, TimeUnit.SECONDS).getSensorData()).getDistance(), 0f);
	}
}
