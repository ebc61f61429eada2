/*
 * Event that carries a long playlist id; the final field keeps the constructor's value, which
 * getPlaylistId returns.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.Event;

public class StartPlaylistEvent extends Event {
    private final long playlistId;

    public StartPlaylistEvent(long playlistId) {
        super(1);
        this.playlistId = playlistId;
    }

    public final long getPlaylistId() {
        return this.playlistId;
    }
}
