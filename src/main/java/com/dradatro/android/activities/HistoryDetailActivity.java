/*
 * Shows one stored session in a two-page pager, with the split table first and the heart-rate
 * zones second. onCreate builds the pager and then starts a plain thread that runs load. load
 * reads the session row, the GPS rows and the heart-rate rows through the content resolver, then
 * passes the results to the UI thread. There they are written into sessionDetailViewModel, the
 * object the pages reach through getSessionDetailViewModel and that onResume also hands to the
 * remote control.
 */
package com.dradatro.android.activities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.common.fragments.base.DradatroPagerFragment;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.events.system.DetailTraceLoadedEvent;
import com.dradatro.android.fragments.HistoryDetailHeartRateZonesFragment;
import com.dradatro.android.fragments.HistoryDetailSplitTableFragment;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.util.SessionDetailProvider;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.HistoryViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One stored session (extra "historyDetailInternalSessionId"): its split table and its heart-rate
 * zones. The session, its GPS trace and its heart rates are read in the background; then the pages
 * hear of it by DetailTraceLoadedEvent.
 */
public class HistoryDetailActivity extends DradatroFragmentActivity implements SessionDetailProvider
{
	/**
	 * Made once per activity and shared: load fills it on the UI thread, the pages read it, and
	 * onResume passes it to the remote control.
	 */
	private final HistoryViewModel.SessionDetailViewModel sessionDetailViewModel = new HistoryViewModel.SessionDetailViewModel();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_detail);
		final ViewPager pager = (ViewPager) findViewById(R.id.history_detail_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				// Position 0 is the split table; every other position, which here can only be 1
				// because getCount returns 2, is the heart-rate zones page.
				return position == 0 ? HistoryDetailSplitTableFragment.newInstance() : new HistoryDetailHeartRateZonesFragment();
			}

			@Override
			public int getCount()
			{
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				return getString(position == 0 ? R.string.split_table : R.string.heart_rate_zones).toUpperCase();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// the tag FragmentPagerAdapter gives its pages
				Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
				// The lookup can return null before the page exists, or another kind of fragment;
				// only DradatroPagerFragment pages are told that they were selected.
				if (page instanceof DradatroPagerFragment)
				{
					((DradatroPagerFragment) page).onPageSelected();
				}
			}
		});
		// A missing extra yields -1, and load queries that id like any other.
		final int sessionId = getIntent().getIntExtra("historyDetailInternalSessionId", -1);
		// The three content resolver queries run on this thread, which keeps them off the UI
		// thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				load(sessionId);
			}
		}).start();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The id is read again from the intent rather than from a field, with the same -1 default
		// as in onCreate.
		DradatroViewModel.getInstance().getRemoteControlViewModel().setHistorySession(getIntent().getIntExtra("historyDetailInternalSessionId", -1), sessionDetailViewModel);
		DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(RemoteControlViewModel.ScreenState.HISTORY);
	}

	@Override
	public HistoryViewModel.SessionDetailViewModel getSessionDetailViewModel()
	{
		return sessionDetailViewModel;
	}

	private void load(int sessionId)
	{
		ContentResolver resolver = getContentResolver();
		String[] session = { String.valueOf(sessionId) };
		// One-element arrays let the UI-thread Runnable below read values that are assigned after
		// the declaration, because captured locals must be final.
		final long[] runtime = new long[1];
		final float[] distance = new float[1];
		Cursor cursor = resolver.query(Uri.withAppendedPath(DradatroContentProvider.sessionsUri, session[0]), new String[] { "runtime", "distance" }, null, null, null);
		// If no row matches, runtime stays 0 and distance stays 0.0f, and those zeros are what the
		// view model receives.
		if (cursor.moveToFirst())
		{
			runtime[0] = cursor.getLong(0);
			distance[0] = cursor.getFloat(1);
		}
		cursor.close();

		final List<SessionGpsData> gpsTrace = new ArrayList<SessionGpsData>();
		// Rows come back ordered by _ID, and the selection binds the same id string as the session
		// query.
		cursor = resolver.query(DradatroContentProvider.sessionGpsUri, null, "internalSessionId=?", session, "_ID");
		while (cursor.moveToNext())
		{
			// Columns are looked up by name on each row; the two literal zeros fill constructor
			// arguments that are not read from the table.
			gpsTrace.add(new SessionGpsData(cursor.getFloat(cursor.getColumnIndex("longitude")), cursor.getFloat(cursor.getColumnIndex("latitude")),
					cursor.getInt(cursor.getColumnIndex("altitude")), cursor.getInt(cursor.getColumnIndex("accuracy")), cursor.getInt(cursor.getColumnIndex("runTime")),
					cursor.getFloat(cursor.getColumnIndex("distance")), cursor.getLong(cursor.getColumnIndex("systemTimestamp")),
					cursor.getLong(cursor.getColumnIndex("locationTimestamp")), cursor.getFloat(cursor.getColumnIndex("speed")), 0, 0, sessionId));
		}
		cursor.close();

		final List<HeartRateDataNew> heartRateTrace = new ArrayList<HeartRateDataNew>();
		cursor = resolver.query(DradatroContentProvider.sessionHrUri, null, "internalSessionId=?", session, "_ID");
		while (cursor.moveToNext())
		{
			heartRateTrace.add(new HeartRateDataNew(cursor.getInt(cursor.getColumnIndex("heartRate")), cursor.getLong(cursor.getColumnIndex("timestamp")),
					cursor.getInt(cursor.getColumnIndex("duration")), cursor.getInt(cursor.getColumnIndex("distance")), cursor.getLong(cursor.getColumnIndex("_ID"))));
		}
		cursor.close();

		// The view model is written only on the UI thread, and the lists are fully built before
		// they are handed over.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				sessionDetailViewModel.duration.set(runtime[0]);
				sessionDetailViewModel.distance.set(distance[0]);
				sessionDetailViewModel.heartRateTrace = heartRateTrace;
				// The split table view model is created on the first load only; after that,
				// setGpsTrace replaces the trace in the existing one.
				if (sessionDetailViewModel.splitTableViewModel == null)
				{
					sessionDetailViewModel.splitTableViewModel = new SplitTableViewModel(false, DradatroViewModel.getInstance().getSettingsViewModel());
				}
				sessionDetailViewModel.splitTableViewModel.setGpsTrace(gpsTrace);
				// The event is fired after every field is set, so pages that react to it see the
				// new duration, distance, heart rates and trace.
				EventManager.getInstance().fire(new DetailTraceLoadedEvent());
				DradatroViewModel.getInstance().getRemoteControlViewModel().requestRefreshScreen();
			}
		});
	}
}
