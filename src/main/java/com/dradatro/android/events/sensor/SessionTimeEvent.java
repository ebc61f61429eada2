/*
 * Event with priority 1 carrying the session start time and the elapsed duration as longs;
 * SessionTimeFilter reads the duration to decide when to pass it on.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.Event;

public class SessionTimeEvent extends Event
{
    private long duration;
    private long startTime;

    public SessionTimeEvent(long startTime, long duration)
    {
        super(1);
        this.duration = duration;
        this.startTime = startTime;
    }

    public final long getDuration()
    {
        return this.duration;
    }

    public final long getStartTime()
    {
        return this.startTime;
    }
}
