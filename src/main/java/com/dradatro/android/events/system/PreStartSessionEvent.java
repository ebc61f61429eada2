/*
 * Event whose ready flag starts false and changes only through setReady, so a reader sees false
 * unless some holder of this instance set it; it passes 2 to Event.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;

public class PreStartSessionEvent extends Event {
    private boolean ready = false;

    public PreStartSessionEvent() {
        super(2);
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final boolean isReady() {
        return this.ready;
    }
}
