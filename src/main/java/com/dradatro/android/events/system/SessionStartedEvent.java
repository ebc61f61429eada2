/*
 * Event that records how a session started: an automatic flag, a sport type, a live tracking flag
 * and a name. All four are set once by the constructor and only read afterwards, since there are
 * no setters.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;

public class SessionStartedEvent extends Event {
    private boolean automatic;
    private boolean liveTracking;
    private String name;
    private int type;

    /**
     * The argument order differs from the field order: automatic, sportType, liveTracking, name.
     * The sportType value is stored in type and read back through getType, and name is stored as
     * given, even if null.
     */
    public SessionStartedEvent(boolean automatic, int sportType, boolean liveTracking, String name) {
        super(1);
        this.type = sportType;
        this.automatic = automatic;
        this.liveTracking = liveTracking;
        this.name = name;
    }

    public final boolean isAutomatic() {
        return this.automatic;
    }

    public final int getType() {
        return this.type;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isLiveTracking() {
        return this.liveTracking;
    }
}
