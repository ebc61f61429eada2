package com.dradatro.android.common.contentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.behaviour.BehaviourFacade;
import com.dradatro.android.common.contentProvider.statements.Delete;
import com.dradatro.android.common.contentProvider.statements.Insert;
import com.dradatro.android.common.contentProvider.statements.Query;
import com.dradatro.android.common.contentProvider.statements.Update;
import com.dradatro.android.common.contentProvider.versioning.VersioningFacade;
import com.dradatro.android.contentProvider.elevation.ElevationTileFacade;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanFacade;
import com.dradatro.android.contentProvider.voiceFeedback.VoiceFeedbackFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * Provider of the facades' tables. A subclass handles its own URIs and hands every other one to
 * the methods here, which run the statements of the first facade that matches it. Before the
 * first facade call on a database, each facade's tables are set up once: created and seeded when
 * facadeVersions has no row for the facade, upgraded when its row holds an older version.
 */
public abstract class BaseContentProvider extends ContentProvider
{
	private static final String			DATABASE_CHANGED	= "com.dradatro.android.DATABASE_CHANGED";

	private List<ContentProviderFacade>	facades;
	private SQLiteDatabase				facadesDatabase;

	/**
	 * The helper may be replaced while the provider runs (the data location changes), so the
	 * database is taken from it on every call.
	 */
	public abstract SQLiteOpenHelper getSQLiteOpenHelper();

	/**
	 * Builds the facades, the versioning one first; each sets its content URIs. No database work
	 * is done here, as the subclass opens its database after this.
	 */
	@Override
	public boolean onCreate()
	{
		List<ContentProviderFacade> list = new ArrayList<ContentProviderFacade>();
		list.add(new VersioningFacade(getContext()));
		list.add(new GamificationFacade(getContext()));
		list.add(new StoryRunningFacade(getContext()));
		list.add(new TrainingPlanFacade(getContext()));
		list.add(new VoiceFeedbackFacade(getContext()));
		list.add(new BehaviourFacade(getContext()));
		list.add(new ElevationTileFacade(getContext()));
		facades = list;
		return true;
	}

	private ContentProviderFacade getFacade(Uri uri)
	{
		for (ContentProviderFacade facade : facades)
		{
			if (facade.matchesUri(uri) != -1)
			{
				return facade;
			}
		}
		return null;
	}

	private ContentProviderFacade requireFacade(Uri uri)
	{
		ContentProviderFacade facade = getFacade(uri);
		if (facade == null)
		{
			throw new IllegalArgumentException("unknown uri " + uri);
		}
		return facade;
	}

	private SQLiteDatabase getDatabase()
	{
		SQLiteDatabase db = getSQLiteOpenHelper().getWritableDatabase();
		setUpFacades(db);
		return db;
	}

	private synchronized void setUpFacades(SQLiteDatabase db)
	{
		if (db == facadesDatabase)
		{
			return;
		}
		VersioningFacade versioning = (VersioningFacade) facades.get(0);
		String table = versioning.getTable(VersioningFacade.CODE_FACADE_VERSION);
		String[] columns = VersioningFacade.FacadeVersionTable.columns;
		db.beginTransaction();
		try
		{
			execute(db, versioning.getCreateTableStatements());
			for (ContentProviderFacade facade : facades)
			{
				Cursor c = db.query(table, new String[] { columns[2] }, columns[1] + "=?", new String[] { facade.getName() }, null, null, null);
				int version = c.moveToFirst() ? c.getInt(0) : 0;
				boolean known = c.getCount() > 0;
				CursorHelper.closeCursor(c);

				ContentValues values = new ContentValues();
				values.put(columns[2], Integer.valueOf(facade.getCurrentVersion()));
				values.put(columns[3], Long.valueOf(System.currentTimeMillis()));
				if (!known)
				{
					execute(db, facade.getCreateTableStatements());
					execute(db, facade.getCreateIndexStatements());
					execute(db, facade.getCreateInitialDataStatements());
					values.put(columns[1], facade.getName());
					db.insert(table, null, values);
				}
				else if (version < facade.getCurrentVersion())
				{
					execute(db, facade.onUpgrade(version, facade.getCurrentVersion()));
					db.update(table, values, columns[1] + "=?", new String[] { facade.getName() });
				}
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		facadesDatabase = db;
	}

	private static void execute(SQLiteDatabase db, List<String> statements)
	{
		for (String sql : statements)
		{
			db.execSQL(sql);
		}
	}

	@Override
	public String getType(Uri uri)
	{
		ContentProviderFacade facade = getFacade(uri);
		return facade == null ? null : facade.getType(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Query q = requireFacade(uri).query(uri, projection, selection, selectionArgs, sortOrder);
		return getDatabase().query(q.isDistinct(), q.getTable(), q.getColumns(), q.getSelection(), q.getSelectionArgs(), q.getGroupBy(), q.getHaving(), q.getOrderBy(), q.getLimit());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Insert i = requireFacade(uri).insert(uri, values);
		return ContentUris.withAppendedId(uri, getDatabase().insert(i.getTable(), i.getNullColumnHack(), i.getValues()));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		Update u = requireFacade(uri).update(uri, values, selection, selectionArgs);
		return getDatabase().update(u.getTable(), u.getValues(), u.getWhere(), u.getWhereArgs());
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		Delete d = requireFacade(uri).delete(uri, selection, selectionArgs);
		return getDatabase().delete(d.getTable(), d.getWhere(), d.getWhereArgs());
	}

	/**
	 * Inserts the rows of a facade's uri one by one, inside the caller's transaction on db.
	 * 
	 * @return whether the caller should notify of the change: false when no facade takes the uri
	 */
	protected boolean bulkInsertOther(Uri uri, ContentValues[] values, SQLiteDatabase db)
	{
		ContentProviderFacade facade = getFacade(uri);
		if (facade == null)
		{
			return false;
		}
		setUpFacades(db);
		for (ContentValues v : values)
		{
			Insert i = facade.insert(uri, v);
			db.insert(i.getTable(), i.getNullColumnHack(), i.getValues());
		}
		return true;
	}

	/**
	 * Tells the app's own receivers (the widgets) that the database changed; content observers
	 * of the uri are notified by the caller.
	 */
	protected void notifyChanged(Uri uri)
	{
		getContext().sendBroadcast(new Intent(DATABASE_CHANGED).setPackage(getContext().getPackageName()));
	}
}
