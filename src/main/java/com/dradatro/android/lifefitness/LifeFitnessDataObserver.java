/*
 * The equipment library calls these methods as it connects and streams. Only onStreamReceived does
 * work: for each stream update it builds a sample and hands it to the subclass through
 * onDataReceived. A subclass must supply the sample handler and the source type stamped on every
 * sample. The remaining callbacks do nothing by default.
 */
package com.dradatro.android.lifefitness;

import com.dradatro.android.data.LifeFitnessData;
import com.dradatro.android.sensor.Sensor;
import com.lf.api.EquipmentObserver;
import com.lf.api.models.WorkoutPreset;
import com.lf.api.models.WorkoutResult;
import com.lf.api.models.WorkoutStream;

import java.util.List;

/**
 * Turns the equipment's workout stream into LifeFitnessData samples; the other equipment events
 * are ignored unless a subclass overrides them.
 */
public abstract class LifeFitnessDataObserver implements EquipmentObserver
{
	/**
	 * This is called once per stream update, on whatever thread the equipment library delivers it.
	 */
	public abstract void onDataReceived(LifeFitnessData lifeFitnessData);

	public abstract Sensor.SourceType getSourceType();

	@Override
	public void onStreamReceived(WorkoutStream stream)
	{
		LifeFitnessData data = new LifeFitnessData();
		// The timestamp is the phone's time when the update arrives, not a time reported by the
		// equipment.
		data.setTimestamp(System.currentTimeMillis());
		data.setSourceType(getSourceType());
		// Only the distance is copied from the stream, narrowed from double to float.
		data.setDistance((float) stream.getDistance());
		onDataReceived(data);
	}

	@Override
	public void onConnected()
	{
	}

	@Override
	public void onConnecting()
	{
	}

	@Override
	public void onDisconnected()
	{
	}

	@Override
	public void onError(Exception e)
	{
	}

	@Override
	public List<WorkoutPreset> getWorkoutPresets()
	{
		// With no override, no workout presets are offered to the equipment.
		return null;
	}

	@Override
	public void onWorkoutPresetSent()
	{
	}

	@Override
	public void onWorkoutResultReceived(WorkoutResult result)
	{
	}

	@Override
	public void onFileDataReady()
	{
	}

	@Override
	public void onModeChanged(byte mode)
	{
	}

	@Override
	public void onCountChanged(int count)
	{
	}

	@Override
	public void onValueChanged(double value)
	{
	}

	@Override
	public void onProgramChanged(byte program)
	{
	}

	@Override
	public void onGoalChanged(byte goal)
	{
	}

	@Override
	public void onUnitsChanged(byte units)
	{
	}

	@Override
	public void onDisplayChanged(byte display)
	{
	}

	@Override
	public void onStateChanged(byte state)
	{
	}

	@Override
	public void onServiceBound()
	{
	}
}
