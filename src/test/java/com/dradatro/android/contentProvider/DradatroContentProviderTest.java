/*
 * Writes rows through the ContentResolver to DradatroContentProvider's URIs and reads them back: a
 * summary of the current user's sessions, a single session by appended id, bulk inserts into the
 * trace tables, and the transaction and reopen URIs, which take their commands through a query
 * call. setUp sets the current user id to 7 in the shared view model, and the counts show that
 * session queries return only that user's rows.
 */
package com.dradatro.android.contentProvider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DradatroContentProviderTest
{
	private ContentResolver	resolver;

	@Before
	public void setUp()
	{
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Sessions of any other user, such as 8 below, are left out of the session queries.
		DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.set(7L);
	}

	private long insertSession(long userId, float distance, long runtime)
	{
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("distance", distance);
		values.put("runtime", runtime);
		values.put("calories", 100);
		values.put("numberOfCheeringsReceived", 2);
		values.put("elevationGain", 10);
		values.put("elevationLoss", 5);
		// The runtime is reused as the start time, so each row has one.
		values.put("startTime", runtime);
		return ContentUris.parseId(resolver.insert(DradatroContentProvider.sessionsUri, values));
	}

	private int count(Uri uri, String selection, String... selectionArgs)
	{
		// The cursor is closed before the count is returned.
		Cursor c = resolver.query(uri, null, selection, selectionArgs, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void sessionsOfTheCurrentUserAreSummedAndOneIsReadWithItsRoute()
	{
		insertSession(7, 1000f, 60000);
		long id = insertSession(7, 2500f, 90000);
		insertSession(8, 4000f, 10000);

		Cursor c = resolver.query(DradatroContentProvider.sessionsSummaryUri, null, null, null, null);
		c.moveToFirst();
		// Only user 7's two sessions count: 1000 + 2500 m, 60000 + 90000 ms, and twice the per-row
		// calories, cheerings, gain and loss.
		assertEquals(2, c.getInt(c.getColumnIndex("sessionCount")));
		assertEquals(3500f, c.getFloat(c.getColumnIndex("sumDistance")), 0f);
		assertEquals(150000, c.getLong(c.getColumnIndex("sumRuntime")));
		assertEquals(200, c.getInt(c.getColumnIndex("sumCalories")));
		assertEquals(4, c.getInt(c.getColumnIndex("sumCheerings")));
		assertEquals(20, c.getInt(c.getColumnIndex("sumElevationGain")));
		assertEquals(10, c.getInt(c.getColumnIndex("sumElevationLoss")));
		c.close();
		// An unfiltered session query gives 2, not 3, because user 8's row is left out.
		assertEquals(2, count(DradatroContentProvider.sessionsUri, null));

		// An id appended to the sessions URI selects exactly that row, exposed under the _ID
		// column.
		c = resolver.query(ContentUris.withAppendedId(DradatroContentProvider.sessionsUri, id), null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(id, c.getLong(c.getColumnIndex("_ID")));
		assertEquals(2500f, c.getFloat(c.getColumnIndex("distance")), 0f);
		c.close();
	}

	@Test
	public void tracesAreBulkInsertedFoundByTheSessionIdAsTextAndARolledBackTransactionLeavesNoRow()
	{
		long session = insertSession(7, 1000f, 60000);
		ContentValues[] gps = new ContentValues[3];
		for (int i = 0; i < gps.length; i++)
		{
			gps[i] = new ContentValues();
			gps[i].put("internalSessionId", session);
			gps[i].put("runTime", i * 1000);
		}
		// bulkInsert returns the number of rows inserted.
		assertEquals(3, resolver.bulkInsert(DradatroContentProvider.sessionGpsUri, gps));
		ContentValues heartRate = new ContentValues();
		heartRate.put("internalSessionId", session);
		heartRate.put("heartRate", 120);
		resolver.insert(DradatroContentProvider.sessionHrUri, heartRate);
		// the resolver hands every selection argument on as text
		String id = String.valueOf(session);
		assertEquals(3, count(DradatroContentProvider.sessionGpsUri, "internalSessionId=?", id));
		assertEquals(1, count(DradatroContentProvider.sessionHrUri, "internalSessionId=?", id));
		assertEquals(1, count(DradatroContentProvider.sessionsUri, "userId=?", "7"));

		// The transaction command travels as the first selection argument; the rollback discards
		// the insert made inside it, so one session remains.
		resolver.query(DradatroContentProvider.transactionUri, null, null, new String[] { "beginTransaction" }, null);
		insertSession(7, 1000f, 60000);
		resolver.query(DradatroContentProvider.transactionUri, null, null, new String[] { "rollbackTransaction" }, null);
		assertEquals(1, count(DradatroContentProvider.sessionsUri, null));

		// After reopening, the earlier GPS rows are still there.
		resolver.query(DradatroContentProvider.reOpenUri, null, null, null, null);
		assertEquals(3, count(DradatroContentProvider.sessionGpsUri, null));
	}
}
