/*
 * Event that carries the int session id given to the constructor; with no setter, getSessionId
 * always returns that value. It passes 1 to Event.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;

public class SessionCompletedEvent extends Event {
    private int sessionId;

    public SessionCompletedEvent(int sessionId) {
        super(1);
        this.sessionId = sessionId;
    }

    public final int getSessionId() {
        return sessionId;
    }
}
