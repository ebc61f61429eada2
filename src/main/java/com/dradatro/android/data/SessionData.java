package com.dradatro.android.data;

/**
 * The figures of the running session that voice feedback speaks: distance in metres, duration in
 * milliseconds, average speed in km/h, heart rate in beats a minute (0 when there is none), and
 * whether a beep goes before the words.
 */
public class SessionData {
    private final int distance;
    private final int duration;
    private final float avgSpeed;
    private final int heartRate;
    private boolean playBeep;

    public SessionData(int distance, int duration, float avgSpeed, int heartRate) {
        this.distance = distance;
        this.duration = duration;
        this.avgSpeed = avgSpeed;
        this.heartRate = heartRate;
    }

    public int getDistance() {
        return this.distance;
    }

    public int getDuration() {
        return this.duration;
    }

    public float getAvgSpeed() {
        return this.avgSpeed;
    }

    public int getHeartRate() {
        return this.heartRate;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }
}
