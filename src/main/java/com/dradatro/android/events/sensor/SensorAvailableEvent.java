/*
 * Priority-3 event naming a sensor by source type and category. Both values are set once in the
 * constructor, which takes the type first and the category second, and are only read after that.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.sensor.Sensor;

public class SensorAvailableEvent extends Event
{
    private Sensor.SourceCategory sourceCategory;
    private Sensor.SourceType sourceType;

    public SensorAvailableEvent(Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory)
    {
        super(3);
        this.sourceType = sourceType;
        this.sourceCategory = sourceCategory;
    }

    public final Sensor.SourceType getSourceType()
    {
        return this.sourceType;
    }

    public final Sensor.SourceCategory getSourceCategory() {
        return this.sourceCategory;
    }
}
