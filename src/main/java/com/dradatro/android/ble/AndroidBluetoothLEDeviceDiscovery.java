package com.dradatro.android.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dradatro.android.ble.AbstractBluetoothLEConnection.BleSensorType;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.UUID;

/**
 * Scans for devices that offer the service of a sensor type. A found device is stored as the
 * device of its sensor type's settings, then the watcher is told, on the thread that made the
 * discovery; a scan that is not cancelled ends after SCAN_PERIOD.
 */
public class AndroidBluetoothLEDeviceDiscovery extends AbstractBluetoothLEDeviceDiscovery implements BluetoothAdapter.LeScanCallback {

    private static final long SCAN_PERIOD = 10000;

    private final IBluetoothLEDiscoveryWatcher watcher;
    private final BleSensorType sensorType;
    private final Handler handler = new Handler();
    private boolean scanning = false;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            cancelBluetoothLeDiscovery();
        }
    };

    AndroidBluetoothLEDeviceDiscovery(IBluetoothLEDiscoveryWatcher watcher, BleSensorType sensorType) {
        this.watcher = watcher;
        this.sensorType = sensorType;
    }

    @Override
    public void startBluetoothLeDiscovery() {
        scanning = true;
        BluetoothAdapter.getDefaultAdapter().startLeScan(new UUID[] { sensorType.service }, this);
        handler.postDelayed(timeout, SCAN_PERIOD);
    }

    /**
     * Only the first cancel of a scan stops it and tells the watcher.
     */
    @Override
    public void cancelBluetoothLeDiscovery() {
        if (scanning) {
            scanning = false;
            handler.removeCallbacks(timeout);
            BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
            watcher.onDiscoveryStopped();
        }
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Hits that were on their way when the scan stopped are dropped.
                if (scanning) {
                    DradatroSettingsViewModel settings = DradatroViewModel.getInstance().getSettingsViewModel();
                    (sensorType == BleSensorType.HEART_RATE ? settings.getHeartRateConnectivitySettings() : settings.getSpeedCadenceConnectivitySettings()).preferredDeviceAddress.set(device.getAddress());
                    watcher.onDeviceDiscovered(device);
                }
            }
        });
    }
}
