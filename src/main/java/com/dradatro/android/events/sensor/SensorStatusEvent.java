/*
 * Priority-3 event reporting a change in a sensor category's quality, holding the new quality, the
 * previous quality and a numeric value. isInvalid checks the current quality while isValid checks
 * the previous one, so they are not the negation of each other.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.sensor.Sensor;

public class SensorStatusEvent extends Event
{
    private Sensor.SourceCategory sourceCategory;
    private Sensor.SensorQuality.SourceQuality quality;
    private float qualityNumeric;
    private Sensor.SensorQuality.SourceQuality previousQuality;

    public SensorStatusEvent(Sensor.SourceCategory sourceCategory, Sensor.SensorQuality.SourceQuality quality, float qualityNumeric, Sensor.SensorQuality.SourceQuality previousQuality)
    {
        super(3);
        this.sourceCategory = sourceCategory;
        this.quality = quality;
        this.qualityNumeric = qualityNumeric;
        this.previousQuality = previousQuality;
    }

    public final boolean isInvalid()
    {
        // Both INVALID and UNKNOWN count as invalid; a null quality throws NullPointerException.
        return (this.quality.equals(Sensor.SensorQuality.SourceQuality.INVALID)) || (this.quality.equals(Sensor.SensorQuality.SourceQuality.UNKNOWN));
    }

    public final boolean isValid()
    {
        // Example: a change from UNKNOWN to any quality other than INVALID or UNKNOWN gives false
        // from both isInvalid and isValid.
        return (!this.previousQuality.equals(Sensor.SensorQuality.SourceQuality.INVALID)) && (!this.previousQuality.equals(Sensor.SensorQuality.SourceQuality.UNKNOWN));
    }

    public final Sensor.SensorQuality.SourceQuality getQuality()
    {
        return this.quality;
    }

    public final Sensor.SourceCategory getSourceCategory()
    {
        return this.sourceCategory;
    }

    @Override
    public String toString()
    {
        // Calls toString on each quality and the category, so any null among them throws
        // NullPointerException.
        return "SensorStatusEvent [sensorCategory=" + this.sourceCategory.toString() + ", quality=" + this.quality.toString() + ", previousQuality=" + this.previousQuality.toString() + ", qualityNumeric=" + this.qualityNumeric + "]";
    }
}
