package com.dradatro.android.ble;

/**
 * Told of what happens on a Bluetooth LE connection: the link coming and going, each measurement
 * the device notifies, and the answers to the device info reads. A read that fails gives null
 * (a battery level of -1).
 */
public interface IBluetoothLEWatcher {

    void onConnected();

    void onDisconnected();

    /**
     * @param characteristics the notified value of the measurement characteristic
     */
    void onCharacteristicChanged(byte[] characteristics);

    void onDeviceNameRead(String deviceName);

    void onManufacturerNameRead(String manufacturerName);

    void onFirmwareVersionRead(String firmwareVersion);

    void onBatteryStatusRead(int batteryStatus);
}
