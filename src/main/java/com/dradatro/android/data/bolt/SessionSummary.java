/*
 * Holds one recorded session's totals, location, start time and user-entered extra info.
 * fromCursor fills every field from a database row by column name. Only the extra info and the two
 * heart rates have setters; everything else is set only by fromCursor.
 * getAdditionalInfoContentValues turns the editable fields back into a value map keyed by the same
 * column names, so an instance read with fromCursor and edited can be written back to its row.
 */
package com.dradatro.android.data.bolt;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * model for sessionSummary bolt object
 *
 */
public class SessionSummary {

	private float distance;
	/**
	 * Filled from the "runtime" column.
	 */
	private long duration;
	private int calories;
	private float avgSpeed;
	private float maxSpeed;
	private float elevationGain;
	private float elevationLoss;
	private int avgHeartRate;
	private int maxHeartRate;
	/**
	 * Filled from the "pauseInMillis" column.
	 */
	private long pause;

	/**
	 * Kept as the raw integers read from the row; nothing here converts them to enum constants.
	 */
	private int sportType;
	private int workoutType;

	private int additionalInfoFeeling;
	private int additionalInfoSurface;
	private int additionalInfoWeather;
	private float additionalInfoTemperature;
	private String additionalInfoNote;

	/**
	 * True only when the stored value is exactly 1.
	 */
	private boolean indoor;

	private float firstLatitude;
	private float firstLongitude;

	private long startTime;

	/**
	 * Local row id read from the "_ID" column, kept apart from serverSessionId.
	 */
	private int sessionId;

	private int serverSessionId;

	public int getSessionId() {
		return sessionId;
	}

	public int getServerSessionId() {
		return serverSessionId;
	}

	public int getSportType() {
		return sportType;
	}

	public int getWorkoutType() {
		return workoutType;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}

	public int getCalories() {
		return calories;
	}

	public float getAvgSpeed() {
		return avgSpeed;
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public float getElevationGain() {
		return elevationGain;
	}

	public float getElevationLoss() {
		return elevationLoss;
	}

	public int getAvgHeartRate() {
		return avgHeartRate;
	}

	public int getMaxHeartRate() {
		return maxHeartRate;
	}

	public long getPause() {
		return pause;
	}

	/**
	 * Gives duration per 1000 units of distance; for example 1800000 over 6000 gives 300000. A
	 * zero distance returns 0 instead of dividing by zero.
	 */
	public float getAvgPace() {
		if (distance != 0) {
			return duration / (distance / 1000f);
		} else {
			return 0;
		}
	}

	public int getAdditionalInfoFeeling() {
		return additionalInfoFeeling;
	}

	public void setAdditionalInfoFeeling(int feeling) {
		this.additionalInfoFeeling = feeling;
	}

	public int getAdditionalInfoSurface() {
		return additionalInfoSurface;
	}

	public void setAdditionalInfoSurface(int surface) {
		this.additionalInfoSurface = surface;
	}

	public int getAdditionalInfoWeather() {
		return additionalInfoWeather;
	}

	public void setAdditionalInfoWeather(int weather) {
		this.additionalInfoWeather = weather;
	}

	public float getAdditionalInfoTemperature() {
		return additionalInfoTemperature;
	}

	public void setAdditionalInfoTemperature(float temperature) {
		this.additionalInfoTemperature = temperature;
	}

	public String getAdditionalInfoNote() {
		return additionalInfoNote;
	}

	public void setAdditionalInfoNote(String note) {
		this.additionalInfoNote = note;
	}

	public void setAvgHeartRate(int avgHeartRate) {
		this.avgHeartRate = avgHeartRate;
	}

	public void setMaxHeartRate(int maxHeartRate) {
		this.maxHeartRate = maxHeartRate;
	}

	public float getFirstLatitude() {
		return firstLatitude;
	}

	public float getFirstLongitude() {
		return firstLongitude;
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean isIndoor() {
		return indoor;
	}

	public static SessionSummary fromCursor(Cursor cursor) {
		SessionSummary sessionSummary = new SessionSummary();
		// The cursor must already be on a row; getColumnIndex returns -1 when a name is not in the
		// result, so the query has to include every column named here.
		sessionSummary.sessionId = cursor.getInt(cursor.getColumnIndex("_ID"));
		sessionSummary.serverSessionId = cursor
				.getInt(cursor.getColumnIndex("serverSessionId"));
		sessionSummary.sportType = cursor.getInt(cursor.getColumnIndex("sportType"));
		sessionSummary.workoutType = cursor.getInt(cursor.getColumnIndex("workoutType"));
		sessionSummary.distance = cursor.getFloat(cursor.getColumnIndex("distance"));
		sessionSummary.duration = cursor.getLong(cursor.getColumnIndex("runtime"));
		sessionSummary.calories = cursor.getInt(cursor.getColumnIndex("calories"));
		sessionSummary.avgSpeed = cursor.getFloat(cursor.getColumnIndex("avgSpeed"));
		sessionSummary.maxSpeed = cursor.getFloat(cursor.getColumnIndex("maxSpeed"));
		sessionSummary.elevationGain = cursor.getFloat(cursor.getColumnIndex("elevationGain"));
		sessionSummary.elevationLoss = cursor.getFloat(cursor.getColumnIndex("elevationLoss"));
		// Heart rates come from the "avgPulse" and "maxPulse" columns.
		sessionSummary.avgHeartRate = cursor.getInt(cursor.getColumnIndex("avgPulse"));
		sessionSummary.maxHeartRate = cursor.getInt(cursor.getColumnIndex("maxPulse"));
		sessionSummary.pause = cursor.getLong(cursor.getColumnIndex("pauseInMillis"));
		sessionSummary.additionalInfoFeeling = cursor.getInt(cursor.getColumnIndex("feelingId"));
		sessionSummary.additionalInfoSurface = cursor.getInt(cursor.getColumnIndex("surfaceId"));
		sessionSummary.additionalInfoWeather = cursor.getInt(cursor.getColumnIndex("weatherId"));
		sessionSummary.additionalInfoTemperature = cursor
				.getFloat(cursor.getColumnIndex("temperature"));
		sessionSummary.additionalInfoNote = cursor.getString(cursor.getColumnIndex("note"));
		sessionSummary.indoor = cursor.getInt(cursor.getColumnIndex("isIndoor")) == 1;
		sessionSummary.firstLatitude = cursor.getFloat(cursor.getColumnIndex("firstLatitude"));
		sessionSummary.firstLongitude = cursor.getFloat(cursor.getColumnIndex("firstLongitude"));
		sessionSummary.startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
		return sessionSummary;
	}

	/**
	 * Keys match the column names fromCursor reads, so the map can update the same row; the
	 * session totals are never included.
	 */
	public ContentValues getAdditionalInfoContentValues() {
		ContentValues values = new ContentValues();
		values.put("feelingId", additionalInfoFeeling);
		values.put("note", additionalInfoNote);
		values.put("surfaceId", additionalInfoSurface);
		values.put("temperature", additionalInfoTemperature);
		values.put("weatherId", additionalInfoWeather);

		// check for hr values to be added also
		if (avgHeartRate > 40) {
			values.put("avgPulse", avgHeartRate);
		}

		if (maxHeartRate > 40) {
			values.put("maxPulse", maxHeartRate);
		}

		return values;
	}
}
