/*
 * Event that carries one map type flag; true means satellite, and false covers every other type.
 * It passes 5 to Event.
 */
package com.dradatro.android.events.ui;

import com.dradatro.android.common.util.events.Event;

public class MapTypeChangedEvent extends Event {
    private boolean satellite;

    public MapTypeChangedEvent(boolean satellite) {
        super(5);
        this.satellite = satellite;
    }

    public final boolean isSatellite() {
        return this.satellite;
    }
}
