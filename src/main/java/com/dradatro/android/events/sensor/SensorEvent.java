/*
 * Base for events that carry sensor readings of one data type, tagged with source type, category,
 * priority and a processed flag. Both public constructors go through a private one that sets the
 * priority and the metadata, then assign the data. The copy constructor takes another event's
 * metadata, priority and processed flag but not its data list. The data, the processed flag and an
 * optional list of readings can all be replaced later.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.sensor.Sensor;

import java.util.List;

public class SensorEvent<T extends SensorData> extends Event
{
    private boolean pending = false;
    private boolean processed;
    protected T sensorData;
    private Sensor.SourceCategory sourceCategory;
    /**
     * Optional batch of readings; stays null until setDataList is called and is not carried over
     * by the copy constructor.
     */
    protected List<T> dataList;
    private Sensor.SourceType sourceType;

    public SensorEvent(Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory, T sensorData, Integer priority, boolean processed)
    {
        this(sourceType, sourceCategory, priority, processed, false);
        this.sensorData = sensorData;
    }

    public SensorEvent(SensorEvent<T> event, T sensorData)
    {
        // Reads the source event's fields directly, so a null event throws NullPointerException.
        this(event.sourceType, event.sourceCategory, event.getPriority(), event.processed, false);
        this.sensorData = sensorData;
    }

    private SensorEvent(Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory, Integer priority, boolean processed, boolean unusedFlag)
    {
        super(priority);
        this.sourceType = sourceType;
        this.sourceCategory = sourceCategory;
        this.processed = processed;
    }

    public final boolean isProcessed()
    {
        return this.processed;
    }

    public final void setProcessed(boolean processed)
    {
        this.processed = processed;
    }

    public final Sensor.SourceType getSourceType()
    {
        return this.sourceType;
    }

    public T getSensorData()
    {
        return this.sensorData;
    }

    public void setSensorData(T sensorData)
    {
        this.sensorData = sensorData;
    }

    public final Sensor.SourceCategory getSourceCategory()
    {
        return this.sourceCategory;
    }

    public final boolean isPending()
    {
        return this.pending;
    }

    public final List<T> getDataList()
    {
        return this.dataList;
    }

    public final void setDataList(List<T> dataList)
    {
        this.dataList = dataList;
    }
}
