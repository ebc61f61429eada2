/*
 * Event that carries one boolean, fixed by the constructor and read through isResumed; it passes 1
 * to Event, where ResumeSessionEvent passes 2.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;

public class SessionResumedEvent extends Event {
    private boolean resumed;

    public SessionResumedEvent(boolean resumed) {
        super(1);
        this.resumed = resumed;
    }

    public final boolean isResumed() {
        return this.resumed;
    }
}
