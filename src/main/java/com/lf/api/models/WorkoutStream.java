/*
 * Holds one streamed sample of a running workout as plain fields: the running measures as doubles,
 * and heart rate, level, mode, firmware values and machine settings as ints. Each setter stores
 * its argument unchanged, with no unit conversion or range check. A field that is never set stays
 * at zero, so a reader cannot tell an unset value from a real zero.
 */
package com.lf.api.models;

/**
 * One sample of the running workout, as the console streams it.
 */
public class WorkoutStream {

	/**
	 * Session totals, kept apart from the program-prefixed trio below; nothing here derives one
	 * set from the other, so a caller must set each one itself.
	 */
	private double elapsedTime;

	private double distance;

	private double calories;

	private double programElapsedTime;

	private double programElapsedDistance;

	private double programElapsedCalories;

	private double workoutPace;

	private double actualPace;

	private double actualCount;

	/**
	 * Stored as int, so a caller holding a fractional reading must round or truncate it before
	 * calling the setter.
	 */
	private int heartBeat;

	private int actualLevel;

	private int mode;

	private int firmwareMode;

	private int firmwareTestValue;

	private int countUnit;

	private int resistance;

	private int inclineValue;

	private int strokeState;

	/**
	 * Only the six time, distance and calorie measures have getters; every other field has only a
	 * setter.
	 */
	public double getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(double elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public double getProgramElapsedTime() {
		return programElapsedTime;
	}

	public void setProgramElapsedTime(double programElapsedTime) {
		this.programElapsedTime = programElapsedTime;
	}

	public double getProgramElapsedDistance() {
		return programElapsedDistance;
	}

	public void setProgramElapsedDistance(double programElapsedDistance) {
		this.programElapsedDistance = programElapsedDistance;
	}

	public double getProgramElapsedCalories() {
		return programElapsedCalories;
	}

	public void setProgramElapsedCalories(double programElapsedCalories) {
		this.programElapsedCalories = programElapsedCalories;
	}

	public void setWorkoutPace(double workoutPace) {
		this.workoutPace = workoutPace;
	}

	public void setActualPace(double actualPace) {
		this.actualPace = actualPace;
	}

	public void setActualCount(double actualCount) {
		this.actualCount = actualCount;
	}

	public void setHeartBeat(int heartBeat) {
		this.heartBeat = heartBeat;
	}

	public void setActualLevel(int actualLevel) {
		this.actualLevel = actualLevel;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setFirmwareMode(int firmwareMode) {
		this.firmwareMode = firmwareMode;
	}

	public void setFirmwareTestValue(int firmwareTestValue) {
		this.firmwareTestValue = firmwareTestValue;
	}

	public void setCountUnit(int countUnit) {
		this.countUnit = countUnit;
	}

	public void setResistance(int resistance) {
		this.resistance = resistance;
	}

	public void setInclineValue(int inclineValue) {
		this.inclineValue = inclineValue;
	}

	public void setStrokeState(int strokeState) {
		this.strokeState = strokeState;
	}
}
