/*
 * Priority-3 event wrapping one processed sensor event of any sensor data type; the reference is
 * fixed at construction and is the only payload.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.data.SensorData;

public class RemainingSensorValuesReceivedEvent extends Event
{
    private final ProcessedSensorEvent<? extends SensorData> processedEvent;

    public RemainingSensorValuesReceivedEvent(ProcessedSensorEvent<? extends SensorData> processedEvent)
    {
        super(3);
        this.processedEvent = processedEvent;
    }

    public final ProcessedSensorEvent<? extends SensorData> getProcessedEvent()
    {
        return this.processedEvent;
    }
}
