package com.dradatro.android.sensor.altitude;

import android.content.Context;
import android.location.Location;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.sensor.AltitudeEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.sensor.DependentSensor;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.altitude.canyon20.RTElevationTileManager;
import com.dradatro.android.util.DradatroUtils;

import gueei.binding.IObservable;
import gueei.binding.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is a DependentSensor. On each GPS location update, it requests
 * elevation tiles around the location from the RTElevationTileManager and looks
 * up the elevation for the location in the cached tiles. If no elevation is
 * available, the altitude from GPS is used. The altitude is then published as
 * an AltitudeEvent.
 */
public class CachedTileElevationSensor extends DependentSensor<AltitudeEvent, ProcessedSensorEvent> {

    private final RTElevationTileManager tileManager;

    /**
     * Creates a new cached tile elevation sensor.
     * 
     * @param filteredObservable
     *            A independent Observable of ProcessedSensorEvent.
     * @param context
     *            Application context is required.
     */
    public CachedTileElevationSensor(Observable<ProcessedSensorEvent> filteredObservable,  Context context) {
        // Connects at application start, whereas the GPS altitude sensor connects at session
        // start.
        super(Sensor.SourceCategory.ALTITUDE, Sensor.SourceType.ALTITUDE_CANYON20, Sensor.SensorConnectMoment.APPLICATION_START, AltitudeEvent.class, filteredObservable);
        this.tileManager = new RTElevationTileManager(context);
    }

    @Override
    public final void start() {
        super.start();
        tileManager.start();
    }

    @Override
    public final void stop() {
        super.stop();
        tileManager.stop();
    }

    /**
     * Called internally from the observable processed location co-ordinates.
     */
    protected void onLocationReceived(LocationData locationData) {
        // Updates without a location produce no event and leave quality unchanged.
        if (locationData != null && locationData.getLocation() != null) {
            final Location location = locationData.getLocation();
            // Quality follows GPS accuracy even when the elevation comes from tiles.
            this.quality.update(DradatroUtils.accuracyToQuality(Float.valueOf(location.getAccuracy())));

            // Tiles are requested on every update, before the lookup in the cached tileset.
            this.tileManager.requestTilesAround(location.getLatitude(), location.getLongitude());
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            final float elevation = this.tileManager.getElevation(this.tileManager.tileset.getTile(latitude, longitude));
            Sensor.SourceType type = Sensor.SourceType.ALTITUDE_CANYON20;
            Log.verbose("elevationTest", "elevation: " + elevation);
            float altitude;
            // -32768 marks a location without elevation data
            if (elevation == -32768f) {
                // Falls back to GPS and marks the event ALTITUDE_GPS, so the difference passed
                // below is 0.
                altitude = (float) location.getAltitude();
                type = Sensor.SourceType.ALTITUDE_GPS;
                Log.warn("dradatro", "using gps elevation");
            } else {
                altitude = elevation;
            }
            long currentTimestamp = locationData.getTimestamp();
            long sensorTimestamp = locationData.getSensorTimestamp();
            // The fourth argument is GPS altitude minus the chosen value, e.g. 512 - 500 = 12 m.
            // It is 0 on the GPS fallback.
            final AltitudeData altitudeData = new AltitudeData(currentTimestamp, sensorTimestamp, altitude, (float)(location.getAltitude() - altitude), (float) location.getAltitude(), type);
            altitudeData.setDistance(locationData.getDistance());
            set(new AltitudeEvent(type, altitudeData));
        }
    }

    @Override
    public final List<Integer> getReconnectIntervals() {
        final List<Integer> reconnectIntervals = new ArrayList<Integer>();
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
        return false;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public void onPropertyChanged(IObservable<?> dependency, Collection<Object> initiators) {
        ProcessedSensorEvent value = ((ProcessedSensorEvent) dependency.get());
        // Only processed locations from GPS drive a lookup. The casts assume the sensor data is
        // always LocationData.
        if (value != null && ((LocationData) value.getSensorData()).getSourceType() == Sensor.SourceType.LOCATION_GPS) {
            this.onLocationReceived((LocationData) value.getSensorData());
        }
    }
}
