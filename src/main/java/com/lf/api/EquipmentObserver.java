package com.lf.api;

import com.lf.api.models.WorkoutPreset;
import com.lf.api.models.WorkoutResult;
import com.lf.api.models.WorkoutStream;

import java.util.List;

/**
 * Receives the events of the attached fitness equipment from EquipmentManager.
 */
public interface EquipmentObserver {

	void onConnected();

	void onConnecting();

	void onDisconnected();

	void onError(Exception e);

	/**
	 * The presets this observer offers to the console; null for none.
	 */
	List<WorkoutPreset> getWorkoutPresets();

	void onWorkoutPresetSent();

	void onStreamReceived(WorkoutStream stream);

	void onWorkoutResultReceived(WorkoutResult result);

	void onFileDataReady();

	void onModeChanged(byte mode);

	void onCountChanged(int count);

	void onValueChanged(double value);

	void onProgramChanged(byte program);

	void onGoalChanged(byte goal);

	void onUnitsChanged(byte units);

	void onDisplayChanged(byte display);

	void onStateChanged(byte state);

	void onServiceBound();
}
