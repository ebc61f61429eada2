/*
 * Contract for a step that transforms sensor data and tracks the session's running state, paused
 * state and type.
 */
package com.dradatro.android.sensor;

import com.dradatro.android.data.SensorData;

public interface Filter<T extends SensorData> {
	
	public T apply(T object);
	
	public void updateState(boolean running, boolean paused);

	public void setSessionType(int type);

}
