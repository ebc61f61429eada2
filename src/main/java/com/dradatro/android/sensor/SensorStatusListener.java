/*
 * Callback for changes in a sensor's quality, which Sensor.updateQuality triggers, and for the
 * sensor's timestamped data deliveries.
 */
package com.dradatro.android.sensor;

public interface SensorStatusListener {

	public void onSensorUpdated(Sensor<?> sensor);

	public void onSensorDelivered(Sensor<?> sensor, long timestamp);

}
