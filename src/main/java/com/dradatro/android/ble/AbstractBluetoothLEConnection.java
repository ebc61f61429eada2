package com.dradatro.android.ble;

import java.util.UUID;

/**
 * A connection to one Bluetooth LE sensor. It subscribes to the measurement of its sensor type,
 * and reads the device info on request, one read at a time.
 */
public abstract class AbstractBluetoothLEConnection {

    public enum BleSensorType {
        HEART_RATE(0x180D, 0x2A37), SPEED_CADENCE(0x1816, 0x2A5B);

        final UUID service;
        final UUID measurement;

        private BleSensorType(int service, int measurement) {
            this.service = uuid(service);
            this.measurement = uuid(measurement);
        }
    }

    /**
     * The full UUID of an assigned 16 bit Bluetooth number.
     */
    static UUID uuid(int assignedNumber) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", assignedNumber));
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract void registerWatcher(IBluetoothLEWatcher watcher);

    public abstract void readDeviceName();

    public abstract void readManufacturerName();

    public abstract void readFirmwareVersion();

    public abstract void readBatteryStatus();
}
