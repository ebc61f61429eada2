/*
 * Event that turns an optional path into a File plus its name and parent directory, computed once
 * in the constructor; existsOnDisk checks the disk again at each call.
 */
package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

import java.io.File;

public class PowerSongEvent extends Event {
    final File file;
    private String directory;
    private String fileName;

    /**
     * A null path leaves file null and both strings empty. Example: "/music/a.mp3" gives fileName
     * "a.mp3" and directory "/music"; a bare "a.mp3" has no parent, so getParent makes directory
     * null rather than empty.
     */
    public PowerSongEvent(String path) {
        super(1);
        this.fileName = "";
        this.directory = "";
        if (path != null) {
            this.file = new File(path);
            this.fileName = this.file.getName();
            this.directory = this.file.getParent();
            // Returning here keeps the final file from being assigned a second time below.
            return;
        }
        this.file = null;
    }

    /**
     * A null file gives false without touching the disk.
     */
    public final boolean existsOnDisk() {
        return this.file != null ? this.file.exists() : false;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final String getDirectory() {
        return this.directory;
    }
}
