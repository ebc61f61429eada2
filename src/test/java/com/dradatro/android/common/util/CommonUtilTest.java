/*
 * Exercises a group of utility helpers under Robolectric: unit conversion and weight text,
 * distance and speed between two location fixes, storage checks that follow the shadowed
 * external-storage state, a CREATE statement from TableCreateBuilder run against an in-memory
 * SQLite database, and unzipping an archive with progress callbacks. Each test builds its own
 * input and asserts on returned values or on files written to disk. The storage test changes the
 * shared shadow state step by step, so its assertions depend on that order.
 */
package com.dradatro.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.dradatro.android.webservice.callbacks.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void convertsUnits()
	{
		// The expected 1600 equals 1000 × 8 / 5.
		assertEquals(1600f, UnitConverter.convert(1000, 8, 5), 0f);
		assertEquals("70 kg", UnitConverter.formatWeight(context, 70f, true));
		// 70 × 2.2046 is 154.322, so with the metric flag false the expected text is rounded to
		// one decimal with the pound unit.
		assertEquals("154.3 lb", UnitConverter.formatWeight(context, 70f * 2.2046f, false));
	}

	@Test
	public void computesDistanceAndSpeedBetweenFixes()
	{
		Location from = new Location("gps");
		from.setLatitude(48.3);
		from.setLongitude(14.3);
		Location to = new Location(from);
		to.setLatitude(48.309);
		// 0.009 degrees of latitude are about 1000 m; 1000 m in 5 minutes are 12 km/h
		assertEquals(1000f, ComputationUtil.getDistance(from, to), 5f);
		// The time argument is in milliseconds: 1000 m over 300000 ms is 3.33 m/s, and 3.33 × 3.6
		// gives 12.
		assertEquals(12f, ComputationUtil.calculateSpeed(1000f, 300000L), 1e-4f);
	}

	@Test
	public void storageFollowsTheMountState()
	{
		// When storage is mounted, the storage path must exist as a directory, and a language
		// folder is the voice-feedback folder plus the separator and the language code.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(FileUtil.isStorageAvailable());
		assertTrue(new File(FileUtil.getStoragePath()).isDirectory());
		assertEquals(FileUtil.getVoiceFeedbackFolder(context) + File.separator + "de", CommonUtils.getLanguageFolder("de"));
		assertNotNull(FileUtil.getExternalStoragePath(context));

		// A read-only mount counts as available for reading but not for writing, and
		// isStorageAvailable is false, so that check needs a writable mount.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(FileUtil.isExternalStorageAvailable());
		assertFalse(FileUtil.isExternalStorageWritable());
		assertFalse(FileUtil.isStorageAvailable());
		// With the medium removed, even the read check fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(FileUtil.isExternalStorageAvailable());
	}

	@Test
	public void builtTableIsAcceptedBySqlite()
	{
		// The statement mixes a key column, an untyped column, a typed column, a column whose
		// default is the text "integer", and two columns with defaults, with and without a type.
		String statement = new TableCreateBuilder("storyRun")
				.addKeyColumn("_id", "integer", true, true, null)
				.addColumn("distance")
				.addColumn("name", "text")
				.addColumn("version", "NUMERIC", false, false, "integer")
				.addColumnWithDefault("sportTypeId", "1")
				.addColumnWithDefault("is_new", "integer", "0")
				.build();
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL(statement);
		// The second execSQL only succeeds if the built statement leaves an existing table in
		// place.
		db.execSQL(statement);
		ContentValues values = new ContentValues();
		values.put("name", "hill");
		// The first row in a fresh in-memory database gets row id 1.
		assertEquals(1, db.insert("storyRun", null, values));
		Cursor cursor = db.rawQuery("SELECT _id, sportTypeId, is_new, version FROM storyRun", null);
		cursor.moveToFirst();
		// Only name was inserted, so _id is 1, sportTypeId and is_new get their defaults 1 and 0,
		// and version reads back its default as the text "integer".
		assertEquals("1 1 0 integer", cursor.getInt(0) + " " + cursor.getInt(1) + " " + cursor.getInt(2) + " " + cursor.getString(3));
		cursor.close();
	}

	@Test
	public void unzipsIntoTheFolderWithProgressAndDeletesTheArchive() throws Exception
	{
		// The archive is built in the cache folder with two entries under de/, of 3 bytes and 1
		// byte.
		File zip = new File(context.getCacheDir(), "pack.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("de/one.mp3"));
		out.write(new byte[] { 1, 2, 3 });
		out.putNextEntry(new ZipEntry("de/two.mp3"));
		out.write(new byte[] { 4 });
		out.close();
		// Results, exceptions and single progress values are collected in call order; count/size
		// progress and status text are ignored.
		final List<Object> events = new ArrayList<Object>();
		ProgressListener listener = new ProgressListener()
		{
			public void onSuccess(int id, Object result) { events.add(result); }
			public void onError(int id, Exception e, String message) { events.add(e); }
			public void updateProgress(int progress) { events.add(progress); }
			public void updateProgress(int count, int size) { }
			public void updateStatusText(int id, String text) { }
		};
		File dir = new File(context.getCacheDir(), "voices");
		// With the last argument true, the test expects the archive to be gone afterwards.
		Unzip.unzip(zip.getPath(), dir.getPath(), listener, true);
		assertEquals(3, new File(dir, "de/one.mp3").length());
		assertEquals(1, new File(dir, "de/two.mp3").length());
		assertFalse(zip.exists());
		// Index 0 is 50, one of two entries done; index 2 is the success result, which is the
		// target folder path.
		assertEquals(50, events.get(0));
		assertEquals(dir.getPath(), events.get(2));

		// The archive was deleted by the first call, so this call reports an exception, appended
		// at index 3.
		Unzip.unzip(zip.getPath(), dir.getPath(), listener, true);
		assertTrue(events.get(3) instanceof Exception);
	}
}
