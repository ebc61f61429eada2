/*
 * Event that starts with no interval and started false; holders attach the interval through
 * setInterval and mark it through setStarted.
 */
package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.data.WorkoutInterval;

public class WorkoutIntervalStartedEvent extends Event {
    private WorkoutInterval interval;
    private boolean started;

    /**
     * interval stays null until setInterval is called, so getInterval may return null.
     */
    public WorkoutIntervalStartedEvent() {
        super(4);
        this.started = false;
    }

    public final WorkoutInterval getInterval() {
        return this.interval;
    }

    /**
     * Not final, unlike the other accessors, so a subclass may override it.
     */
    public void setInterval(WorkoutInterval interval) {
        this.interval = interval;
    }

    public final boolean isStarted() {
        return this.started;
    }

    public final void setStarted(boolean started) {
        this.started = started;
    }
}
