/*
 * Packs messages for a Samsung smartwatch into Android Bundles. A message bundle holds the type,
 * the subType and a nested data bundle. The putData overloads fill that data bundle with either
 * the screen-state code or the session's values as display strings. The data bundle is attached at
 * construction, so values put later travel in the message that getBundle returns.
 */
package com.dradatro.android.remoteControl.smartwatch.samsung;

import android.os.Bundle;

import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.util.ValueFormatterUtil;
import com.dradatro.android.viewmodel.RemoteControlViewModel;

class CommunicationProtocolBundle {
	private Bundle message;
	private Bundle data;

	public CommunicationProtocolBundle(String type, String subType) {
		super();
		this.message = new Bundle();
		this.data = new Bundle();
		// A null or empty type or subType throws IllegalArgumentException, so every message that
		// gets built carries both keys.
		if (type == null || type.length() == 0 || subType == null || subType.length() == 0) {
			throw new IllegalArgumentException("type and subtype MUST be set");
		}
		this.message.putString("type", type);
		this.message.putString("subType", subType);
		this.message.putBundle("data", data);
	}

	/**
	 * Returns the live message, not a copy, so later putData calls still change what the caller
	 * holds.
	 */
	public Bundle getBundle() {
		return this.message;
	}
	
	public Bundle getData() {
		return this.data;
	}
	
	public void putData(RemoteControlViewModel.ScreenState screenState) {
		// The screen state is sent as its integer code; a null screenState throws
		// NullPointerException.
		this.data.putInt("screenState", screenState.getCode());
	}
	
	public void putData(RemoteControlSessionData sessionData) {
		// A null sessionData adds nothing, and the message then goes out without session values.
		if (sessionData != null) {
			// Read once and used for every unit-dependent value and unit label below, so values
			// and labels share one measuring system.
			boolean isMetric = sessionData.isMetric();
	
			// energy
			this.data.putString("calories", ValueFormatterUtil.formatCalories(sessionData.getHeartRate()));
			this.data.putString("caloriesUnit", ValueFormatterUtil.getCaloriesUnit());
			
			// hr
			this.data.putString("heartrate", ValueFormatterUtil.formatHeartRate(sessionData.getLapCount()));
			
			this.data.putString("maxHeartrate", ValueFormatterUtil.formatHeartRate(sessionData.getMaxHeartRate()));
			this.data.putString("avgHeartrate", ValueFormatterUtil.formatHeartRate(sessionData.getAvgHeartRate()));
			
			this.data.putString("heartrateUnit", ValueFormatterUtil.getHeartRateUnit());
			
			// duration
			this.data.putString("duration",ValueFormatterUtil.formatDuration(sessionData.getDuration()));
			// Duration is sent in both the full and the short format, so the receiver can choose.
			this.data.putString("durationShort",ValueFormatterUtil.formatDurationShort(sessionData.getDuration()));
			
			// distance
			this.data.putString("distance", ValueFormatterUtil.formatDistance(sessionData.getDistance(), isMetric));
			this.data.putString("distanceUnit", ValueFormatterUtil.getDistanceUnit(isMetric));
	
			// elevation
			this.data.putString("elevation", ValueFormatterUtil.formatElevation(sessionData.getElevation(), isMetric));
			this.data.putString("elevationGain", ValueFormatterUtil.formatElevation(sessionData.getElevationGain(), isMetric));
			this.data.putString("elevationLoss", ValueFormatterUtil.formatElevation(sessionData.getElevationLoss(), isMetric));
			this.data.putString("elevationUnit", ValueFormatterUtil.getElevationUnit(isMetric));
	
			// pace
			this.data.putString("pace", ValueFormatterUtil.formatPace(sessionData.getPace(), isMetric));
			this.data.putString("avgPace", ValueFormatterUtil.formatPace(sessionData.getAvgPace(), isMetric));
			
			// speed
			this.data.putString("speed", ValueFormatterUtil.formatSpeed(sessionData.getSpeed(), isMetric));
			this.data.putString("maxSpeed", ValueFormatterUtil.formatSpeed(sessionData.getMaxSpeed(), isMetric));
			this.data.putString("avgSpeed", ValueFormatterUtil.formatSpeed(sessionData.getAvgSpeed(), isMetric));
			this.data.putString("speedUnit", ValueFormatterUtil.getSpeedUnit(isMetric));
			
			// Sent as raw booleans next to the formatted strings.
			this.data.putBoolean("isMetric", isMetric);
			this.data.putBoolean("isLiveSession", sessionData.isLiveSession());
	
			// temperature
			this.data.putString("temperature", ValueFormatterUtil.formatTemperature(sessionData.getTemperature(), isMetric));
			this.data.putString("temperatureUnit", ValueFormatterUtil.getTemperatureUnit(isMetric));
		}
	}

	@Override
	public String toString() {
		return this.message.toString();
	}
}
