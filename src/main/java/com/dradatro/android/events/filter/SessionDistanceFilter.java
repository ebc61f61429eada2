/*
 * Decides whether a session-distance update should be passed on, letting one through only after
 * the distance has grown by more than a fixed interval since the last boundary it passed. Each
 * call reads the user's unit setting from the view model singleton, so the interval in use is
 * chosen per event. The stored boundary is the only state carried from one call to the next.
 */
package com.dradatro.android.events.filter;

import com.dradatro.android.common.util.UnitConverter;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.common.util.events.filter.EventFilter;
import com.dradatro.android.events.sensor.SessionDistanceEvent;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class SessionDistanceFilter
        implements EventFilter
{
    /**
     * Set to 1000 by the constructor whatever argument it receives; metric users get this value as
     * it stands.
     */
    private final float interval;
    /**
     * Distance of the last interval boundary an accepted event passed; starts at 0, so the first
     * event must exceed one interval.
     */
    private float lastDistance;

    @Override
    public final boolean isRelevantEvent(final Event event)
    {
        boolean relevant = false;
        // The cast runs before the null check, so a non-null event of another type throws
        // ClassCastException, while null simply yields false.
        final SessionDistanceEvent sessionDistanceEvent = (SessionDistanceEvent)event;
        if (sessionDistanceEvent != null)
        {
            float currentInterval;
            if (DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric())
            {
                currentInterval = this.interval;
            }
            else
            {
                // Non-metric users get the interval passed through UnitConverter.convert with
                // arguments 8 and 5, and the result is compared with raw event distances.
                currentInterval = UnitConverter.convert(this.interval, 8, 5);
            }
            Log.d("dradatro", "sessionDistanceFilter::isRelevantEvent, lastDistance: " + this.lastDistance + " ,currentInterval: " + currentInterval + ", current distance: " + sessionDistanceEvent.getDistance());
            // The comparison is strict: with interval 1000 and lastDistance 0, a distance of
            // exactly 1000 is rejected and 1001 passes.
            if (sessionDistanceEvent.getDistance() - this.lastDistance > currentInterval)
            {
                // Example: distance 2350 with interval 1000 moves lastDistance to 2000, so the
                // next accepted event must be above 3000.
                relevant = true;
                // Snap to the last interval boundary that was passed
                this.lastDistance = sessionDistanceEvent.getDistance() - sessionDistanceEvent.getDistance() % currentInterval;
            }
        }
        return relevant;
    }

    @Override
    public final boolean isSticky()
    {
        return false;
    }

    public SessionDistanceFilter(final int unusedInterval)
    {
        this.interval = 1000.0f;
        this.lastDistance = 0.0f;
    }
}
