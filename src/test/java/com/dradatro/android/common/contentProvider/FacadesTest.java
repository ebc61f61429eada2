/*
 * Runs the facades on a bare content provider whose database file is opened at version 1, then
 * checks seeding, upgrade and simple row access through the content resolver. Each test registers
 * a fresh provider under the app's SQLite authority so the facade URIs resolve to it, and closes
 * its helper afterwards. The upgrade test lowers one facade's stored version, deletes that
 * facade's rows and calls onCreate again, which makes the provider reopen the database and restore
 * what is missing.
 */
package com.dradatro.android.common.contentProvider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dradatro.android.common.behaviour.Behaviour;
import com.dradatro.android.common.contentProvider.behaviour.BehaviourContentProviderManager;
import com.dradatro.android.common.contentProvider.versioning.VersioningFacade;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.contentProvider.voiceFeedback.VoiceFeedbackFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacadesTest
{
	/**
	 * A provider of the facades alone, on the app's authority; onCreate again reopens the database.
	 */
	public static class FacadesProvider extends BaseContentProvider
	{
		private SQLiteOpenHelper	helper;

		@Override
		public boolean onCreate()
		{
			super.onCreate();
			// A repeated onCreate closes the previous helper first, so only one helper is open per
			// provider.
			if (helper != null)
			{
				helper.close();
			}
			// Both hooks are empty, so the helper itself adds no schema at version 1.
			helper = new SQLiteOpenHelper(getContext(), "facades.db", null, 1)
			{
				@Override
				public void onCreate(SQLiteDatabase db)
				{
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
				{
				}
			};
			return true;
		}

		@Override
		public SQLiteOpenHelper getSQLiteOpenHelper()
		{
			return helper;
		}
	}

	private FacadesProvider	provider;
	private ContentResolver	resolver;

	@Before
	public void setUp()
	{
		// The authority is the package name plus ".contentProvider.SQLite", and the facade URIs
		// resolve under it.
		provider = Robolectric.setupContentProvider(FacadesProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".contentProvider.SQLite");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@After
	public void tearDown()
	{
		provider.getSQLiteOpenHelper().close();
	}

	private List<String> column(Uri uri, String column, String selection, String sortOrder)
	{
		List<String> values = new ArrayList<String>();
		// A single-column query; a null selection returns every row, and each value is read back
		// as a string whatever the column type.
		Cursor c = resolver.query(uri, new String[] { column }, selection, null, sortOrder);
		while (c.moveToNext())
		{
			values.add(c.getString(0));
		}
		c.close();
		return values;
	}

	@Test
	public void facadesAreSeededOnceAndUpgradedFromAnOlderVersion()
	{
		// Ordered by sort_order, the seven story runs come back as 1, 6, 7, 3, 2, 4, 5 rather than
		// by id.
		assertEquals("[1, 6, 7, 3, 2, 4, 5]", column(StoryRunningFacade.CONTENT_URI_STORY_RUNS, "_id", null, "sort_order").toString());
		assertEquals(2, column(Uri.withAppendedPath(StoryRunningFacade.CONTENT_URI_STORY_RUN, "5/items"), "language", null, null).size());
		assertEquals(9, column(VoiceFeedbackFacade.CONTENT_URI_VOICE_FEEDBACK, "name", null, null).size());
		assertEquals("[VersioningFacade, GamificationFacade, StoryRunningFacade, TrainingPlanFacade, VoiceFeedback, Behaviour, ElevationTile]",
				column(VersioningFacade.CONTENT_URI_FACADE_VERSION, "facadeName", null, "_ID").toString());

		ContentValues older = new ContentValues();
		older.put("facadeVersion", 1);
		// Setting the VoiceFeedback row's version to 1 and deleting its Japanese rows makes the
		// next onCreate treat that facade as older and restore them.
		resolver.update(VersioningFacade.CONTENT_URI_FACADE_VERSION, older, "facadeName='VoiceFeedback'", null);
		resolver.delete(VoiceFeedbackFacade.CONTENT_URI_VOICE_FEEDBACK, "language='ja'", null);
		provider.onCreate();

		// The re-seed adds no second copy of the story runs or the version rows, which both stay
		// at seven, while the two Japanese voices return and the version goes back to 2.
		assertEquals(7, column(StoryRunningFacade.CONTENT_URI_STORY_RUNS, "_id", null, null).size());
		assertEquals("[Tomoe, Kazu]", column(VoiceFeedbackFacade.CONTENT_URI_VOICE_FEEDBACK, "name", "language='ja'", "_ID").toString());
		assertEquals("[2]", column(VersioningFacade.CONTENT_URI_FACADE_VERSION, "facadeVersion", "facadeName='VoiceFeedback'", null).toString());
		assertEquals(7, column(VersioningFacade.CONTENT_URI_FACADE_VERSION, "facadeName", null, null).size());
	}

	@Test
	public void gamificationRowIsInsertedReadAndDeleted()
	{
		ContentValues badge = new ContentValues();
		badge.put("badgeId", "firstRide");
		long id = ContentUris.parseId(resolver.insert(GamificationFacade.CONTENT_URI_GAMIFICATION, badge));

		// The insert gave only badgeId, so isNew reads back as its default 0.
		assertEquals("[0]", column(GamificationFacade.CONTENT_URI_GAMIFICATION, "isNew", "_ID=" + id, null).toString());
		assertEquals(1, resolver.delete(GamificationFacade.CONTENT_URI_GAMIFICATION, "badgeId=?", new String[] { "firstRide" }));
		assertEquals(0, column(GamificationFacade.CONTENT_URI_GAMIFICATION, "_ID", null, null).size());
	}

	@Test
	public void behaviourCounterSavedTwiceCountsTwo()
	{
		BehaviourContentProviderManager manager = BehaviourContentProviderManager.getInstance(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 2; i++)
		{
			// Behaviour 7 starts at count 0 before any save, so two increments leave 2; the map
			// from getBehaviours is keyed by id.
			Behaviour behaviour = manager.getBehaviour(7);
			behaviour.setCount(behaviour.getCount() + 1);
			manager.saveBehaviour(behaviour);
		}

		assertEquals(2, manager.getBehaviour(7).getCount());
		assertEquals(2, manager.getBehaviours(Arrays.asList(8L, 7L)).get(7L).getCount());
	}
}
