package com.dradatro.android.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Told of the devices a Bluetooth LE discovery finds, and of its end.
 */
public interface IBluetoothLEDiscoveryWatcher {

    void onDeviceDiscovered(BluetoothDevice device);

    void onDiscoveryStopped();
}
