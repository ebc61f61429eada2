package com.dradatro.android.viewmodel;

import com.dradatro.android.data.HeartRateZoneStatistics;

import gueei.binding.Observable;

/**
 * The time a session spent in heart-rate zone 1 and the share of its duration in each zone, in
 * percent; "other" is the rest (below zone 1, above zone 5, or without a heart rate).
 */
public class HeartRateZonesViewModel
{
	/**
	 * Milliseconds; null until a session with a duration was given.
	 */
	public final Observable<Long> zone1Time = new Observable<Long>(Long.class);

	public final Observable<Float> zone1Percentage = new Observable<Float>(Float.class, 0f);

	public final Observable<Float> zone2Percentage = new Observable<Float>(Float.class, 0f);

	public final Observable<Float> zone3Percentage = new Observable<Float>(Float.class, 0f);

	public final Observable<Float> zone4Percentage = new Observable<Float>(Float.class, 0f);

	public final Observable<Float> zone5Percentage = new Observable<Float>(Float.class, 0f);

	public final Observable<Float> zoneOtherPercentage = new Observable<Float>(Float.class, 100f);

	/**
	 * A session without a duration leaves everything as it is.
	 */
	public void update(HeartRateZoneStatistics statistics, HistoryViewModel.SessionDetailViewModel sessionDetailViewModel)
	{
		float duration = sessionDetailViewModel.duration.get();
		if (duration <= 0)
		{
			return;
		}
		zone1Percentage.set(100 * statistics.getZone1().getDuration() / duration);
		zone2Percentage.set(100 * statistics.getZone2().getDuration() / duration);
		zone3Percentage.set(100 * statistics.getZone3().getDuration() / duration);
		zone4Percentage.set(100 * statistics.getZone4().getDuration() / duration);
		zone5Percentage.set(100 * statistics.getZone5().getDuration() / duration);
		zoneOtherPercentage.set(Math.max(0, 100 - zone1Percentage.get() - zone2Percentage.get() - zone3Percentage.get() - zone4Percentage.get() - zone5Percentage.get()));
		zone1Time.set(statistics.getZone1().getDuration().longValue());
	}
}
