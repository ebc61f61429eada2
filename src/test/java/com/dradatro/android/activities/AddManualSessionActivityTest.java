/*
 * Tests the hand-entered session screen, reached from the main screen's menu. fill opens the
 * screen with 42.5 as the distance and 1 hour 30 minutes as the time. Discard must leave the
 * sessions table empty; done must store one row. That row holds type 3, 42,500 as the distance
 * (42.5 times 1000), 5,400,000 ms as the runtime (90 min times 60,000) and 28.33 as the average
 * speed (42.5 / 1.5). A comma in the distance must parse like a point.
 */
package com.dradatro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.widget.EditText;

import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A session entered by hand from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AddManualSessionActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each call builds a fresh screen with the same three inputs, so discard and done act on
	 * identical data.
	 */
	private AddManualSessionActivity fill()
	{
		AddManualSessionActivity activity = Robolectric.buildActivity(AddManualSessionActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.activity_add_manual_session_distance)).setText("42.5");
		((EditText) activity.findViewById(R.id.activity_add_manual_session_hours)).setText("1");
		((EditText) activity.findViewById(R.id.activity_add_manual_session_minutes)).setText("30");
		return activity;
	}

	private Cursor sessions()
	{
		// The column order matters: the asserts read workoutType, distance, runtime and avgSpeed
		// by index 0 to 3.
		return app.getContentResolver().query(DradatroContentProvider.sessionsUri, new String[] { "workoutType", "distance", "runtime", "avgSpeed" }, null, null, null);
	}

	@Test
	public void doneStoresOneManualEntryAndDiscardNone()
	{
		NavigatorActivity main = Robolectric.buildActivity(NavigatorActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_navigator_manual_session);
		// Clicking the menu item only starts the activity, so the test builds the activity itself
		// through fill.
		assertEquals(AddManualSessionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		AddManualSessionActivity discarded = fill();
		discarded.getActionBar().getCustomView().findViewById(R.id.actionbar_discard).performClick();
		assertTrue(discarded.isFinishing());
		Cursor none = sessions();
		// The row count is 0 only if the database starts empty in this test and discard writes
		// nothing.
		assertEquals(0, none.getCount());
		none.close();

		AddManualSessionActivity saved = fill();
		saved.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
		assertTrue(saved.isFinishing());
		Cursor row = sessions();
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(3, row.getInt(0));
		// The 42.5 entered becomes 42,500 in the table, a factor of 1000; the 0.1 delta absorbs
		// float error.
		assertEquals(42500f, row.getFloat(1), 0.1f);
		// 1 h 30 min is 90 min, and 90 times 60,000 gives 5,400,000 ms.
		assertEquals(5400000L, row.getLong(2));
		// 42.5 divided by 1.5 hours gives 28.333, so a 0.01 delta accepts 28.33.
		assertEquals(28.33f, row.getFloat(3), 0.01f);
		row.close();
	}

	@Test
	public void aDecimalCommaIsReadAsAPoint()
	{
		AddManualSessionActivity activity = fill();
		((EditText) activity.findViewById(R.id.activity_add_manual_session_distance)).setText("42,5");
		activity.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
		Cursor row = sessions();
		row.moveToFirst();
		assertEquals(42500f, row.getFloat(1), 0.1f);
		row.close();
	}
}
