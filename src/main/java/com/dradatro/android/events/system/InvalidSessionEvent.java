/*
 * Event that carries one int state, fixed by the constructor and read through getState; it passes
 * 2 to Event's constructor.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;

public class InvalidSessionEvent extends Event {
    private final int state;

    public InvalidSessionEvent(int state) {
        super(2);
        this.state = state;
    }

    public final int getState() {
        return this.state;
    }
}
