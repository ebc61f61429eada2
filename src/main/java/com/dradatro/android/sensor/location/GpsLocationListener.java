package com.dradatro.android.sensor.location;

import android.location.Location;
import android.location.LocationListener;

/**
 * Hands each fix of a provider to the location sensor that registered it.
 */
public class GpsLocationListener implements LocationListener {

    private final LocationSensor sensor;

    public GpsLocationListener(LocationSensor sensor) {
        this.sensor = sensor;
    }

    @Override
    public void onLocationChanged(Location location) {
        sensor.onLocationReceived(location);
    }

}
