/*
 * Priority-3 event reporting that a sensor's configuration changed, with flags for how the
 * connection should be handled. The constructors chain to the four-argument one, which sets forced
 * to false. The two-argument form leaves connectOnly false, and only the four-argument form takes
 * a connect moment other than CONFIGURATION.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.sensor.Sensor;

public class SensorConfigurationChangedEvent extends Event
{
    private Sensor.SensorConnectMoment connectMoment;
    private boolean connectOnly;
    private boolean forced;
    private Sensor.SourceCategory sourceCategory;
    private Sensor.SourceType sourceType;

    public SensorConfigurationChangedEvent(Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory)
    {
        this(sourceType, sourceCategory, false);
    }

    public SensorConfigurationChangedEvent(Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory, boolean connectOnly)
    {
        this(sourceType, sourceCategory, connectOnly, Sensor.SensorConnectMoment.CONFIGURATION);
    }

    public SensorConfigurationChangedEvent(Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory, boolean connectOnly, Sensor.SensorConnectMoment connectMoment)
    {
        super(3);
        this.sourceType = sourceType;
        this.sourceCategory = sourceCategory;
        this.connectOnly = connectOnly;
        this.connectMoment = connectMoment;
        this.forced = false;
    }

    /**
     * Builds a forced event: both boolean arguments are ignored, so connectOnly is false and the
     * moment is CONFIGURATION.
     */
    public SensorConfigurationChangedEvent(Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory, boolean ignoredConnectOnly, boolean ignoredForced)
    {
        this(sourceType, sourceCategory, false, Sensor.SensorConnectMoment.CONFIGURATION);
        // Has to come after the chained constructor, which sets forced to false.
        this.forced = true;
    }

    public final Sensor.SourceType getSourceType()
    {
        return this.sourceType;
    }

    public final Sensor.SourceCategory getSourceCategory()
    {
        return this.sourceCategory;
    }

    public final boolean isConnectOnly()
    {
        return this.connectOnly;
    }

    public final com.dradatro.android.sensor.Sensor.SensorConnectMoment getConnectMoment()
    {
        return this.connectMoment;
    }

    public final boolean isForced()
    {
        return this.forced;
    }
}
