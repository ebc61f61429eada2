/*
 * Priority-3 event carrying the session distance so far as an int; SessionDistanceFilter compares
 * these values against its interval.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.Event;

public class SessionDistanceEvent extends Event
{
    private int distance;

    public SessionDistanceEvent(int distance)
    {
        super(3);
        this.distance = distance;
    }

    public final int getDistance()
    {
        return this.distance;
    }
}
