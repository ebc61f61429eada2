/*
 * Auto-pause data as a sensor event from the AUTOPAUSE source in the SPECIAL category, priority 3,
 * marked as processed from creation.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.sensor.Sensor;

public class AutoPauseEvent extends SensorEvent<AutoPauseData>
{
    public AutoPauseEvent(AutoPauseData autoPauseData)
    {
         super(Sensor.SourceType.AUTOPAUSE, Sensor.SourceCategory.SPECIAL, autoPauseData, Integer.valueOf(3), true);
    }
}
