package com.dradatro.android.data;

/**
 * A sample of the fitness equipment: its time and the distance it has counted.
 */
public class LifeFitnessData extends SensorData {

    public LifeFitnessData() {
        super();
    }

    @Override
    public String toString() {
        return "LifeFitnessData [timestamp=" + getTimestamp() + ", distance=" + getDistance() + "]";
    }
}
