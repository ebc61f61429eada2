package com.dradatro.android.contentProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.dradatro.android.common.util.FileUtil;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.callbacks.ProgressListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DradatroContentProviderTest
{
	private ContentResolver	resolver;

	@Before
	public void setUp()
	{
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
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
		values.put("startTime", runtime);
		return ContentUris.parseId(resolver.insert(DradatroContentProvider.sessionsUri, values));
	}

	private int count(Uri uri, String selection, String... selectionArgs)
	{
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
		assertEquals(2, c.getInt(c.getColumnIndex("sessionCount")));
		assertEquals(3500f, c.getFloat(c.getColumnIndex("sumDistance")), 0f);
		assertEquals(150000, c.getLong(c.getColumnIndex("sumRuntime")));
		assertEquals(200, c.getInt(c.getColumnIndex("sumCalories")));
		assertEquals(4, c.getInt(c.getColumnIndex("sumCheerings")));
		assertEquals(20, c.getInt(c.getColumnIndex("sumElevationGain")));
		assertEquals(10, c.getInt(c.getColumnIndex("sumElevationLoss")));
		c.close();
		assertEquals(2, count(DradatroContentProvider.sessionsUri, null));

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

		resolver.query(DradatroContentProvider.transactionUri, null, null, new String[] { "beginTransaction" }, null);
		insertSession(7, 1000f, 60000);
		resolver.query(DradatroContentProvider.transactionUri, null, null, new String[] { "rollbackTransaction" }, null);
		assertEquals(1, count(DradatroContentProvider.sessionsUri, null));

		resolver.query(DradatroContentProvider.reOpenUri, null, null, null, null);
		assertEquals(3, count(DradatroContentProvider.sessionGpsUri, null));
	}

	/**
	 * Moves the data as the settings screen does, and hands on the outcome.
	 */
	private static Object moveData(int from, int to, Context context) throws InterruptedException
	{
		final LinkedBlockingQueue<Object> outcome = new LinkedBlockingQueue<Object>();
		DradatroUtils.moveData(from, to, context, new ProgressListener()
		{
			public void onSuccess(int status, Object result)
			{
				outcome.add(result);
			}

			public void onError(int code, Exception exception, String body)
			{
				outcome.add(exception);
			}

			public void updateProgress(int progress)
			{
			}

			public void updateProgress(int current, int max)
			{
			}

			public void updateStatusText(int id, String text)
			{
			}
		});
		return outcome.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void dataMovedToTheExternalStorageIsOpenedThere() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		insertSession(7, 1000f, 60000);
		File internal = context.getDatabasePath(DradatroSQLiteOpenHelper.DATABASE_NAME);
		String external = FileUtil.getExternalStoragePath(context);
		assertTrue(moveData(2, 1, context) instanceof Exception);
		assertTrue(internal.isFile());

		assertEquals(external, moveData(1, 2, context));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DataLocation", "2").commit();
		ContentProviderManager.getInstance(context).onDataLocationChanged();
		assertEquals(1, count(DradatroContentProvider.sessionsUri, null));
		assertFalse(internal.exists());
		assertTrue(new File(external, DradatroSQLiteOpenHelper.DATABASE_NAME).isFile());
	}
}
