package com.dradatro.android.viewmodel;

import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;

import gueei.binding.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * The models of the history screens.
 */
public class HistoryViewModel
{
	/**
	 * One stored session as its detail screen shows it: its figures, its heart-rate trace, and the
	 * split table made once for it.
	 */
	public static class SessionDetailViewModel
	{
		/**
		 * Milliseconds.
		 */
		public final Observable<Long> duration = new Observable<Long>(Long.class, 0L);

		/**
		 * Metres.
		 */
		public final Observable<Float> distance = new Observable<Float>(Float.class, 0f);

		public List<HeartRateDataNew> heartRateTrace = new ArrayList<HeartRateDataNew>();

		public SplitTableViewModel splitTableViewModel;
	}
}
