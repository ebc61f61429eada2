/*
 * Reads fixes from the platform network provider, using the same GpsLocationListener class and
 * priority 60000 as GpsLocationSensor.
 */
package com.dradatro.android.sensor.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.dradatro.android.sensor.Sensor;

public class NetworkLocationSensor extends LocationSensor {

    private final GpsLocationListener listener;

    public NetworkLocationSensor(Context aContext) {
        super(aContext, Sensor.SourceType.LOCATION_NETWORK);
        // Assigned after super returns, so the listener is still null while the LocationSensor
        // constructor runs.
        listener = new GpsLocationListener(this);
    }

    @Override
    public final int getPriority() {
        return 60000;
    }

    @Override
    protected final LocationListener getLocationListener() {
        return this.listener;
    }

    @Override
    protected final String getProviderName() {
        return LocationManager.NETWORK_PROVIDER;
    }

}
