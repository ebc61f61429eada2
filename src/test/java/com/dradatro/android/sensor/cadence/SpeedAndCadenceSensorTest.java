/*
 * Tests the BLE speed and cadence sensor against Robolectric's Bluetooth shadows, reusing the GATT
 * helpers of BLEHeartRateSensorTest. The sensor is configured through the shared settings view
 * model and connected to a fake device offering service 0x1816. It is then fed notifications on
 * characteristic 0x2A5B. Its SpeedAndCadenceController posts processed events, which BikeObserver
 * queues. The first test traces speed, cadence, distance and revolution totals across packets and
 * a disconnect. The second checks the scan a reconnect runs and how it ends.
 */
package com.dradatro.android.sensor.cadence;

import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.bluetoothLeContext;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.connect;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.field;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.sendNotification;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.service;
import static com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensorTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorDisconnectedEvent;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.sensor.cadence.data.CombinedBikeData;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpeedAndCadenceSensorTest
{
	public static class BikeObserver
	{
		/**
		 * A blocking queue, so nextProcessed can wait for an event that is posted after the
		 * notification returns.
		 */
		final BlockingQueue<CombinedBikeData> processed = new LinkedBlockingQueue<CombinedBikeData>();
		int disconnects;

		public void onProcessed(ProcessedSensorEvent<?> event)
		{
			if (event.getSensorData() instanceof CombinedBikeData)
			{
				processed.add((CombinedBikeData) event.getSensorData());
			}
		}

		public void onDisconnected(SensorDisconnectedEvent event)
		{
			disconnects++;
		}
	}

	private final BikeObserver observer = new BikeObserver();

	@After
	public void stopListening()
	{
		// Unregistering after each test keeps the singleton EventManager from feeding this
		// observer in later tests.
		EventManager.getInstance().unregisterObserver(observer, ProcessedSensorEvent.class);
		EventManager.getInstance().unregisterObserver(observer, SensorDisconnectedEvent.class);
	}

	/**
	 * A measurement with wheel and crank data, as the sensor sends it.
	 */
	private static byte[] packet(int wheelRevolutions, int wheelTime, int crankRevolutions, int crankTime)
	{
		// After the flag byte, the fields are little-endian: a 32-bit wheel count, a 16-bit wheel
		// time, a 16-bit crank count and a 16-bit crank time.
		return new byte[] { 0x03, (byte) wheelRevolutions, (byte) (wheelRevolutions >> 8), (byte) (wheelRevolutions >> 16), (byte) (wheelRevolutions >> 24),
				(byte) wheelTime, (byte) (wheelTime >> 8), (byte) crankRevolutions, (byte) (crankRevolutions >> 8), (byte) crankTime, (byte) (crankTime >> 8) };
	}

	private static SpeedAndCadenceSensor sensorFor(String address)
	{
		// The address and the wheel circumference live in shared settings, so they are set before
		// the sensor is built. A value of 2020 gives 2.02 m per wheel revolution in the distances
		// below.
		DradatroViewModel.getInstance().getSettingsViewModel().getSpeedCadenceConnectivitySettings().preferredDeviceAddress.set(address);
		DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().wheelCircumference.set("2020");
		return new SpeedAndCadenceSensor(bluetoothLeContext());
	}

	private CombinedBikeData nextProcessed() throws InterruptedException
	{
		// Waits up to 5 s and fails the test if nothing arrives.
		CombinedBikeData data = observer.processed.poll(5, TimeUnit.SECONDS);
		assertTrue("no processed bike data posted", data != null);
		return data;
	}

	@Test
	public void packetsASecondApartGiveSpeedCadenceAndDistance() throws Exception
	{
		EventManager.getInstance().registerObserver(observer, "onProcessed", ProcessedSensorEvent.class);
		EventManager.getInstance().registerObserver(observer, "onDisconnected", SensorDisconnectedEvent.class);
		String address = "00:11:22:33:44:AA";
		SpeedAndCadenceSensor sensor = sensorFor(address);
		SpeedAndCadenceController controller = new SpeedAndCadenceController();
		controller.setSourceType(SourceType.CADENCE, 25000);
		sensor.subscribe(controller);
		sensor.start();
		// The fake device at the preferred address offers characteristic 0x2A5B under service
		// 0x1816.
		BluetoothGatt gatt = connect(address, with(service(0x1816), 0x2A5B, null));

		// the first packet only sets the baselines
		sendNotification(gatt, 0x1816, 0x2A5B, packet(10000, 1024, 100, 2048));
		assertEquals(0, nextProcessed().getDistance(), 0);
		// The sleep spaces the packets about a second apart in wall-clock time, which the
		// revolution cap later depends on.
		Thread.sleep(1000);
		sendNotification(gatt, 0x1816, 0x2A5B, packet(10002, 2048, 101, 3072));
		CombinedBikeData second = nextProcessed();
		// 2 wheel revolutions times 2.02 m is 4.04 m. The asserted 14.544 km/h is 4.04 m/s times
		// 3.6, so the 1024 ticks count as one second. One crank revolution in that time gives 60
		// rpm.
		assertEquals(14.544f, second.getCurrentSpeed(), 0.001f);
		assertEquals(60, field(second, "cadence"));
		assertEquals(4.04f, second.getDistance(), 0.001f);
		assertEquals(second.getTimestamp(), controller.getLastTimestamp());

		// 22 revolutions in a second: the speed is implausible and kept, the distance capped at
		// 13 revolutions a second
		Thread.sleep(1000);
		// This packet carries 22 wheel revolutions in 1024 ticks.
		sendNotification(gatt, 0x1816, 0x2A5B, packet(10024, 3072, 102, 4096));
		CombinedBikeData third = sensor.get().getSensorData();
		// With timestamps about 1000 ms apart, allowed comes to 13, which is a distance of 26.26
		// m.
		int allowed = (int) ((third.getTimestamp() - second.getTimestamp()) * 13 / 1000);
		assertEquals(14.544f, third.getCurrentSpeed(), 0.001f);
		assertEquals(allowed * 2.02f, third.getDistance(), 0.001f);
		assertEquals(2 + allowed, field(third, "totalWheelRevolutions"));

		// crank revolutions going back: no cadence, totals kept
		sendNotification(gatt, 0x1816, 0x2A5B, packet(10024, 3072, 90, 5120));
		CombinedBikeData fourth = sensor.get().getSensorData();
		// State -1 marks the sample without cadence. The crank total stays at the 2 counted from
		// 100 to 102.
		assertEquals(-1, fourth.getState());
		assertEquals(2, field(fourth, "totalCrankRevolutions"));
		assertEquals(2 + allowed, field(fourth, "totalWheelRevolutions"));

		// a packet with crank data alone counts its crank revolutions and no wheel revolutions
		sendNotification(gatt, 0x1816, 0x2A5B, new byte[] { 0x02, 0x64, 0x00, 0x00, 0x08 });
		// The crank count 0x64 is 100, ten more than the previous 90, so the total goes from 2 to
		// 12.
		assertEquals(12, field(sensor.get().getSensorData(), "totalCrankRevolutions"));
		assertEquals(2 + allowed, field(sensor.get().getSensorData(), "totalWheelRevolutions"));

		// Once the main looper runs, the simulated disconnection fires exactly one
		// SensorDisconnectedEvent.
		shadowOf(gatt).notifyDisconnection(address);
		ShadowLooper.idleMainLooper();
		assertEquals(1, observer.disconnects);

		// a reset sample stands still and covers no distance
		sensor.resetQuality();
		assertEquals(0, sensor.get().getSensorData().getDistance(), 0);
		assertEquals(-1, sensor.get().getSensorData().getState());
	}

	@Test
	public void aReconnectScansAndStartsOnTheFirstDeviceFound()
	{
		SpeedAndCadenceSensor sensor = sensorFor("00:11:22:33:44:BB");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With the adapter enabled, connect starts an LE scan, and the shadow keeps its callback.
		shadowOf(adapter).setEnabled(true);
		sensor.connect();
		// The timeout is 2000 ms while scanning and 25000 ms once data arrives.
		assertEquals(2000, sensor.getTimeout());

		String found = "00:11:22:33:44:CC";
		// The device found has a different address from the preferred one, yet it is taken: the
		// scan stops and the GATT connection goes to that device.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(found), -60, new byte[0]);
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		BluetoothGatt gatt = connect(found, with(service(0x1816), 0x2A5B, null));
		sendNotification(gatt, 0x1816, 0x2A5B, packet(1, 1024, 1, 1024));
		assertEquals(25000, sensor.getTimeout());

		// a stop ends a running scan, so no later hit connects again
		sensor.connect();
		// stop must remove the scan callback that the connect just before registered.
		sensor.stop();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}
}
