/*
 * Runs the classic Bluetooth heart rate sensor against a shadow device whose serial socket is fed
 * bytes from the test. storeDevice builds a fresh sensor and enables the adapter the class holds
 * statically. It also names the remote device, stores its address as preferred and keeps the
 * socket's input feeder. awaitHeartRate then polls until the sensor holds a value. Which device
 * name is given decides whether the sensor connects at all, and here whether a Polar or a Zephyr
 * frame is read.
 */
package com.dradatro.android.sensor.heartrate.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHeartRateSensorNewTest
{
	private BluetoothHeartRateSensorNew sensor;

	private OutputStream feeder;

	/**
	 * A new sensor whose adapter is on and knows the device under the address, which is stored as
	 * the preferred one.
	 */
	private BluetoothDevice storeDevice(String address, String name) throws Exception
	{
		sensor = new BluetoothHeartRateSensorNew(RuntimeEnvironment.getApplication());
		// the adapter the class took when it was loaded
		Field field = BluetoothHeartRateSensorNew.class.getDeclaredField("bluetoothAdapter");
		field.setAccessible(true);
		// A null target works because the field is static; enabling this very adapter is what the
		// sensor sees.
		BluetoothAdapter adapter = (BluetoothAdapter) field.get(null);
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().preferredDeviceAddress.set(address);
		// Bytes written to this feeder become the input the sensor reads from the device's SPP
		// socket.
		feeder = shadowOf(device.createRfcommSocketToServiceRecord(BluetoothConnectionManager.SPP_UUID)).getInputStreamFeeder();
		return device;
	}

	private int awaitHeartRate() throws Exception
	{
		// Polls up to 500 times every 10 ms, five seconds in all, idling the main looper each
		// round so results posted there are delivered.
		for (int i = 0; i < 500 && sensor.get() == null; i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("no heart rate read", sensor.get() != null);
		// Closing the feeder ends the socket input once a value has arrived.
		feeder.close();
		return sensor.get().getHeartRateData().getHeartRate();
	}

	@Test
	public void aPolarStrapIsReadFromItsSocketAndAnUnnamedDeviceIsSkipped() throws Exception
	{
		storeDevice("00:11:22:33:44:66", null);
		sensor.start();
		// A device without a name is not connected, so the sensor stays inactive.
		assertFalse(sensor.isActive());

		storeDevice("00:11:22:33:44:55", "Polar iWL 1");
		sensor.start();
		assertTrue(sensor.isActive());
		// One Polar frame whose rate byte 0x48 is 72, padded with zeros to 16 bytes.
		feeder.write(new byte[] { (byte) 0xFE, 0x08, (byte) 0xF7, 0x06, 0x60, 0x48, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		assertEquals(72, awaitHeartRate());
		assertEquals("BT - Sensor connected: Polar iWL 1", ShadowToast.getTextOfLatestToast());
		sensor.stop();
		assertFalse(sensor.isActive());
	}

	@Test
	public void aZephyrStreamJoinedMidFrameRealigns() throws Exception
	{
		storeDevice("00:11:22:33:44:77", "HXM012345");
		sensor.start();
		// Eleven bytes ending in the end byte 0x03 mimic the tail of a frame the stream was joined
		// in; the whole frame after it still yields 150.
		byte[] tail = new byte[11];
		tail[10] = 0x03;
		feeder.write(tail);
		feeder.write(MessageParserTest.zephyrFrame());
		assertEquals(150, awaitHeartRate());
		sensor.stop();
	}
}
