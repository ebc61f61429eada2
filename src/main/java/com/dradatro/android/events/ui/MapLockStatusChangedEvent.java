/*
 * Event that carries one lock flag, fixed by the constructor and read through isLocked; it passes
 * 5 to Event.
 */
package com.dradatro.android.events.ui;

import com.dradatro.android.common.util.events.Event;

public class MapLockStatusChangedEvent extends Event {
    private boolean locked;

    public MapLockStatusChangedEvent(boolean locked) {
        super(5);
        this.locked = locked;
    }

    public final boolean isLocked() {
        return locked;
    }
}
