package com.dradatro.android.ble;

/**
 * Looks for Bluetooth LE devices of one sensor type.
 */
public abstract class AbstractBluetoothLEDeviceDiscovery {

    public abstract void startBluetoothLeDiscovery();

    /**
     * Ends the discovery; the watcher is then told that it stopped.
     */
    public abstract void cancelBluetoothLeDiscovery();
}
