/*
 * Adjusts altitude events before they reach listeners. Elevation-service samples
 * (ALTITUDE_CANYON20) fill a three-slot ring of altitude deltas, and GPS samples have the average
 * of those deltas subtracted. processEvent runs every event through the AltitudeFilter added in
 * the constructor and fires the filtered data asynchronously as a ProcessedSensorEvent.
 * recentDeltas and deltaIndex are the state the two paths share, and resetFilters clears them only
 * while the controller is not running. Which one of the two source types is reported as supported
 * depends on the elevation-service app setting.
 */
package com.dradatro.android.sensor.altitude;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.events.sensor.AltitudeEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorController;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for altitude sensors. Corrects GPS altitudes by the average delta
 * reported by the elevation service and fires the filtered results.
 */
public class AltitudeController extends SensorController {

    /**
     * Ring holding the last three accepted deltas; averageDelta treats slots that hold 0 as empty.
     */
    private final float[] recentDeltas = new float[3];
    /**
     * Next slot to overwrite in recentDeltas, cycling 0, 1, 2, 0.
     */
    private int deltaIndex;

    @Override
    protected final long processEvent(SensorEvent event, Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory) {
        AltitudeEvent altitudeEvent = (AltitudeEvent) event;
        final Sensor.SourceType currentSourceType = altitudeEvent.getSourceType();
        // Stays -1 when the source type matches neither case, and the method then returns it.
        long timestamp = -1;

        switch (currentSourceType) {
            case ALTITUDE_GPS:
                AltitudeData gpsAltitudeData = altitudeEvent.getAltitudeData();
                float gpsAltitude = gpsAltitudeData.getAltitude();
                // The correction changes the event's own data before filtering. Example: deltas 4,
                // 0 and 6 average to 5, so a GPS altitude of 105 becomes 100.
                gpsAltitudeData.setAltitude(gpsAltitude - this.averageDelta());
                Log.d("altitude", "original gps value: " + gpsAltitude + " corrected value: " + gpsAltitudeData.getAltitude() + " delta: " + this.averageDelta());
                // Filtering comes after the correction, so the filter smooths the corrected
                // values.
                AltitudeData altitudeDataGPS = (AltitudeData) applyFilters(gpsAltitudeData);
                ProcessedSensorEvent filteringResult = new ProcessedSensorEvent(currentSourceType, sourceCategory, altitudeDataGPS, 3, true);
                EventManager.getInstance().fireAsync(filteringResult);
                timestamp = altitudeDataGPS.getTimestamp();
                break;
            case ALTITUDE_CANYON20:
                Log.info("dradatro", "onOnlineAltitudeReceived, currentSource: " + this.sourceType);
                AltitudeData altitudeData = altitudeEvent.getAltitudeData();
                // CachedTileElevationSensor stores the tile elevation as altitude and GPS minus
                // elevation as delta, so their sum recovers the GPS altitude; e.g. elevation 500
                // and delta 20 give 520.
                float correctedReferenceAltitude = altitudeData.getAltitudeDelta() + altitudeData.getAltitude();
                // Only samples with a positive reconstructed altitude update the ring; the others
                // are still filtered and fired.
                if (correctedReferenceAltitude > 0) {
                    float altitudeDeltaReceived = altitudeData.getAltitudeDelta();
                    this.recentDeltas[this.deltaIndex] = altitudeDeltaReceived;
                    // Wraps after slot 2, so the ring holds the three newest accepted deltas.
                    if (this.deltaIndex == 2) {
                        this.deltaIndex = 0;
                    } else {
                        this.deltaIndex++;
                    }
                }
                Log.d("altitude", "gps altitude: " + correctedReferenceAltitude + " corrected altitude: " + altitudeData.getAltitude() + " avgDelta: " + this.averageDelta());
                // The AltitudeFilter added in the constructor returns elevation-service data as
                // given. It only clears its GPS history when the previous sample was GPS.
                AltitudeData altitudeDataCanyon = (AltitudeData) applyFilters(altitudeData);
                timestamp = altitudeDataCanyon.getTimestamp();
                ProcessedSensorEvent filteringResultCanyon = new ProcessedSensorEvent(
                        currentSourceType,
                        sourceCategory,
                        altitudeDataCanyon,
                        3,
                        true);
                EventManager.getInstance().fireAsync(filteringResultCanyon);
                break;
        }
        return timestamp;
    }

    /**
     * Creates a new altitude sensor controller, adding required filters.
     */
    public AltitudeController() {
        super(Sensor.SourceCategory.ALTITUDE, ProcessedSensorEvent.class);
        // The only filter this class adds; processEvent runs it through applyFilters on both
        // paths.
        addFilter(new AltitudeFilter());
    }

    /**
     * Average of the non-zero deltas, or 0 if there are none.
     */
    private float averageDelta() {
        float sum = 0;
        int amount = 0;
        for (int i = 0; i < 3; i++) {
            // Zero marks an unfilled slot, so a received delta of exactly 0 is also left out of
            // the average.
            if (this.recentDeltas[i] != 0) {
                sum += this.recentDeltas[i];
                amount++;
            }
        }
        // Returns 0 until the first delta arrives, so GPS altitudes pass uncorrected until then.
        return (amount > 0) ? (sum / amount) : 0;
    }

    @Override
    public final void resetFilters() {
        // The superclass filters are reset first, then the delta ring.
        super.resetFilters();
        this.reset();
    }

    private void reset() {
        // While running, the deltas are kept, so a reset during a session keeps the current
        // correction.
        if (!this.running) {
            int amountOfRecentDeltas = this.recentDeltas.length;
            for (int i = 0; i < amountOfRecentDeltas; i++) {
                this.recentDeltas[i] = 0;
            }
            this.deltaIndex = 0;
        }
    }

    @Override
    public final void startSources() {
    }

    @Override
    public final void stopSources() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final List<Sensor.SourceType> getSupportedTypes() {
        List<Sensor.SourceType> supportedTypes = new ArrayList<Sensor.SourceType>();
        // Exactly one type is returned: ALTITUDE_GPS when the elevation-service setting is off,
        // ALTITUDE_CANYON20 when it is on.
        if (!DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().useDradatroElevationService.get().booleanValue()) {
            supportedTypes.add(Sensor.SourceType.ALTITUDE_GPS);
        } else {
            supportedTypes.add(Sensor.SourceType.ALTITUDE_CANYON20);
        }
        return supportedTypes;
    }

}
