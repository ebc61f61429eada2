/*
 * Drives HistoryDetailActivity end to end over a session stored through DradatroContentProvider: a
 * session row, 26 GPS fixes and five heart-rate samples. The activity is opened with the session
 * id, and the split table page is polled until its list adapter has rows. Its rows and the
 * percentages on the heart-rate zone page are then checked. A SamsungControl watch link is
 * connected first, so the broadcast carrying the history values can be read back. Finally a
 * SessionCompletedEvent for the same id is expected to mark the shown history session as new.
 */
package com.dradatro.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.activities.HistoryDetailActivity;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.remoteControl.smartwatch.samsung.SamsungControl;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.HeartRateZonesViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The history screen of a stored session: its split table and its heart-rate zones.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryDetailPagesTest
{
	/**
	 * Robolectric's content resolver, through which the test stores rows in the app's provider.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * 2.5 km at 15 km/h in 100 m steps, climbing 1 m each; heart rates in zones 1, 2 and 3.
	 */
	private int storeSession()
	{
		ContentValues session = new ContentValues();
		session.put("userId", 0);
		session.put("distance", 2500f);
		session.put("runtime", 600000L);
		// The provider's insert answers a Uri whose text is the bare new id, so it parses as an
		// int.
		int id = Integer.parseInt(resolver.insert(DradatroContentProvider.sessionsUri, session).toString());
		// i runs from 0 to 25, so 26 fixes cover 0 to 2500 m. 0.0009 degrees of latitude is about
		// 100 m, and 24000 ms per 100 m is 15 km/h.
		for (int i = 0; i <= 25; i++)
		{
			ContentValues fix = new ContentValues();
			fix.put("internalSessionId", id);
			fix.put("latitude", 48 + i * 0.0009);
			fix.put("longitude", 15.44);
			// One metre up per fix, so each kilometre of ten steps gains 10 m, as checked below.
			fix.put("altitude", 300.0 + i);
			fix.put("distance", i * 100f);
			fix.put("runTime", i * 24000L);
			resolver.insert(DradatroContentProvider.sessionGpsUri, fix);
		}
		// Pairs of duration in ms and rate. The four 150000 ms spans close at 100, 120, 140 and
		// 140, which the zone page is expected to split 25/25/50.
		int[][] heartRates = { { 0, 100 }, { 150000, 100 }, { 300000, 120 }, { 450000, 140 }, { 600000, 140 } };
		for (int[] heartRate : heartRates)
		{
			ContentValues sample = new ContentValues();
			sample.put("internalSessionId", id);
			sample.put("duration", heartRate[0]);
			sample.put("heartRate", heartRate[1]);
			// At 15 km/h one metre takes 240 ms, so duration / 240 gives the distance; for
			// example, 150000 ms becomes 625 m.
			sample.put("distance", heartRate[0] / 240);
			resolver.insert(DradatroContentProvider.sessionHrUri, sample);
		}
		return id;
	}

	/**
	 * Text of one column of a split row, which the adapter builds as a ViewGroup of TextViews.
	 */
	private static String text(View row, int column)
	{
		return ((TextView) ((ViewGroup) row).getChildAt(column)).getText().toString().trim();
	}

	@Test
	public void aStoredSessionShowsASplitPerKilometreAndItsHeartRateZones() throws Exception
	{
		RemoteControlViewModel hub = DradatroViewModel.getInstance().getRemoteControlViewModel();
		SamsungControl watch = SamsungControl.getInstance(RuntimeEnvironment.getApplication());
		// Connected before the activity starts, so the history data it publishes reaches the watch
		// link as a broadcast.
		watch.onConnectionEstablished(hub);
		int id = storeSession();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryDetailActivity.class).putExtra("historyDetailInternalSessionId", id);
		HistoryDetailActivity activity = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.history_detail_pager);
		// The page tag follows FragmentPagerAdapter's form android:switcher:<pager id>:<position>;
		// position 0 is the split table.
		HistoryDetailSplitTableFragment splits = (HistoryDetailSplitTableFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
		ListAdapter rows = ((ListView) ((ViewGroup) splits.getView()).getChildAt(0)).getAdapter();
		// The splits arrive asynchronously. The loop polls up to 500 times at 10 ms, idling the
		// main looper each time, until the adapter has rows.
		for (int i = 0; i < 500 && rows.getCount() == 0; i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}

		// two whole kilometres, then the last 500 m
		assertEquals(3, rows.getCount());
		View first = rows.getView(0, null, pager);
		// Each kilometre takes 4 minutes at 15 km/h. The last row shows the cumulative 2.50 km and
		// its own 500 m in 2 minutes.
		assertEquals("1.00", text(first, 0));
		assertEquals("04:00", text(first, 1));
		assertEquals("15.0", text(first, 2));
		assertEquals("2.50", text(rows.getView(2, null, pager), 0));
		assertEquals("02:00", text(rows.getView(2, null, pager), 1));
		// Ten climbs of 1 m each within the first kilometre.
		assertEquals(10f, ((SplitItem) rows.getItem(0)).getElevationGain(), 0.01f);

		// Position 1 is the heart-rate zone page.
		HistoryDetailHeartRateZonesFragment zones = (HistoryDetailHeartRateZonesFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
		HeartRateZonesViewModel split = zones.getViewModel();
		// The four spans close at 100, 120, 140 and 140, so zones 1 and 2 get one span each and
		// zone 3 gets two.
		assertEquals(25, split.zone1Percentage.get().intValue());
		assertEquals(25, split.zone2Percentage.get().intValue());
		assertEquals(50, split.zone3Percentage.get().intValue());
		assertEquals(0, split.zoneOtherPercentage.get().intValue());
		assertTrue(zones.getView().findViewById(R.id.chartfragment_piechart).isShown());

		// a connected watch shows the stored session; it is new once the app has recorded it last
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast carries the stored session; the watch is disconnected only after it
		// has been read.
		Bundle data = sent.get(sent.size() - 1).getBundleExtra("data");
		watch.disconnect();
		assertEquals(RemoteControlViewModel.ScreenState.HISTORY.getCode(), data.getInt("screenState"));
		assertEquals("2.50", data.getString("distance"));
		assertEquals("15.0", data.getString("avgSpeed"));
		// Average of the five samples: (100 + 100 + 120 + 140 + 140) / 5 = 120. The maximum is
		// 140, and 2.5 km in 600000 ms is 15.0 km/h.
		assertEquals("120", data.getString("avgHeartrate"));
		assertEquals("140", data.getString("maxHeartrate"));
		// Opening the history alone does not mark it new; the completed event carrying the same id
		// does.
		assertFalse(hub.isCurrentHistorySessionNew());
		EventManager.getInstance().fire(new SessionCompletedEvent(id));
		assertTrue(hub.isCurrentHistorySessionNew());
	}
}
