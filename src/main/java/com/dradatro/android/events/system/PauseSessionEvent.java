/*
 * Event that carries one boolean, set only by the constructor and read through isPaused; it passes
 * 2 to Event's constructor.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;

public class PauseSessionEvent extends Event {
    private boolean paused;

    public PauseSessionEvent(boolean paused) {
        super(2);
        this.paused = paused;
    }

    public final boolean isPaused() {
        return this.paused;
    }
}
