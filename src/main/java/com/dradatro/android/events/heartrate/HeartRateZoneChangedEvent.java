/*
 * Priority-3 event carrying the data for a heart-rate zone change; the reference is set once at
 * construction and only read through its getter.
 */
package com.dradatro.android.events.heartrate;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.data.HeartRateZoneChangedData;

public class HeartRateZoneChangedEvent extends Event
{
    private final HeartRateZoneChangedData zoneChangedData;

    public HeartRateZoneChangedEvent(HeartRateZoneChangedData zoneChangedData)
    {
        super(3);
        this.zoneChangedData = zoneChangedData;
    }

    public final HeartRateZoneChangedData getZoneChangedData()
    {
        return this.zoneChangedData;
    }
}
