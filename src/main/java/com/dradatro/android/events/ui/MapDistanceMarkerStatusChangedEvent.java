/*
 * Event that carries one visibility flag, fixed by the constructor and read through isVisible; it
 * passes 5 to Event.
 */
package com.dradatro.android.events.ui;

import com.dradatro.android.common.util.events.Event;

public class MapDistanceMarkerStatusChangedEvent extends Event {
    private boolean visible;

    public MapDistanceMarkerStatusChangedEvent(boolean visible) {
        super(5);
        this.visible = visible;
    }

    public final boolean isVisible() {
        return this.visible;
    }
}
