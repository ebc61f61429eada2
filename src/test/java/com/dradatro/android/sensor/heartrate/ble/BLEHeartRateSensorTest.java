/*
 * Exercises the Bluetooth LE heart rate sensor against Robolectric's shadow adapter and GATT
 * client. Public static helpers build GATT services from 16-bit assigned numbers. Other helpers
 * connect the newest client opened to an address while offering those services, and push
 * characteristic changes straight into the client's callback. The test stores a preferred address,
 * starts the sensor, connects and sends heart rate measurements. It reads back the rate, battery
 * level and sensor information, then checks that stopping closes the GATT client and ends a
 * running scan.
 */
package com.dradatro.android.sensor.heartrate.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BLEHeartRateSensorTest
{
	/**
	 * The context of a phone with Bluetooth LE.
	 */
	public static Context bluetoothLeContext()
	{
		Context context = RuntimeEnvironment.getApplication();
		// Sets the LE feature on the package manager of the shared application, so every caller
		// gets the same context with the feature on.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		return context;
	}

	public static BluetoothGattService service(int assignedNumber)
	{
		return new BluetoothGattService(uuid(assignedNumber), BluetoothGattService.SERVICE_TYPE_PRIMARY);
	}

	/**
	 * Adds a readable characteristic with the value, or a notifying one (with its configuration
	 * descriptor) where the value is null.
	 */
	public static BluetoothGattService with(BluetoothGattService service, int assignedNumber, byte[] value)
	{
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(assignedNumber),
				value == null ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : BluetoothGattCharacteristic.PROPERTY_READ, 0);
		// Every characteristic gets the 0x2902 descriptor, readable ones too, so a descriptor is
		// present wherever the sensor turns notifications on.
		characteristic.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
		// For a notifying characteristic this sets null; sendNotification later gives it a value.
		characteristic.setValue(value);
		service.addCharacteristic(characteristic);
		return service;
	}

	/**
	 * The newest GATT client opened to the address, after the device offering the services has
	 * connected to it.
	 */
	public static BluetoothGatt connect(String address, BluetoothGattService... services)
	{
		List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
		// Throws an index error if no client to the address has been opened yet, so the sensor
		// must have started a connection first.
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		for (BluetoothGattService service : services)
		{
			// Services are added before the connection is reported, so a discovery that follows
			// the connection finds them.
			shadowOf(gatt).addDiscoverableService(service);
		}
		shadowOf(gatt).notifyConnection(address);
		ShadowLooper.idleMainLooper();
		return gatt;
	}

	public static void sendNotification(BluetoothGatt gatt, int service, int measurement, byte... value)
	{
		BluetoothGattCharacteristic characteristic = gatt.getService(uuid(service)).getCharacteristic(uuid(measurement));
		characteristic.setValue(value);
		// Calls the sensor's registered callback directly, as a device notification would. It then
		// idles the main looper so work posted there runs before the caller reads.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
		ShadowLooper.idleMainLooper();
	}

	public static Object field(Object object, String name) throws Exception
	{
		// Looks only at fields declared on the object's own class, which is how the sensor info
		// values are read by name.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static UUID uuid(int assignedNumber)
	{
		// Puts the assigned number into the first eight hex digits of the Bluetooth base UUID;
		// 0x2A37, for example, gives 00002a37-0000-1000-8000-00805f9b34fb.
		return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", assignedNumber));
	}

	@Test
	public void notificationsGiveHeartRatesAndTheFourReadsTheSensorInfo() throws Exception
	{
		String address = "00:11:22:33:44:99";
		// The address is stored before the sensor starts, so the start connects to this device.
		DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().preferredDeviceAddress.set(address);
		BLEHeartRateSensor sensor = new BLEHeartRateSensor(bluetoothLeContext());
		sensor.start();
		assertTrue(sensor.isActive());

		BluetoothGattService deviceInformation = with(with(service(0x180A), 0x2A29, "Polar".getBytes()), 0x2A26, "1.4.0".getBytes());
		// Only the measurement characteristic notifies. The others are readable and carry the
		// name, vendor, version and a battery level of 85.
		BluetoothGatt gatt = connect(address, with(service(0x180D), 0x2A37, null), with(service(0x1800), 0x2A00, "H7 1A2B".getBytes()),
				deviceInformation, with(service(0x180F), 0x2A19, new byte[] { 85 }));
		// the measurement's notifications were switched on
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

		// Flags 0x00 mean an 8-bit rate, so 0x48 gives 72. No read has been answered yet, so
		// battery is -1 and sensor info null.
		sendNotification(gatt, 0x180D, 0x2A37, (byte) 0x00, (byte) 0x48);
		RawHeartRateData data = sensor.get().getHeartRateData();
		assertEquals(72, data.getHeartRate());
		assertEquals(-1, data.getBatteryStatus());
		assertNull(data.getSensorInfo());

		// that sample asked for the name, and each answer for the next value
		sendNotification(gatt, 0x180D, 0x2A37, (byte) 0x01, (byte) 0x2C, (byte) 0x01);
		// Flags 0x01 mean a 16-bit rate in little-endian order: 0x2C + 0x01 × 256 = 300. By this
		// second sample the battery and all three information reads have been answered.
		data = sensor.get().getHeartRateData();
		assertEquals(300, data.getHeartRate());
		assertEquals(85, data.getBatteryStatus());
		assertEquals("BT Smart", field(data.getSensorInfo(), "connectionType"));
		assertEquals("H7 1A2B", field(data.getSensorInfo(), "name"));
		assertEquals("Polar", field(data.getSensorInfo(), "vendor"));
		assertEquals("1.4.0", field(data.getSensorInfo(), "version"));

		sensor.stop();
		assertFalse(sensor.isActive());
		assertTrue(shadowOf(gatt).isClosed());

		// a stop ends a running scan, so no later hit connects again
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// With the shadow adapter enabled, connect() starts an LE scan; the check afterwards shows
		// stop() removed its callback.
		sensor.connect();
		sensor.stop();
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}
}
