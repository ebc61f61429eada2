/*
 * Sensor event wrapping one raw heart-rate sample; the public constructor fixes the category to
 * HEART_RATE with priority 3 and leaves the event unprocessed.
 */
package com.dradatro.android.events.heartrate;

import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;

public class HeartRateSampleEvent extends SensorEvent<RawHeartRateData>
{
    private HeartRateSampleEvent(Sensor.SourceType sourceType, RawHeartRateData heartRateData, Integer priority, boolean unusedFlag)
    {
        super(sourceType, Sensor.SourceCategory.HEART_RATE, heartRateData, priority, false);
    }

    public HeartRateSampleEvent(Sensor.SourceType sourceType, RawHeartRateData heartRateData)
    {
        this(sourceType, heartRateData, Integer.valueOf(3), false);
    }

    public final RawHeartRateData getHeartRateData()
    {
        return this.sensorData;
    }

    @Override
    public String toString()
    {
        // Calls getHeartRate on the sensor data, so an event built with null data throws
        // NullPointerException here.
        return "sourceType: " + getSourceType() + ", heartRate: " + getSensorData().getHeartRate();
    }
}
