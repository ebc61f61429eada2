/*
 * Location fix as a sensor event in the LOCATION category, priority 3, built unprocessed. Two
 * events count as equal when their location data is equal, whatever their source type, priority or
 * processed flag.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.sensor.Sensor;

public class LocationEvent extends SensorEvent
{
    @Override
    public final SensorData getSensorData()
    {
        return (LocationData)this.sensorData;
    }

    private LocationEvent(Sensor.SourceType sourceType, LocationData locationData, boolean unusedFlag)
    {
        super(sourceType, Sensor.SourceCategory.LOCATION, locationData, Integer.valueOf(3), false);
    }

    public LocationEvent(Sensor.SourceType sourceType, LocationData locationData)
    {
        this(sourceType, locationData, false);
    }

    public final LocationData getLocationData()
    {
        return (LocationData)this.sensorData;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean equal;
        // Because instanceof is used, subclass instances of LocationEvent can compare equal too.
        if ((object != null) && (object instanceof LocationEvent))
        {
            LocationEvent other = (LocationEvent)object;
            // Equality is delegated to LocationData.equals, so this event's data must not be null.
            equal = ((LocationData)this.sensorData).equals((LocationData)other.sensorData);
        }
        else
        {
            equal = false;
        }
        return equal;
    }
}
