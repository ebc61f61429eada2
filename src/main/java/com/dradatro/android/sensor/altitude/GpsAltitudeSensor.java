/*
 * Turns processed GPS location events into altitude events that carry the raw GPS altitude.
 * onPropertyChanged receives each change of the observable passed to the constructor. It keeps
 * only LOCATION_GPS data and hands it to onLocationReceived. That method updates the quality from
 * the fix's accuracy and publishes an AltitudeEvent through set. No correction or elevation lookup
 * happens here; AltitudeController's ALTITUDE_GPS path corrects and filters events of this type.
 */
package com.dradatro.android.sensor.altitude;

import android.location.Location;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.sensor.AltitudeEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.sensor.DependentSensor;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.util.DradatroUtils;

import gueei.binding.IObservable;
import gueei.binding.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is a DependentSensor. On each GPS location update, an
 * AltitudeEvent with the altitude from GPS is published.
 */
public class GpsAltitudeSensor extends DependentSensor<AltitudeEvent, ProcessedSensorEvent> {

    /**
     * Creates a new GPS altitude sensor that depends on the given observable.
     * 
     * @param filteredObservable
     *            A independent Observable of ProcessedSensorEvent.
     */
    public GpsAltitudeSensor(Observable<ProcessedSensorEvent> filteredObservable) {
        // Connects at session start, unlike CachedTileElevationSensor, which connects at
        // application start.
        super(Sensor.SourceCategory.ALTITUDE, Sensor.SourceType.ALTITUDE_GPS, Sensor.SensorConnectMoment.SESSION_START, AltitudeEvent.class, filteredObservable);
    }

    /**
     * Called internally from the observable processed location co-ordinates.
     */
    protected void onLocationReceived(LocationData locationData) {
        Log.d("dradatro", "GpsAltitudeSensor::onLocationReceived");
        // Events without a location are dropped without publishing anything.
        if (locationData != null && locationData.getLocation() != null) {
            final Location location = locationData.getLocation();
            // Quality follows each fix's reported accuracy.
            this.quality.update(DradatroUtils.accuracyToQuality(Float.valueOf(location.getAccuracy())));
            // The GPS altitude is passed twice. Both timestamps are copied from the location data,
            // so time-based filtering downstream uses the fix's own times.
            final AltitudeData altitudeData = new AltitudeData(locationData.getTimestamp(), locationData.getSensorTimestamp(), (float) location.getAltitude(), (float) location.getAltitude());
            // Distance is carried over from the location data.
            altitudeData.setDistance(locationData.getDistance());
            set(new AltitudeEvent(getType(), altitudeData));
        }
    }

    @Override
    public final List<Integer> getReconnectIntervals() {
        final List<Integer> reconnectIntervals = new ArrayList<Integer>();
        // A single reconnect interval of 0.
        reconnectIntervals.add(0);
        return reconnectIntervals;
    }

    @Override
    public final boolean isExclusive() {
        return true;
    }

    /**
     * Returns a timeout of one minute.
     */
    @Override
    public final int getTimeout() {
        return 60000;
    }

    @Override
    public final int getSampleRate() {
        return 0;
    }

    @Override
    public final boolean isAvailable() {
        // Always false; this sensor publishes only when location updates reach onPropertyChanged.
        return false;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public void onPropertyChanged(IObservable<?> dependency, Collection<Object> initiators) {
        ProcessedSensorEvent value = ((ProcessedSensorEvent) dependency.get());
        // The sensor data is cast to LocationData before its source type is checked, and location
        // events from sources other than GPS are ignored.
        if (value != null && ((LocationData) value.getSensorData()).getSourceType() == Sensor.SourceType.LOCATION_GPS) {
            this.onLocationReceived((LocationData) value.getSensorData());
        }
    }
}
