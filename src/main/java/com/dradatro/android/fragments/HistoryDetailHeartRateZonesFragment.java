/*
 * Feeds the heart-rate zone page from the session the history screen shows. The hosting activity
 * must implement SessionDetailProvider. Each call of getZoneStatistics builds new statistics from
 * that session's heart-rate trace, while the view model is one instance kept for the fragment's
 * whole life.
 */
package com.dradatro.android.fragments;

import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.util.SessionDetailProvider;
import com.dradatro.android.viewmodel.HeartRateZoneSettingsViewModel;
import com.dradatro.android.viewmodel.HeartRateZonesViewModel;
import com.dradatro.android.viewmodel.HistoryViewModel;

/**
 * The heart-rate zones of the session the history screen shows, by the user's zone borders.
 */
public class HistoryDetailHeartRateZonesFragment extends HeartRateZonesFragment
{
	private final HeartRateZonesViewModel heartRateZonesViewModel = new HeartRateZonesViewModel();

	@Override
	protected HeartRateZonesViewModel getViewModel()
	{
		return heartRateZonesViewModel;
	}

	@Override
	protected HeartRateZoneStatistics getZoneStatistics()
	{
		// The cast throws ClassCastException if the host activity does not provide session
		// details. It needs the fragment to be attached, since getActivity is null before that.
		HistoryViewModel.SessionDetailViewModel session = ((SessionDetailProvider) getActivity()).getSessionDetailViewModel();
		HeartRateZoneStatistics statistics = new HeartRateZoneStatistics(new HeartRateZoneSettingsViewModel());
		for (HeartRateDataNew sample : session.heartRateTrace)
		{
			statistics.addHeartRateData(sample);
		}
		// Runs only after every sample has been added, with the session's stored duration and
		// distance truncated to int by intValue.
		statistics.autoCorrectSessionTime(session.duration.get().intValue(), session.distance.get().intValue());
		return statistics;
	}
}
