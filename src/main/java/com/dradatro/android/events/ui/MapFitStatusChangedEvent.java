/*
 * Event that carries two independent map fit flags, fixed by the constructor; both, one or neither
 * can be true. It passes 5 to Event.
 */
package com.dradatro.android.events.ui;

import com.dradatro.android.common.util.events.Event;

public class MapFitStatusChangedEvent extends Event {
    private boolean fitToBounds;
    private boolean fitToTrack;

    /**
     * The argument order is fitToTrack first, then fitToBounds.
     */
    public MapFitStatusChangedEvent(boolean fitToTrack, boolean fitToBounds) {
        super(5);
        this.fitToTrack = fitToTrack;
        this.fitToBounds = fitToBounds;
    }

    public final boolean isFitToTrack() {
        return this.fitToTrack;
    }

    public final boolean isFitToBounds() {
        return this.fitToBounds;
    }
}
