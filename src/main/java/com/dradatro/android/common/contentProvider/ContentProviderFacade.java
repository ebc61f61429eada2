package com.dradatro.android.common.contentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.statements.Delete;
import com.dradatro.android.common.contentProvider.statements.Insert;
import com.dradatro.android.common.contentProvider.statements.Query;
import com.dradatro.android.common.contentProvider.statements.Update;

import java.util.List;

/**
 * One part of the provider's database: its tables with their create, index and seed statements,
 * its version, and the URI paths it answers. BaseContentProvider runs the statements this facade
 * builds for a URI it matches.
 */
public abstract class ContentProviderFacade
{
	private final Context		context;
	private final UriMatcher	uriMatcher	= new UriMatcher(UriMatcher.NO_MATCH);

	public ContentProviderFacade(Context context)
	{
		this.context = context;
	}

	protected void addUri(String path, int code)
	{
		uriMatcher.addURI(getAuthority(context), path, code);
	}

	protected void addUriPath(String path, int code)
	{
		addUri(path, code);
	}

	/**
	 * @return the code the uri's path was added with, -1 when it matches none
	 */
	public int matchesUri(Uri uri)
	{
		return uriMatcher.match(uri);
	}

	public abstract String getAuthority(Context context);

	public abstract String getName();

	public abstract int getCurrentVersion();

	public abstract List<String> getCreateTableStatements();

	public abstract List<String> getCreateIndexStatements();

	public abstract List<String> getCreateInitialDataStatements();

	public abstract String getType(Uri uri);

	public abstract String getTable(int code);

	/**
	 * @return the statements that bring the facade's tables from oldVersion to newVersion
	 */
	public abstract List<String> onUpgrade(int oldVersion, int newVersion);

	public Query query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Query result = new Query();
		result.setTable(getTable(matchesUri(uri)));
		result.setColumns(projection);
		result.setSelection(selection);
		result.setSelectionArgs(selectionArgs);
		result.setOrderBy(sortOrder);
		return result;
	}

	public Insert insert(Uri uri, ContentValues values)
	{
		Insert result = new Insert();
		result.setTable(getTable(matchesUri(uri)));
		result.setValues(values);
		return result;
	}

	public Update update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		Update result = new Update();
		result.setTable(getTable(matchesUri(uri)));
		result.setValues(values);
		result.setWhere(selection);
		result.setWhereArgs(selectionArgs);
		return result;
	}

	public Delete delete(Uri uri, String selection, String[] selectionArgs)
	{
		Delete result = new Delete();
		result.setTable(getTable(matchesUri(uri)));
		result.setWhere(selection);
		result.setWhereArgs(selectionArgs);
		return result;
	}
}
