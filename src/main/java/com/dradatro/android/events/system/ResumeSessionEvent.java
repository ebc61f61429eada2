/*
 * Event that carries one boolean, set only by the constructor and read through isResumed; it
 * passes 2 to Event's constructor.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;

public class ResumeSessionEvent extends Event {
    private boolean resumed;

    public ResumeSessionEvent(boolean resumed) {
        super(2);
        this.resumed = resumed;
    }

    public final boolean isResumed() {
        return this.resumed;
    }
}
