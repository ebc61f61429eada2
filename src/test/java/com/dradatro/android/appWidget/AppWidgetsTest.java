/*
 * Drives two home-screen widget providers through Robolectric's widget manager, using sessions
 * inserted through the app's content provider. The statistics widget sums the sessions of the
 * chosen interval, and its left and right buttons step through the intervals. The last-activity
 * widget shows the newest session, and its launcher tap opens login, the navigator or that
 * session's history, depending on login state and data. The user settings and the statistics
 * interval are static state shared across tests, so setUp resets both before each test.
 */
package com.dradatro.android.appWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradatro.android.activities.BoltLoginActivity;
import com.dradatro.android.activities.HistoryDetailActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsTest
{
	private final Context			context	= RuntimeEnvironment.getApplication();
	/**
	 * The user settings come from the view-model singleton, so changes made here outlive a single
	 * test.
	 */
	private final User				user	= DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
	private ShadowAppWidgetManager	widgets;

	@Before
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setUp() throws Exception
	{
		widgets = shadowOf(AppWidgetManager.getInstance(context));
		user.id.set(0L);
		user.loginType.set(User.LOGIN_TYPE_NONE);
		// getField finds only a public field. The field is static, hence the null target, and its
		// enum type is read at run time, so the raw Enum.valueOf call needs the suppressed
		// warnings.
		Field interval = DradatroAppWidgetProviderStatistics.class.getField("interval");
		interval.set(null, Enum.valueOf((Class) interval.getType(), "Monthly"));
	}

	private long insertSession(long startTime, float distance)
	{
		ContentValues values = new ContentValues();
		// userId 0 matches the id setUp gives the user.
		values.put("userId", 0);
		values.put("startTime", startTime);
		values.put("distance", distance);
		// 3723000 ms is 3723 s, that is 1 h 2 min 3 s, which the statistics widget shows as
		// 01:02:03.
		values.put("runtime", 3723000);
		values.put("calories", 300);
		// The provider returns the new row's URI, and its last segment is the id that the history
		// intent later carries.
		return ContentUris.parseId(context.getContentResolver().insert(DradatroContentProvider.sessionsUri, values));
	}

	private static String text(View widget, int id)
	{
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private static View click(View widget, int id)
	{
		widget.findViewById(id).performClick();
		// Running the main looper lets the work the click posts finish before the view is read;
		// the same view is returned so calls can chain.
		shadowOf(Looper.getMainLooper()).idle();
		return widget;
	}

	@Test
	public void statisticsSumTheIntervalAndTheButtonsPageIt()
	{
		View widget = widgets.getViewFor(widgets.createWidgets(DradatroAppWidgetProviderStatistics.class, R.layout.widget_statistics, 1)[0]);
		assertEquals("-", text(widget, R.id.widget_txt_sessions));
		assertEquals("Month", text(widget, R.id.widget_txt_interval_desc));

		insertSession(System.currentTimeMillis(), 5000f);
		// Start time 0 lies decades before the current month, so only the first session counts
		// under Month; the All interval later counts both, giving 2.
		insertSession(0, 2000f);
		DradatroAbstractAppWidgetProvider.sendUpdateBroadcast(context);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(widget, R.id.widget_txt_sessions));
		assertEquals("5.00 km", text(widget, R.id.widget_txt_distance));
		assertEquals("01:02:03", text(widget, R.id.widget_txt_duration));
		assertEquals("-", text(widget, R.id.widget_txt_cheers));

		// Each left click moves Month to Week, then All, then Year and back to Month, and a right
		// click steps the other way, so from Month it gives Year.
		assertEquals("Week", text(click(widget, R.id.widget_btn_left), R.id.widget_txt_interval_desc));
		assertEquals("All", text(click(widget, R.id.widget_btn_left), R.id.widget_txt_interval_desc));
		assertEquals("2", text(widget, R.id.widget_txt_sessions));
		assertEquals("Year", text(click(widget, R.id.widget_btn_left), R.id.widget_txt_interval_desc));
		assertEquals("Month", text(click(widget, R.id.widget_btn_left), R.id.widget_txt_interval_desc));
		assertEquals("Year", text(click(widget, R.id.widget_btn_right), R.id.widget_txt_interval_desc));
	}

	@Test
	public void lastActivityShowsTheNewestSessionAndItsTapOpensItsHistory()
	{
		int id = widgets.createWidgets(DradatroAppWidgetProviderLastActivity.class, R.layout.widget_last_activity, 1)[0];
		assertEquals("-", text(widgets.getViewFor(id), R.id.widget_txt_distance));
		assertEquals("-", text(widgets.getViewFor(id), R.id.widget_txt_start_time));
		assertEquals("-", text(widgets.getViewFor(id), R.id.widget_txt_activity));
		click(widgets.getViewFor(id), R.id.widget_img_launcher);
		// Before any login the launcher tap opens the login screen; after the login type changes
		// and an update broadcast rebuilds the widget, it opens the navigator.
		assertEquals(BoltLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		user.loginType.set(User.LOGIN_TYPE_DRADATRO);
		DradatroAbstractAppWidgetProvider.sendUpdateBroadcast(context);
		shadowOf(Looper.getMainLooper()).idle();
		click(widgets.getViewFor(id), R.id.widget_img_launcher);
		assertEquals(NavigatorActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		insertSession(1000, 1500f);
		long newest = insertSession(2000, 2500f);
		// No update broadcast follows these inserts, so the widget refreshes from the data change
		// itself once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		// The newest session is picked by start time, 2000 over 1000, so its 2500 m show as 2.50
		// km.
		assertEquals("2.50 km", text(widgets.getViewFor(id), R.id.widget_txt_distance));
		assertEquals("300", text(widgets.getViewFor(id), R.id.widget_txt_calories));
		click(widgets.getViewFor(id), R.id.widget_img_launcher);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HistoryDetailActivity.class.getName(), started.getComponent().getClassName());
		// The extra is read as an int, so the long row id is cast to match.
		assertEquals((int) newest, started.getIntExtra("historyDetailInternalSessionId", -1));
		assertTrue(started.getBooleanExtra("historyDetailSkipRating", false));
	}
}
