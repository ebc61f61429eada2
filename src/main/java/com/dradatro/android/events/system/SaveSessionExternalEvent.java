package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;

/**
 * Tells the additional-info screen to save the completed session with the given feeling and
 * surface, or to discard it. Passes 1 like the other session state notifications.
 */
public class SaveSessionExternalEvent extends Event {
    private boolean saveRequested;
    private int feeling;
    private int surface;

    public SaveSessionExternalEvent(boolean saveRequested, int feeling, int surface) {
        super(1);
        this.saveRequested = saveRequested;
        this.feeling = feeling;
        this.surface = surface;
    }

    public final boolean isSaveRequested() {
        return this.saveRequested;
    }

    public final int getFeeling() {
        return this.feeling;
    }

    public final int getSurface() {
        return this.surface;
    }
}
