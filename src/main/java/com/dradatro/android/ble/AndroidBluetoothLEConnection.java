/*
 * Drives one GATT client connection. connect opens it with automatic reconnection. On connect, the
 * platform callback starts service discovery, then turns on notifications for the sensor type's
 * measurement by writing its client configuration descriptor. Measurement notifications and read
 * results both pass through deliver, which posts to the handler and picks the watcher method by
 * characteristic UUID; any other UUID, including the measurement's, goes to
 * onCharacteristicChanged. registerWatcher must be called before connect, because the posted
 * runnables call watcher without a null check.
 */
package com.dradatro.android.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A Bluetooth LE connection through the platform's GATT client (Android 4.3 and later). Once the
 * services are found, notifications of the measurement are switched on. Every callback reaches
 * the watcher on the given handler.
 */
public class AndroidBluetoothLEConnection extends AbstractBluetoothLEConnection {

    /**
     * These are assigned numbers from the Bluetooth standard, expanded by uuid(); 0x2902 is the
     * descriptor that switches notifications on.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = uuid(0x2902);
    private static final UUID GENERIC_ACCESS = uuid(0x1800);
    private static final UUID DEVICE_NAME = uuid(0x2A00);
    private static final UUID DEVICE_INFORMATION = uuid(0x180A);
    private static final UUID MANUFACTURER_NAME = uuid(0x2A29);
    private static final UUID FIRMWARE_REVISION = uuid(0x2A26);
    private static final UUID BATTERY_SERVICE = uuid(0x180F);
    private static final UUID BATTERY_LEVEL = uuid(0x2A19);

    private final String address;
    private final Context context;
    private final Handler handler;
    private final BleSensorType sensorType;

    private IBluetoothLEWatcher watcher;
    /**
     * gatt is null before connect and after disconnect; find treats null as "no characteristic",
     * so a read then answers null at once.
     */
    private BluetoothGatt gatt;

    AndroidBluetoothLEConnection(String address, Context context, Handler handler, BleSensorType sensorType) {
        this.address = address;
        this.context = context;
        this.handler = handler;
        this.sensorType = sensorType;
    }

    @Override
    public void connect() {
        // With autoConnect the link is made whenever the device comes into range.
        gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(context, true, callback);
    }

    /**
     * Closing drops the link; the watcher hears nothing more from it.
     */
    @Override
    public void disconnect() {
        if (gatt != null) {
            // Setting gatt to null makes later reads report no value through find, instead of
            // using a closed client.
            gatt.close();
            gatt = null;
        }
    }

    @Override
    public void registerWatcher(IBluetoothLEWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void readDeviceName() {
        read(GENERIC_ACCESS, DEVICE_NAME);
    }

    @Override
    public void readManufacturerName() {
        read(DEVICE_INFORMATION, MANUFACTURER_NAME);
    }

    @Override
    public void readFirmwareVersion() {
        read(DEVICE_INFORMATION, FIRMWARE_REVISION);
    }

    @Override
    public void readBatteryStatus() {
        read(BATTERY_SERVICE, BATTERY_LEVEL);
    }

    private void read(UUID service, UUID characteristic) {
        BluetoothGattCharacteristic found = find(gatt, service, characteristic);
        // A value the device lacks, or a read that can't start, is answered at once with none.
        if (found == null || !gatt.readCharacteristic(found)) {
            deliver(characteristic, null);
        }
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID service, UUID characteristic) {
        BluetoothGattService found = gatt == null ? null : gatt.getService(service);
        return found == null ? null : found.getCharacteristic(characteristic);
    }

    private void deliver(final UUID characteristic, final byte[] value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Text values are decoded as UTF-8, the encoding of GATT string characteristics;
                // the battery branch uses the raw bytes instead.
                String text = value == null ? null : new String(value, Charset.forName("UTF-8"));
                if (DEVICE_NAME.equals(characteristic)) {
                    watcher.onDeviceNameRead(text);
                } else if (MANUFACTURER_NAME.equals(characteristic)) {
                    watcher.onManufacturerNameRead(text);
                } else if (FIRMWARE_REVISION.equals(characteristic)) {
                    watcher.onFirmwareVersionRead(text);
                } else if (BATTERY_LEVEL.equals(characteristic)) {
                    // The battery level is the first byte read unsigned, so 0xFF becomes 255
                    // rather than -1, which leaves -1 to mean no value.
                    watcher.onBatteryStatusRead(value == null || value.length == 0 ? -1 : value[0] & 0xFF);
                } else {
                    // Measurement notifications land here, since their UUID matches none of the
                    // four read targets; the watcher gets the raw bytes to parse.
                    watcher.onCharacteristicChanged(value);
                }
            }
        });
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newState) {
            // Discovery is started at once from the callback; its result arrives in
            // onServicesDiscovered, which enables the notifications.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
            // States other than connected and disconnected are still posted but reach no watcher
            // method.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        watcher.onConnected();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        watcher.onDisconnected();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A device without the sensor type's service stays connected but sends no
            // measurements.
            BluetoothGattCharacteristic measurement = find(gatt, sensorType.service, sensorType.measurement);
            if (measurement != null) {
                // Both steps are needed: the local flag routes notifications to this callback, and
                // the descriptor write tells the sensor to send them.
                gatt.setCharacteristicNotification(measurement, true);
                BluetoothGattDescriptor configuration = measurement.getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION);
                configuration.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(configuration);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // A copy, as the next notification overwrites the characteristic's value.
            deliver(characteristic.getUuid(), characteristic.getValue().clone());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read delivers null, which reaches the watcher as null text or as battery
            // level -1.
            deliver(characteristic.getUuid(), status == BluetoothGatt.GATT_SUCCESS ? characteristic.getValue() : null);
        }
    };
}
