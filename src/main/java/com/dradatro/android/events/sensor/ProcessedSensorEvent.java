/*
 * Sensor event type for data that has gone through processing. The copy constructor takes source
 * type, category and priority from an existing event, puts in the new data, and marks the result
 * processed whatever the source event's flag was.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.data.SensorData;
import com.dradatro.android.sensor.Sensor;

public class ProcessedSensorEvent<T extends SensorData> extends SensorEvent<T>
{
    public ProcessedSensorEvent(Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory, T sensorData, Integer priority, boolean processed)
    {
         super(sourceType, sourceCategory, sensorData, priority, processed);
    }

    public ProcessedSensorEvent(SensorEvent<T> event, T sensorData, boolean unusedFlag)
    {
        super(event, sensorData);
        setProcessed(true);
    }
}
