package com.dradatro.android.sensor.cadence.data;

import com.dradatro.android.data.SensorData;
import com.dradatro.android.sensor.Sensor;

/**
 * One reading of a bike's speed and cadence sensor: speed in km/h, cadence in rpm (-1 when the
 * crank data was not usable), the revolution totals and the distance of this reading in metres.
 */
public class CombinedBikeData extends SensorData {
    private float currentSpeed;
    private int cadence;
    private int totalCrankRevolutions;
    private int totalWheelRevolutions;

    public CombinedBikeData(long timestamp, float currentSpeed, int cadence, int totalCrankRevolutions, int totalWheelRevolutions, float distance) {
        super(timestamp, timestamp, Sensor.SourceType.CADENCE);
        this.currentSpeed = currentSpeed;
        this.cadence = cadence;
        this.totalCrankRevolutions = totalCrankRevolutions;
        this.totalWheelRevolutions = totalWheelRevolutions;
        setDistance(distance);
    }

    public float getCurrentSpeed() {
        return this.currentSpeed;
    }

    /**
     * @return -1 without a valid cadence, else 0
     */
    public int getState() {
        return this.cadence < 0 ? -1 : 0;
    }
}
