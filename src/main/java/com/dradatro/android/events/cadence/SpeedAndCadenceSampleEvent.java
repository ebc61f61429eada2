package com.dradatro.android.events.cadence;

import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.cadence.data.CombinedBikeData;

/**
 * A raw speed and cadence sample, sent unprocessed with priority 3 in the CADENCE category.
 */
public class SpeedAndCadenceSampleEvent extends SensorEvent<CombinedBikeData>
{
    public SpeedAndCadenceSampleEvent(Sensor.SourceType sourceType, CombinedBikeData bikeData)
    {
        super(sourceType, Sensor.SourceCategory.CADENCE, bikeData, 3, false);
    }
}
