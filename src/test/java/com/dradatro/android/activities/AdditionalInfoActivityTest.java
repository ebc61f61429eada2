/*
 * Tests the summary screen that opens with a session id. The test inserts session rows straight
 * through the content provider and opens the summary for each one. Done must write the chosen
 * feeling and surface onto that session. Discard must delete the session together with its
 * heart-rate rows. Without a session id the screen finishes at once.
 */
package com.dradatro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The summary the session service opens at the stop of a session.
 */
@RunWith(RobolectricTestRunner.class)
public class AdditionalInfoActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The session id goes in the sessionId extra; setup runs the activity through create, start
	 * and resume.
	 */
	private ActivityController<AdditionalInfoActivity> summaryOf(int sessionId)
	{
		return Robolectric.buildActivity(AdditionalInfoActivity.class, new Intent(app, AdditionalInfoActivity.class).putExtra("sessionId", sessionId)).setup();
	}

	/**
	 * Inserts a minimal session row and returns its id for the summary to load.
	 */
	private int storeSession()
	{
		ContentValues values = new ContentValues();
		values.put("userId", 0);
		values.put("distance", 1000f);
		// The test expects the returned Uri's text to be only the new row id, so parseInt turns it
		// into that id.
		return Integer.parseInt(app.getContentResolver().insert(DradatroContentProvider.sessionsUri, values).toString());
	}

	@Test
	public void doneSavesTheFeelingAndSurfaceOnTheSessionAndDiscardDeletesItWithItsHeartRates()
	{
		int kept = storeSession();
		ActivityController<AdditionalInfoActivity> summary = summaryOf(kept);
		// Two clicks on feeling and one on surface store feelingId 2 and surfaceId 1, as asserted
		// below, so each click moves the value on by one.
		summary.get().findViewById(R.id.activity_additional_info_feeling).performClick();
		summary.get().findViewById(R.id.activity_additional_info_feeling).performClick();
		summary.get().findViewById(R.id.activity_additional_info_surface).performClick();
		summary.get().getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
		assertTrue(summary.get().isFinishing());
		// Destroying the first screen before opening the second keeps the two summaries from
		// running at the same time.
		summary.destroy();

		int dropped = storeSession();
		ContentValues heartRate = new ContentValues();
		heartRate.put("internalSessionId", dropped);
		heartRate.put("heartRate", 150);
		// This heart-rate row points at the session that will be discarded, so its deletion shows
		// that discard removes dependent rows.
		app.getContentResolver().insert(DradatroContentProvider.sessionHrUri, heartRate);
		ActivityController<AdditionalInfoActivity> discarded = summaryOf(dropped);
		discarded.get().getActionBar().getCustomView().findViewById(R.id.actionbar_discard).performClick();
		assertTrue(discarded.get().isFinishing());
		discarded.destroy();

		Cursor rows = app.getContentResolver().query(DradatroContentProvider.sessionsUri, new String[] { "_ID", "feelingId", "surfaceId" }, null, null, null);
		// Exactly one row is left, and it must be the kept session with its saved feeling and
		// surface.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(kept, rows.getInt(0));
		assertEquals(2, rows.getInt(1));
		assertEquals(1, rows.getInt(2));
		rows.close();
		// The only heart-rate row belonged to the discarded session, so the table must now be
		// empty.
		assertEquals(0, app.getContentResolver().query(DradatroContentProvider.sessionHrUri, null, null, null, null).getCount());

		// without a session there is nothing to sum up
		assertTrue(Robolectric.buildActivity(AdditionalInfoActivity.class).setup().get().isFinishing());
	}
}
