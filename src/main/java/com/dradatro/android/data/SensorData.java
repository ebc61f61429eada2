/*
 * Carries the fields shared by every sensor sample; the constructor or the setters set them and
 * the getters return them unchanged. Ordering compares only the receive timestamp, so two samples
 * with the same timestamp compare as equal whatever their source, distance or sensor timestamp.
 */
package com.dradatro.android.data;

import com.dradatro.android.sensor.Sensor;

/**
 * Base of every sensor sample: when it was received (timestamp) and measured (sensorTimestamp), its
 * source, the distance and duration it carries and the device it came from. Samples sort by
 * timestamp.
 */
public class SensorData implements Cloneable, Comparable<SensorData> {
    private long timestamp;
    private long sensorTimestamp;
    private Sensor.SourceType sourceType;
    private float distance;
    private int duration;
    private SensorInfo sensorInfo;

    /**
     * Leaves both timestamps at 0 and the source type and device info null until the setters fill
     * them.
     */
    public SensorData() {
    }

    /**
     * Distance and duration stay 0 and device info stays null; only the setters change them.
     */
    public SensorData(long timestamp, long sensorTimestamp, Sensor.SourceType sourceType) {
        this.timestamp = timestamp;
        this.sensorTimestamp = sensorTimestamp;
        this.sourceType = sourceType;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getSensorTimestamp() {
        return this.sensorTimestamp;
    }

    public void setSensorTimestamp(long sensorTimestamp) {
        this.sensorTimestamp = sensorTimestamp;
    }

    public Sensor.SourceType getSourceType() {
        return this.sourceType;
    }

    public void setSourceType(Sensor.SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public float getDistance() {
        return this.distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public SensorInfo getSensorInfo() {
        return this.sensorInfo;
    }

    public void setSensorInfo(SensorInfo sensorInfo) {
        this.sensorInfo = sensorInfo;
    }

    @Override
    public int compareTo(SensorData other) {
        // Long.compare orders the full long range without the overflow that subtracting and
        // casting to int could give. Sorting samples puts them in receive order, not sensor order.
        return Long.compare(this.timestamp, other.timestamp);
    }
}
