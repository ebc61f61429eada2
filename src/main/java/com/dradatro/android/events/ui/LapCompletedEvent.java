/*
 * Event with no payload, so the type alone carries the signal; it passes 3 to Event's constructor.
 */
package com.dradatro.android.events.ui;

import com.dradatro.android.common.util.events.Event;

public class LapCompletedEvent extends Event {
    public LapCompletedEvent() {
        super(3);
    }
}
