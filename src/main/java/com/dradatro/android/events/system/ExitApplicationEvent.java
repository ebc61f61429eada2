/*
 * Event with no payload, so the type alone carries the signal; it passes 1 to Event's constructor.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;

public class ExitApplicationEvent extends Event {
    public ExitApplicationEvent() {
        super(1);
    }
}
