/*
 * Holds one serializable heart-rate sample: an id, a heart-rate value, a timestamp, a duration and
 * a distance, each read and written through plain final accessors.
 */
package com.dradatro.android.sensor.heartrate.data;

import java.io.Serializable;

public class HeartRateDataNew implements Serializable {

    private long id;
    private int heartRate;
    private long timestamp;
    private int duration;
    private int distance;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds the copy through the five-argument constructor rather than Object.clone, so no
        // CloneNotSupportedException is ever thrown; the id is that constructor's last argument,
        // not its first.
        return new HeartRateDataNew(heartRate, timestamp, duration, distance, id);
    }

    /**
     * Every field starts at zero, so an unset sample has id 0 and heart rate 0.
     */
    public HeartRateDataNew() {
        this.id = 0;
        this.heartRate = 0;
        this.timestamp = 0;
        this.duration = 0;
        this.distance = 0;
    }

    public HeartRateDataNew(int aHeartRate, long aTimestamp, int aDuration, int aDistance, long anId) {
        this.heartRate = aHeartRate;
        this.timestamp = aTimestamp;
        this.duration = aDuration;
        this.distance = aDistance;
        this.id = anId;
    }

    public final int getHeartRate() {
        return heartRate;
    }

    public final void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final int getDuration() {
        return duration;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final int getDistance() {
        return distance;
    }

    public final void setDistance(int distance) {
        this.distance = distance;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final long getId() {
        return id;
    }


    @Override
    public String toString() {
        // Leaves out the timestamp, so two samples that differ only in time print the same.
        return "id: " + this.id + ", heartRate: " + this.heartRate+ ", distance: " + this.distance + ", duration: " + this.duration;
    }

}
