package com.dradatro.android.data;

/**
 * The figures of the running session that voice feedback speaks: distance in metres, duration in
 * milliseconds, and whether a beep goes before the words.
 */
public class SessionData {
    private final int distance;
    private final int duration;
    private boolean playBeep;

    public SessionData(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public int getDistance() {
        return this.distance;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }
}
