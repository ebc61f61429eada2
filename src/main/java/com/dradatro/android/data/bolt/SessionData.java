/*
 * Groups one session's recorded traces (altitude, GPS, heart rate, speed) with derived gradient,
 * heart-rate zone and split-table data. All fields are public and start null; nothing here fills
 * them, so readers must check each one.
 */
package com.dradatro.android.data.bolt;

import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.GradientData;
import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SpeedData;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import java.util.List;

/**
 * contains all data tracked in a session
 *
 */
public class SessionData {

	public List<AltitudeData> altitudeTrace;
	public List<SessionGpsData> gpsTrace;
	public List<HeartRateDataNew> heartrateTrace;
	public List<SpeedData> speedTrace;


	public GradientData gradientData;
	public HeartRateZoneStatistics heartRateZoneStatistics;

	public SplitTableViewModel splitTableViewModel;

}
