/*
 * Carries one raw heart-rate reading, adding battery status, heart rate, an rr value and optional
 * raw strings to the timestamp, source type and sensor info kept by SensorData. copy and clone
 * rebuild an instance through a private constructor that also reattaches the sensor info.
 */
package com.dradatro.android.sensor.heartrate.data;

import com.dradatro.android.data.SensorData;
import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.sensor.Sensor;

public class RawHeartRateData extends SensorData {

	protected int batteryStatus;
	protected int heartRate;
	protected int rr;
    protected String[] rawValues;

	public RawHeartRateData() {
		this.batteryStatus = 0;
		this.heartRate = 0;
		this.rr = 0;
	}

	public RawHeartRateData(int aBatteryStatus, int aHeartRate, int aRR, long aTimestamp, Sensor.SourceType aSourceType) {
		// The same timestamp is passed as both of the first two SensorData constructor arguments.
		super(aTimestamp, aTimestamp, aSourceType);
		this.batteryStatus = aBatteryStatus;
		this.heartRate = aHeartRate;
		this.rr = aRR;
	}

    /**
     * Chains to the five-argument constructor and then stores the array reference as given; with
     * the five-argument constructor alone, rawValues stays null.
     */
    public RawHeartRateData(int aBatteryStatus, int aHeartRate, int aRR, long aTimestamp, Sensor.SourceType aSourceType, String[] aRawValues) {
    	this(aBatteryStatus, aHeartRate, aRR, aTimestamp, aSourceType);
        this.rawValues = aRawValues;
    }
    
    /**
     * Used only by copy, so that a copy keeps the source's sensor info, which the public
     * constructors never set.
     */
    private RawHeartRateData(int aBatteryStatus, int aHeartRate, int aRR, long aTimestamp, Sensor.SourceType aSourceType, String[] aRawValues, SensorInfo info) {
    	this(aBatteryStatus, aHeartRate, aRR, aTimestamp, aSourceType, aRawValues);
    	this.setSensorInfo(info);
    }

	public final RawHeartRateData copy() {
		// rawValues is passed as the same array reference, so the copy and the source share one
		// array.
		return new RawHeartRateData(batteryStatus, heartRate, rr, this.getTimestamp(), this.getSourceType(), rawValues, getSensorInfo());
	}

	public final int getBatteryStatus() {
		return batteryStatus;
	}

	public final void setBatteryStatus(int aBatteryStatus) {
        this.batteryStatus = aBatteryStatus;
	}

	public final int getHeartRate() {
		return heartRate;
	}

	public final void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public final void setRr(int aRR) {
        this.rr = aRR;
	}

	@Override
	public String toString() {
		return "Heart rate: " + this.heartRate + ", Battery status: " + this.batteryStatus + ", RR: " + this.rr;
	}

	public final String[] getRawValues() {
		return rawValues;
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
}
