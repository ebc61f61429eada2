/*
 * Event with no payload, so the type alone carries the signal; it passes 1 to Event's constructor.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;

public class DetailTraceLoadedEvent extends Event {
    public DetailTraceLoadedEvent() {
        super(1);
    }
}
