/*
 * Countdown event for a workout interval. The constructor fixes seconds, step and the last
 * interval flag, while remaining, announced and finished change through setters, so whoever holds
 * the instance can record countdown state on it.
 */
package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

public class WorkoutIntervalCountdownEvent extends Event {
    private boolean announced;
    private boolean finished;
    private boolean lastInterval;
    private float progress;
    private int remaining;
    private int seconds;
    private int step;

    /**
     * Leaves every number at zero, including step, and every flag false.
     */
    public WorkoutIntervalCountdownEvent() {
        super(4);
    }

    /**
     * step is always 2 here; remaining, progress, announced and finished keep their defaults until
     * set.
     */
    public WorkoutIntervalCountdownEvent(int seconds, boolean lastInterval) {
        super(4);
        this.step = 2;
        this.seconds = seconds;
        this.lastInterval = lastInterval;
    }

    public final int getSeconds() {
        return this.seconds;
    }

    public final int getStep() {
        return this.step;
    }

    public final float getProgress() {
        return this.progress;
    }

    public final int getRemaining() {
        return this.remaining;
    }

    /**
     * Stored as given, with no check against seconds.
     */
    public final void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public final boolean isAnnounced() {
        return this.announced;
    }

    public final void setAnnounced(boolean announced) {
        this.announced = announced;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final boolean isLastInterval() {
        return this.lastInterval;
    }
}
