/*
 * Reads fixes from the platform GPS provider, handing LocationSensor a GpsLocationListener bound
 * to this sensor and a priority of 60000.
 */
package com.dradatro.android.sensor.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.dradatro.android.sensor.Sensor;

public class GpsLocationSensor extends LocationSensor {

    /**
     * Field initializers run after the LocationSensor constructor, so this is null until that
     * constructor returns; afterwards the same instance is returned on each call.
     */
    private final GpsLocationListener listener = new GpsLocationListener(this);

    public GpsLocationSensor(Context context) {
        super(context, Sensor.SourceType.LOCATION_GPS);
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
        return LocationManager.GPS_PROVIDER;
    }

}
