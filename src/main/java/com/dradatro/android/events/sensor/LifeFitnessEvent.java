/*
 * Fitness-equipment data as a sensor event in the LIFE_FITNESS category, built unprocessed with
 * priority 2, where the other sensor events here use 3.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.data.LifeFitnessData;
import com.dradatro.android.sensor.Sensor;

public class LifeFitnessEvent extends SensorEvent<LifeFitnessData>
{
    private LifeFitnessEvent(Sensor.SourceType sourceType, LifeFitnessData lifeFitnessData, boolean unusedFlag)
    {
         super(sourceType, Sensor.SourceCategory.LIFE_FITNESS, lifeFitnessData, Integer.valueOf(2), false);
    }

    public LifeFitnessEvent(Sensor.SourceType sourceType, LifeFitnessData lifeFitnessData)
    {
        this(sourceType, lifeFitnessData, false);
    }

    public LifeFitnessData getLifeFitnessData()
    {
        return this.sensorData;
    }

    @Override
    public String toString()
    {
        // Delegates to the data's own toString, so null data throws NullPointerException.
        return this.sensorData.toString();
    }
}
