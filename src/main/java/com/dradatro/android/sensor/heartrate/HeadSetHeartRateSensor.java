/*
 * Bridges a headset-connected heart beat decoder into the shared heart-rate sensor pipeline:
 * decoder callbacks feed each beat into onDataReceived, and paired device ids are written back to
 * the connectivity settings. start() reads the stored device id, parses it as a byte and asks the
 * decoder to connect; a failed connect fires an async configuration-changed event. A broadcast
 * receiver registered in the constructor watches headset plug changes and, only while the
 * connectivity mode is HEADSET, fires configuration-changed events. getLatestData is overridden to
 * return the newest sample unaveraged.
 */
package com.dradatro.android.sensor.heartrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatroHeartBeat.android.DradatroHeartBeat;
import com.dradatroHeartBeat.android.DradatroHeartBeatListener;

public class HeadSetHeartRateSensor extends HeartRateSensor implements DradatroHeartBeatListener {

    // Level handed to the decoder: reset to 5 on connect, raised by one per beat up to 10
    private static int level;

    private final DradatroHeartBeat heartBeat;
    private final BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing "state" extra reads as 0, so such a broadcast takes the unplug branch
                // below.
                if (intent.getIntExtra("state", 0) == 1) {
                    Log.i("HeartBeat", "headset plugged");
                    switch (DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().mode.get()) {
                        case HEADSET:
                            Log.v("HeartBeat", "headset plugged, reconnect");
                            // A separate thread keeps the one-second wait off the thread
                            // delivering the broadcast; any exception, including an interrupt
                            // during the sleep, is swallowed and the event is then not fired.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        EventManager.getInstance().fire(new SensorConfigurationChangedEvent(SourceType.HEART_RATE_HEADSET, SourceCategory.HEART_RATE));
                                    } catch (Exception e) {
                                    }
                                }
                            }.start();
                            break;
                        default:
                            break;
                    }
                } else if (intent.getIntExtra("state", 0) == 0) {
                    switch (DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().mode.get()) {
                        case HEADSET:
                            // On unplug, a placeholder sample with heart rate -1 is published
                            // before the configuration-changed event.
                            resetQuality();
                            EventManager.getInstance().fire(new SensorConfigurationChangedEvent(SourceType.HEART_RATE_HEADSET, SourceCategory.HEART_RATE, true));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    public HeadSetHeartRateSensor(Context context) {
        super(SourceType.HEART_RATE_HEADSET);

        // shortValue() narrows the stored threshold, so values outside the short range wrap.
        heartBeat = new DradatroHeartBeat(context, this, DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().hrmDongleNoiseThreshold.get().shortValue());

        DradatroHeartBeat.setDebugEnabled(false);

        heartBeat.setStorageDirectory(FileUtil.getStorageDirectory());

        DradatroHeartBeat.setSampleRate(getSampleRate());
        context.registerReceiver(headsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public final void start() {
        // The superclass marks the sensor active before any connect attempt, so it stays active
        // even if connecting fails.
        super.start();

        level = 5;
        heartBeat.setLevel(level);

        String deviceIdString = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().preferredDeviceAddress.get();
        Log.v("HeartBeat", "HeadSetHeartRateSensor::connect: deviceIdString: " + deviceIdString);
        // -1 is passed to connect when no preferred address is stored.
        byte deviceId = -1;
        if (deviceIdString != null && !deviceIdString.equals("")) {
            try {
                // Byte.parseByte accepts only -128..127; a value such as "200" or a non-numeric
                // string throws and start() returns without connecting or firing any event.
                deviceId = Byte.parseByte(deviceIdString);
            } catch (NumberFormatException e) {
                return;
            }
        }
        boolean connectSuccess = heartBeat.connect(deviceId);

        if (!connectSuccess) {
            // Async firing keeps listeners from running inside start().
            EventManager.getInstance().fireAsync(new SensorConfigurationChangedEvent(SourceType.HEART_RATE_HEADSET, SourceCategory.HEART_RATE, true));
            Log.v("HeartBeat", "HeadSetHeartRateSensor::connect failed");
        } else {
            Log.v("HeartBeat", "HeadSetHeartRateSensor::connect");
        }
    }

    @Override
    public final void stop() {
        super.stop();

        heartBeat.disconnect();
        Log.v("HeartBeat", "HeadSetHeartRateSensor::disconnect");
    }

    @Override
    public final boolean isAvailable() {
        return false;
    }

    // ----------------- HeartBeat listener
    @Override
    public final void onHeartBeatReceived(int heartRate, long ts) {
        Log.d("HeartBeat", "onHeartBeatReceived: " + heartRate);
        // Each beat raises the level by one, e.g. 5 after start, then 6, 7, and so on; a beat at
        // 10 leaves it at 10.
        if (++level > 10) {
            level = 10;
        }
        heartBeat.setLevel(level);
        // RR and battery are passed as 0, and the decoder's current status rides along as a single
        // string extra.
        onDataReceived(new RawHeartRateData(0, heartRate, 0, ts, SourceType.HEART_RATE_HEADSET, new String[]{String.valueOf(heartBeat.getStatus())}));
    }

    @Override
    public final void onConnectionStatusChanged(int connectionStatus) {
        Log.v("HeartBeat", "onConnectionStatusChanged: " + connectionStatus);
        // Status 1 publishes the -1 placeholder sample; status 2 stores "16" as the preferred
        // address, which the next start() parses as byte 16; other values are only logged.
        switch (connectionStatus) {
            case 1:
                resetQuality();
                break;
            case 2:
                DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().preferredDeviceAddress.set("16");
                break;
        }
    }

    @Override
    public final void onDevicePaired(byte deviceId) {
        Log.i("HeartBeat", "HeadsetHeartRateHandler::onDevicePaired - belt id: " + deviceId);
        // Stored as a decimal string so start() can read it back with Byte.parseByte, e.g. id -3
        // becomes "-3".
        DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().preferredDeviceAddress.set(String.valueOf(deviceId));
    }

    @Override
    public final int getTimeout() {
        return 30000;
    }

    @Override
    protected final SourceType getSourceType() {
        return SourceType.HEART_RATE_HEADSET;
    }

    @Override
    protected final RawHeartRateData getLatestData() {
        // Returns the newest entry as is, with no averaging or copying; onDataReceived clears the
        // buffer after each result, so it holds one sample here.
        if (!heartRateBuffer.isEmpty()) {
            return heartRateBuffer.get(heartRateBuffer.size() - 1);
        }
        return null;
    }

}
