/*
 * Relays cadence-category sensor samples onto the event bus as processed events. When sources
 * start, it fires one placeholder sample with zero speed and a cadence of -1. After that, each
 * incoming sample event is rewrapped with the given source type and category and fired
 * asynchronously, and the sample's timestamp goes back to the caller.
 */
package com.dradatro.android.sensor.cadence;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.cadence.SpeedAndCadenceSampleEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorController;
import com.dradatro.android.sensor.cadence.data.CombinedBikeData;

import java.util.ArrayList;
import java.util.List;

public class SpeedAndCadenceController extends SensorController {

    public SpeedAndCadenceController() {
        super(Sensor.SourceCategory.CADENCE, ProcessedSensorEvent.class);
    }

    @Override
    public final List<Sensor.SourceType> getSupportedTypes() {
        // A new empty list is built on each call, so this controller declares no supported source
        // types.
        return new ArrayList<>();
    }

    @Override
    public final void startSources() {
        Log.d("dradatro", "SpeedAndCadenceController::allSensorsInvalid");
        // The sample's arguments are time, speed, cadence, crank total, wheel total and distance,
        // so this announces a zeroed reading with cadence -1.
        CombinedBikeData sample = new CombinedBikeData(System.currentTimeMillis(), 0.0F, -1, 0, 0, 0.0F);
        ProcessedSensorEvent event = new ProcessedSensorEvent(getSourceType(), Sensor.SourceCategory.CADENCE, sample, 3, true);
        EventManager.getInstance().fireAsync(event);
    }

    @Override
    public final void stopSources() {

    }

    /**
     * @param event
     * @return the sample's timestamp, or -1 if the sample's state is -1
     */
    @Override
    protected final long processEvent(SensorEvent event, Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory) {
        // The cast requires every event routed here to be a SpeedAndCadenceSampleEvent; any other
        // type throws ClassCastException before anything is fired.
        SpeedAndCadenceSampleEvent realEvent = (SpeedAndCadenceSampleEvent) event;
        Log.trace("dradatro", "SpeedAndCadenceController::onSensorValueReceived: " + event);

        ProcessedSensorEvent processedEvent = new ProcessedSensorEvent(sourceType, sourceCategory, realEvent.getSensorData(), 3, true);
        EventManager.getInstance().fireAsync(processedEvent);
        return -1 == realEvent.getSensorData().getState() ? -1L : realEvent.getSensorData().getTimestamp();
    }

}
