/*
 * Priority-3 event recording which sensor was disconnected, by source type and category, both
 * stored at construction.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.sensor.Sensor;

public class SensorDisconnectedEvent extends Event
{
    private Sensor.SourceCategory sourceCategory;
    private Sensor.SourceType sourceType;

    public SensorDisconnectedEvent(Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory)
    {
        super(3);
        this.sourceCategory = sourceCategory;
        this.sourceType = sourceType;
    }
}
