package com.dradatro.android.contentProvider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens the app's database, in the app's database folder or in the given folder (the external
 * storage), and creates the tables of SQLiteTables in a new one. The facades' tables are set up by
 * BaseContentProvider on their first use.
 */
public class DradatroSQLiteOpenHelper extends SQLiteOpenHelper
{
	/**
	 * The file name of the database, in either location.
	 */
	public static final String	DATABASE_NAME		= "dradatro.db";

	private static final int	DATABASE_VERSION	= 1;

	public DradatroSQLiteOpenHelper(Context context, String dir)
	{
		super(context, dir == null ? DATABASE_NAME : new File(dir, DATABASE_NAME).getPath(), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		for (String sql : SQLiteTables.getCreateTableStatements())
		{
			db.execSQL(sql);
		}
	}

	/**
	 * The schema has had one version so far.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
