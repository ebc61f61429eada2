/*
 * Speed reading as a raw sensor event whose getSensorData casts the stored data back to SpeedData.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.data.SensorData;
import com.dradatro.android.data.SpeedData;

public class SpeedEvent extends SensorEvent
{
    @Override
    public final SensorData getSensorData()
    {
        return (SpeedData)this.sensorData;
    }

    protected SpeedEvent()
    {
        super(null, null);
    }
}
