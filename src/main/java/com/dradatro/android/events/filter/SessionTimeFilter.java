/*
 * Passes session-time events at most once per interval of elapsed duration by keeping the next
 * threshold the duration has to beat. resetNextFireTime puts that threshold back to one interval.
 * setInterval only affects thresholds computed after it is called. The sticky flag always stays
 * false.
 */
package com.dradatro.android.events.filter;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.common.util.events.filter.EventFilter;
import com.dradatro.android.events.sensor.SessionTimeEvent;

public class SessionTimeFilter
        implements EventFilter
{
    private int interval;
    private int nextFireTime;
    private boolean sticky;

    @Override
    public final boolean isRelevantEvent(final Event event)
    {
        final SessionTimeEvent sessionTimeEvent = (SessionTimeEvent)event;
        boolean relevant;
        if (sessionTimeEvent != null)
        {
            relevant = false;
            // A duration equal to the threshold is rejected; it must be strictly greater.
            if (sessionTimeEvent.getDuration() <= this.nextFireTime)
            {
                return relevant;
            }
            // The next threshold is the interval multiple above the current duration: interval
            // 60000 and duration 125000 give (1 + 2) * 60000 = 180000. The product is computed as
            // a long and then cast to int, and an interval of 0 makes this division throw
            // ArithmeticException.
            this.nextFireTime = (int)((1L + sessionTimeEvent.getDuration() / this.interval) * this.interval);
            relevant = true;
        }
        else
        {
            relevant = false;
        }
        return relevant;
    }

    @Override
    public final boolean isSticky()
    {
        return this.sticky;
    }

    public final void resetNextFireTime()
    {
        this.nextFireTime = this.interval;
    }

    public final void setInterval(final int interval)
    {
        this.interval = interval;
    }

    public SessionTimeFilter(final int interval)
    {
        this(interval, false);
    }

    private SessionTimeFilter(final int interval, final boolean sticky)
    {
        this.interval = interval;
        this.sticky = false;
        this.nextFireTime = this.interval;
    }
}
