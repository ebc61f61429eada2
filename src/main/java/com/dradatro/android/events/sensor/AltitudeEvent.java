/*
 * Altitude reading as a sensor event in the ALTITUDE category, priority 3, built unprocessed. It
 * extends the raw SensorEvent type, so both getters cast the stored data back to AltitudeData.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.sensor.Sensor;

public class AltitudeEvent extends SensorEvent
{
    @Override
    public final SensorData getSensorData()
    {
        // The constructors accept only AltitudeData, so this cast holds unless other data is set
        // later through setSensorData.
        return (AltitudeData)this.sensorData;
    }

    private AltitudeEvent(Sensor.SourceType sourceType, AltitudeData altitudeData, boolean unusedFlag)
    {
        super(sourceType, Sensor.SourceCategory.ALTITUDE, altitudeData, Integer.valueOf(3), false);
    }

    public AltitudeEvent(Sensor.SourceType sourceType, AltitudeData altitudeData)
    {
        this(sourceType, altitudeData, false);
    }

    public final AltitudeData getAltitudeData()
    {
        return (AltitudeData)this.sensorData;
    }
}
