/*
 * Holds one auto-pause sample, a pause flag plus the speed at that moment, tagged with the
 * AUTOPAUSE source type and the two timestamps kept by SensorData.
 */
package com.dradatro.android.data;

import com.dradatro.android.sensor.Sensor;

public class AutoPauseData extends SensorData implements Cloneable {
    private boolean isAutoPause;
    private float speed;

    /**
     * isAutoPause is unboxed, so passing null throws NullPointerException.
     */
    public AutoPauseData(long timestamp, long sensorTimestamp, Boolean isAutoPause, float speed) {
        super(timestamp, sensorTimestamp, Sensor.SourceType.AUTOPAUSE);
        this.isAutoPause = isAutoPause.booleanValue();
        this.speed = speed;
    }

    public boolean isAutoPause() {
        return this.isAutoPause;
    }

    public void setAutoPause(boolean isAutoPause) {
        this.isAutoPause = isAutoPause;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String toString() {
        return "isAutoPause: " + this.isAutoPause + ", speed: " + this.speed;
    }

    /**
     * Copies both timestamps, the flag, the speed and the distance; duration and any other
     * SensorData state are not carried over.
     */
    public Object clone() {
        AutoPauseData ret = new AutoPauseData(getTimestamp(), getSensorTimestamp(), Boolean.valueOf(this.isAutoPause), this.speed);
        ret.setDistance(getDistance());
        return ret;
    }
}
