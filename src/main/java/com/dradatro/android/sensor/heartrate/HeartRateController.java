/*
 * Turns per-sensor heart rate samples into processed events for the HEART_RATE category.
 * processEvent wraps each sample's data in a ProcessedSensorEvent, fires it asynchronously and
 * returns the sample timestamp, or -1 when the heart rate is 0. startSources publishes a single
 * placeholder sample with heart rate -1 at the current time.
 */
package com.dradatro.android.sensor.heartrate;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.heartrate.HeartRateSampleEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorController;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

import java.util.ArrayList;
import java.util.List;

public class HeartRateController extends SensorController {
    public HeartRateController() {
        super(Sensor.SourceCategory.HEART_RATE, ProcessedSensorEvent.class);
    }

    @Override
    protected final long processEvent(SensorEvent event, Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory) {
        // The cast expects every routed event to be a HeartRateSampleEvent; any other type throws
        // ClassCastException.
        HeartRateSampleEvent heartRateSampleEvent = (HeartRateSampleEvent) event;
        Log.d("dradatro", "HeartRateController::onSensorValueReceived: " + heartRateSampleEvent);
        ProcessedSensorEvent<RawHeartRateData> processedSensorEvent = new ProcessedSensorEvent<RawHeartRateData>(sourceType, sourceCategory, heartRateSampleEvent.getHeartRateData(), 3, true);
        EventManager.getInstance().fireAsync(processedSensorEvent);

        // For example a 72 bpm sample at time t returns t, while a 0 bpm sample returns -1.
        return heartRateSampleEvent.getHeartRateData().getHeartRate() == 0 ? -1 : heartRateSampleEvent.getHeartRateData().getTimestamp();
    }

    @Override
    public final List<Sensor.SourceType> getSupportedTypes() {
        // A new empty list is built on every call.
        return new ArrayList<Sensor.SourceType>();
    }

    @Override
    public final void startSources() {
        Log.d("dradatro", "HeartRateController::allSensorsInvalid");
        // Placeholder values: heart rate -1, battery 0, RR 0, stamped with the current time.
        RawHeartRateData data = new RawHeartRateData();
        data.setHeartRate(-1);
        data.setBatteryStatus(0);
        data.setRr(0);
        data.setTimestamp(System.currentTimeMillis());
        ProcessedSensorEvent<RawHeartRateData> processedSensorEvent = new ProcessedSensorEvent<RawHeartRateData>(
                getSourceType(),
                Sensor.SourceCategory.HEART_RATE,
                data,
                3,
                true);
        EventManager.getInstance().fireAsync(processedSensorEvent);
    }

    @Override
    public final void stopSources() {

    }
}
