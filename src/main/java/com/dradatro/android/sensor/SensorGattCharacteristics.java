/*
 * Creates a GATT characteristic with a new random UUID for each instance, with properties and
 * permissions both zero whatever ints the private constructor receives.
 */
package com.dradatro.android.sensor;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public class SensorGattCharacteristics extends BluetoothGattCharacteristic {

	private SensorGattCharacteristics(UUID uuid, int properties, int permissions) {
		super(uuid, 0, 0);
	}

	public SensorGattCharacteristics() {
		this(UUID.randomUUID(), 0, 0);
	}
}
