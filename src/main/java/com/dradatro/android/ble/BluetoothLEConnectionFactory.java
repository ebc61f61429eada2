package com.dradatro.android.ble;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.dradatro.android.ble.AbstractBluetoothLEConnection.BleSensorType;

/**
 * Makes the Bluetooth LE connections and discoveries of the sensors.
 */
public class BluetoothLEConnectionFactory {

    private static final BluetoothLEConnectionFactory INSTANCE = new BluetoothLEConnectionFactory();

    public static BluetoothLEConnectionFactory getInstance() {
        return INSTANCE;
    }

    /**
     * True where the phone has Bluetooth LE (Android 4.3 and a radio for it): a device that a
     * discovery finds is then connected to on its own.
     */
    public static boolean isAutoConnectSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * @return the connection to the heart rate sensor at the address, or null without Bluetooth LE
     */
    public AbstractBluetoothLEConnection getHeartRateConnection(String address, Context context, Handler handler) {
        return getConnection(address, context, handler, BleSensorType.HEART_RATE);
    }

    /**
     * @return the connection to the speed and cadence sensor at the address, or null without
     *         Bluetooth LE
     */
    public AbstractBluetoothLEConnection getCyclingSpeedCadenceConnection(String address, Context context, Handler handler) {
        return getConnection(address, context, handler, BleSensorType.SPEED_CADENCE);
    }

    public AbstractBluetoothLEDeviceDiscovery getBluetoothLEDeviceDiscovery(IBluetoothLEDiscoveryWatcher watcher, Context context, BleSensorType sensorType) {
        return new AndroidBluetoothLEDeviceDiscovery(watcher, sensorType);
    }

    private AbstractBluetoothLEConnection getConnection(String address, Context context, Handler handler, BleSensorType sensorType) {
        return isAutoConnectSupported(context) ? new AndroidBluetoothLEConnection(address, context, handler, sensorType) : null;
    }
}
