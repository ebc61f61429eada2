package com.dradatro.android.data;

import com.dradatro.android.sensor.Sensor;

/**
 * Altitude sample in metres: the altitude in use, its difference to the GPS altitude (GPS minus
 * the altitude in use, 0 for a GPS altitude) and the value before correction.
 */
public class AltitudeData extends SensorData implements Cloneable {
    private float altitude;
    private float altitudeDelta;
    private float uncorrectedValue;

    /**
     * A GPS altitude, so the delta is 0.
     */
    public AltitudeData(long timestamp, long sensorTimestamp, float altitude, float uncorrectedValue) {
        this(timestamp, sensorTimestamp, altitude, 0f, uncorrectedValue, Sensor.SourceType.ALTITUDE_GPS);
    }

    public AltitudeData(long timestamp, long sensorTimestamp, float altitude, float altitudeDelta, float uncorrectedValue, Sensor.SourceType sourceType) {
        super(timestamp, sensorTimestamp, sourceType);
        this.altitude = altitude;
        this.altitudeDelta = altitudeDelta;
        this.uncorrectedValue = uncorrectedValue;
    }

    public float getAltitude() {
        return this.altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getAltitudeDelta() {
        return this.altitudeDelta;
    }

    public void setUncorrectedValue(float uncorrectedValue) {
        this.uncorrectedValue = uncorrectedValue;
    }

    public Object clone() {
        AltitudeData ret = new AltitudeData(getTimestamp(), getSensorTimestamp(), this.altitude, this.altitudeDelta, this.uncorrectedValue, getSourceType());
        ret.setDistance(getDistance());
        return ret;
    }
}
