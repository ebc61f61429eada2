package com.dradatro.android.viewmodel;

import com.dradatro.android.data.DradatroGeoPoint;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.util.DradatroConstants;

import gueei.binding.collections.ArrayListObservable;

import java.util.Collections;
import java.util.List;

/**
 * The split table of a session: one row per kilometre (or mile) of its GPS trace. A running
 * session's last split is still growing and is left out; a finished session's rest is its last
 * row.
 */
public class SplitTableViewModel
{
	public final ArrayListObservable<SplitItem> splitItems = new ArrayListObservable<SplitItem>(SplitItem.class);

	private final boolean liveSession;

	private final DradatroSettingsViewModel settingsViewModel;

	private List<SessionGpsData> gpsTrace = Collections.emptyList();

	public SplitTableViewModel(boolean liveSession, DradatroSettingsViewModel settingsViewModel)
	{
		this.liveSession = liveSession;
		this.settingsViewModel = settingsViewModel;
	}

	public void setGpsTrace(List<SessionGpsData> gpsTrace)
	{
		this.gpsTrace = gpsTrace;
	}

	/**
	 * Metres of one split: a kilometre, or a mile for imperial units.
	 */
	public int getShownSplitDistance()
	{
		return settingsViewModel.getUserSettings().isMetric() ? 1000 : (int) DradatroConstants.METERS_PER_MILE;
	}

	/**
	 * Cuts the trace into splits of the given metres; elevation gain and loss sum the altitude
	 * changes within each.
	 */
	public void calculateShownItems(int splitDistance)
	{
		splitItems.clear();
		SessionGpsData start = null;
		SessionGpsData last = null;
		float gain = 0;
		float loss = 0;
		for (int i = 0; i < gpsTrace.size(); i++)
		{
			SessionGpsData point = gpsTrace.get(i);
			if (start == null)
			{
				start = point;
			}
			else
			{
				float climb = point.getAltitude() - last.getAltitude();
				gain += Math.max(climb, 0);
				loss += Math.max(-climb, 0);
			}
			last = point;
			if (point.getDistance() - start.getDistance() >= splitDistance || (i == gpsTrace.size() - 1 && !liveSession && point != start))
			{
				SplitItem item = new SplitItem((int) (point.getDistance() - start.getDistance()), splitDistance, (int) point.getDistance(), point.getRunTime(),
						point.getRunTime() - start.getRunTime(), gain, loss, new DradatroGeoPoint((int) (point.getLatitude() * 1E6), (int) (point.getLongitude() * 1E6)));
				item.gpsTraceIndex = i;
				splitItems.add(item);
				start = point;
				gain = 0;
				loss = 0;
			}
		}
	}
}
