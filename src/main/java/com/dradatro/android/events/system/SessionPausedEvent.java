/*
 * Event that carries one boolean, fixed by the constructor and read through isPaused; it passes 1
 * to Event, where PauseSessionEvent passes 2.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;

public class SessionPausedEvent extends Event {
    private boolean paused;

    public SessionPausedEvent(boolean paused) {
        super(1);
        this.paused = paused;
    }

    public final boolean isPaused() {
        return this.paused;
    }
}
