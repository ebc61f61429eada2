package com.dradatro.android.sensor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.sensor.LocationEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.util.DradatroUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A sensor fed by one of Android's location providers. Each fix becomes a LocationEvent of the
 * sensor's type, and its accuracy sets the sensor's quality.
 */
public abstract class LocationSensor extends Sensor<LocationEvent> {

    private final LocationManager locationManager;

    /**
     * Subclasses create their listener after this constructor, so it must not ask for it.
     */
    public LocationSensor(Context context, Sensor.SourceType type) {
        super(Sensor.SourceCategory.LOCATION, type, Sensor.SensorConnectMoment.APPLICATION_START, LocationEvent.class);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    protected abstract LocationListener getLocationListener();

    protected abstract String getProviderName();

    @Override
    public void start() {
        // Fixes arrive on the looper of the calling thread.
        locationManager.requestLocationUpdates(getProviderName(), getSampleRate(), 0, getLocationListener());
        this.active = true;
    }

    @Override
    public void stop() {
        locationManager.removeUpdates(getLocationListener());
        this.active = false;
    }

    /**
     * Called by the listener with each fix of the provider.
     */
    final void onLocationReceived(Location location) {
        long timestamp = System.currentTimeMillis();
        LocationData locationData = new LocationData(timestamp, location, type);
        updateQuality(DradatroUtils.accuracyToQuality(Float.valueOf(location.getAccuracy())), location.getAccuracy());
        if (listener != null) {
            listener.onSensorDelivered(this, timestamp);
        }
        set(new LocationEvent(type, locationData));
    }

    /**
     * Milliseconds to wait before reconnecting after a timeout.
     */
    @Override
    public final List<Integer> getReconnectIntervals() {
        List<Integer> reconnectIntervals = new ArrayList<Integer>();
        reconnectIntervals.add(10000);
        return reconnectIntervals;
    }

    @Override
    public final int getTimeout() {
        return 30000;
    }

    /**
     * The shortest time between two fixes.
     */
    @Override
    public final int getSampleRate() {
        return 1000;
    }

    @Override
    public final boolean isAvailable() {
        return locationManager.isProviderEnabled(getProviderName());
    }

}
