package com.dradatro.android.sensor.heartrate;

import android.content.Context;

import com.dsi.ant.plugins.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

/**
 * ANT+ heart-rate source. Samples only arrive once plugin access reports result code 0 and the
 * data receiver is registered.
 */
public class AntHeartRateSensor extends HeartRateSensor {
    private Context context;
    AntPlusHeartRatePcc pcc = null;
    private volatile boolean started = false;

    private AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc> pluginAccessReceiver = new AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc>() {
        @Override
        public final void onResultReceived(AntPlusHeartRatePcc plugin, int resultCode, int initDeviceState) {
            switch (resultCode) {
                // Only result code 0 stores the plugin and registers the data receiver, unless
                // stop() came first, in which case the plugin is released at once. Any other
                // code leaves pcc null, so stop() then skips its cleanup.
                case 0x00:
                    synchronized (AntHeartRateSensor.this) {
                        if (!started) {
                            plugin.releaseAccess();
                            break;
                        }
                        pcc = plugin;
                    }

                    plugin.subscribeHeartRateDataEvent(new AntPlusHeartRatePcc.IHeartRateDataReceiver() {
                        @Override
                        public final void onNewHeartRateData(final int heartRate) {
                            // Only the heart rate comes from the device. The other two numeric
                            // fields are set to -1, and the timestamp is taken on arrival.
                            RawHeartRateData data = new RawHeartRateData(-1, heartRate, -1, System.currentTimeMillis(), SourceType.HEART_RATE_ANTPLUS);
                            AntHeartRateSensor.this.onDataReceived(data);
                        }
                    });
                    break;
            }
        }
    };

    private AntPluginPcc.IDeviceStateChangeReceiver deviceStateReceiver = new AntPluginPcc.IDeviceStateChangeReceiver() {
    };

    public AntHeartRateSensor(Context context) {
        super(SourceType.HEART_RATE_ANTPLUS);

        this.context = context;
    }

    @Override
    public final void start() {
        // A plugin left over from an earlier start is released and dropped before access is
        // requested again, so at most one is held.
        if (pcc != null) {
            pcc.releaseAccess();
            pcc = null;
        }

        started = true;
        AntPlusHeartRatePcc.requestAccess(context, 0, 0, pluginAccessReceiver, deviceStateReceiver);

        super.start();
    }

    @Override
    public final void stop() {
        synchronized (this) {
            started = false;
            if (pcc != null) {
                pcc.releaseAccess();
                pcc = null;
            }
        }

        super.stop();
    }

    @Override
    protected final SourceType getSourceType() {
        return SourceType.HEART_RATE_ANTPLUS;
    }
}
