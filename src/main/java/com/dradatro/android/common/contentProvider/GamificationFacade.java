/*
 * Describes the two gamification SQLite tables and turns content URIs into statement objects for
 * them. The constructor builds the public content URIs from the package-derived authority and
 * registers each path with its code through addUri. The delete, insert, query and update methods
 * then call matchesUri, map the code to a table name with getTable, and copy the caller's
 * selection, arguments, values and ordering into a Delete, Insert, Query or Update. onUpgrade
 * reuses the create-table and create-index lists. An unmatched URI raises IllegalArgumentException
 * in every operation and in getType.
 */
package com.dradatro.android.common.contentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.statements.Delete;
import com.dradatro.android.common.contentProvider.statements.Insert;
import com.dradatro.android.common.contentProvider.statements.Query;
import com.dradatro.android.common.contentProvider.statements.Update;

import java.util.LinkedList;
import java.util.List;

public class GamificationFacade extends ContentProviderFacade
{
	/**
	 * Static and shared by all instances, but the resolved flag below is per instance, so each new
	 * facade recomputes it and overwrites it with a value of the same form for its own context.
	 */
	private static String	authority;

	private boolean			authorityResolved	= false;
	/**
	 * Both URIs are reassigned by every constructor call and stay null until the first facade has
	 * been built.
	 */
	public static Uri		CONTENT_URI_GAMIFICATION;
	public static Uri		CONTENT_URI_GAMIFICATION_VALUES;

	/**
	 * Codes that matchesUri returns for the two registered paths; getTable turns them into table
	 * names.
	 */
	public static final int	CODE_GAMIFICATION			= 1;
	public static final int	CODE_GAMIFICATION_VALUES	= 2;

	public static final String	PATH_GAMIFICATION			= "gamification";
	/**
	 * This path differs from the table name gamificationStateValues, and getTable does that
	 * mapping.
	 */
	public static final String	PATH_GAMIFICATION_VALUES	= "gamificationValues";

	public GamificationFacade(final Context context)
	{
		super(context);

		CONTENT_URI_GAMIFICATION = Uri.parse("content://" + getAuthority(context) + "/" + PATH_GAMIFICATION);
		CONTENT_URI_GAMIFICATION_VALUES = Uri.parse("content://" + getAuthority(context) + "/" + PATH_GAMIFICATION_VALUES);

		addUri(PATH_GAMIFICATION, CODE_GAMIFICATION);
		addUri(PATH_GAMIFICATION_VALUES, CODE_GAMIFICATION_VALUES);
	}

	@Override
	public String getAuthority(final Context context)
	{
		// The authority is derived from the package name only on this instance's first call; later
		// calls return the stored string and ignore the context they are given.
		if (!this.authorityResolved)
		{
			authority = context.getPackageName() + ".contentProvider.SQLite";
			this.authorityResolved = true;
		}

		return authority;
	}

	@Override
	public String getName()
	{
		return "GamificationFacade";
	}

	@Override
	public int getCurrentVersion()
	{
		return 1;
	}

	@Override
	public List<String> getCreateTableStatements()
	{
		List<String> result = new LinkedList<String>();

		// One row per badge; the four *Reached flags and isNew are 0 when an insert leaves them
		// out.
		result.add("create table if not exists gamification" + " (_ID integer primary key autoincrement, badgeId text, gamificationType integer, appBranch text, appFeatureSet text,"
				+ " appPlatform text, awardedReached integer default 0, awardedUrl text, categoryName text, contentKey text, contentName text, currentState text, entityId integer,"
				+ " entityType text, fulfilled integer, fulfilledDescription text, fulfilledPercentage real, groupName text, groupPriority integer, groupType text, hiddenReached integer default 0,"
				+ " latestContentKey text, nonFulfilledDescription text, relatedResourceId integer, relatedResourceType text, resourceId integer, resourceTimeStamp integer, resourceType text,"
				+ " resourceVersion integer, resourceVersionCreated integer, secretReached integer default 0, secretUrl text, sortOrder integer, subscriptionType text, title text, userId long,"
				+ " visibleReached integer default 0, visibleUrl text, isNew integer default 0);");

		// State entries tied to a badge through the text column badgeRowId, which the index list
		// below covers for lookups.
		result.add("create table if not exists gamificationStateValues"
				+ " (_ID integer primary key autoincrement, badgeRowId text, stateType text, stateValue integer);");

		return result;
	}

	@Override
	public List<String> getCreateIndexStatements()
	{
		List<String> result = new LinkedList<String>();

		result.add("create index if not exists idxAppBranch on gamification (appBranch);");
		result.add("create index if not exists idxBadgeId on gamification (badgeId);");
		result.add("create index if not exists idxGamificationType on gamification (gamificationType);");
		result.add("create index if not exists idxUserId on gamification (userId);");

		result.add("create index if not exists idxBadgeIdValues on gamificationStateValues (badgeRowId);");

		return result;
	}

	@Override
	public List<String> getCreateInitialDataStatements()
	{
		List<String> result = new LinkedList<String>();

		return result;
	}

	@Override
	public Delete delete(final Uri uri, final String selection, final String[] selectionArgs)
	{
		Delete result = new Delete();

		// The matched code alone picks the table; selection and arguments are passed on unchanged.
		int code = matchesUri(uri);

		switch (code)
		{
			case CODE_GAMIFICATION:
				result.setTable(getTable(code));
				break;
			case CODE_GAMIFICATION_VALUES:
				result.setTable(getTable(code));
				break;
			default:
				throw new IllegalArgumentException("uri does not match");
		}

		result.setWhereArgs(selectionArgs);
		result.setWhere(selection);

		return result;
	}

	@Override
	public Insert insert(final Uri uri, final ContentValues values)
	{
		Insert result = new Insert();

		int code = matchesUri(uri);

		switch (code)
		{
			case CODE_GAMIFICATION:
				result.setTable(getTable(code));
				result.setNullColumnHack(null);
				break;
			case CODE_GAMIFICATION_VALUES:
				result.setTable(getTable(code));
				result.setNullColumnHack(null);
				break;
			default:
				throw new IllegalArgumentException("uri does not match");
		}

		result.setValues(values);

		return result;
	}

	@Override
	public Query query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
	{
		Query result = new Query();

		int code = matchesUri(uri);

		switch (code)
		{
			case CODE_GAMIFICATION:
				result.setTable(getTable(code));
				break;
			case CODE_GAMIFICATION_VALUES:
				result.setTable(getTable(code));
				break;
			default:
				throw new IllegalArgumentException("uri does not match");
		}

		result.setColumns(projection);
		result.setOrderBy(sortOrder);
		result.setSelection(selection);
		result.setSelectionArgs(selectionArgs);

		return result;
	}

	@Override
	public Update update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
	{
		Update result = new Update();

		int code = matchesUri(uri);

		switch (code)
		{
			case CODE_GAMIFICATION:
				result.setTable(getTable(code));
				break;
			case CODE_GAMIFICATION_VALUES:
				result.setTable(getTable(code));
				break;
			default:
				throw new IllegalArgumentException("uri does not match");

		}

		result.setValues(values);
		result.setWhereArgs(selectionArgs);
		result.setWhere(selection);

		return result;
	}

	@Override
	public String getType(final Uri uri)
	{
		int code = matchesUri(uri);
		String result = null;

		switch (code)
		{
			case CODE_GAMIFICATION:
				result = getTable(code);
				break;
			case CODE_GAMIFICATION_VALUES:
				// Unlike the first case, this returns the path string rather than the table name
				// that getTable gives for the same code.
				result = PATH_GAMIFICATION_VALUES;
				break;
			default:
				throw new IllegalArgumentException("uri does not match");
		}

		return result;
	}

	@Override
	public List<String> onUpgrade(final int oldVersion, final int newVersion)
	{
		List<String> result = new LinkedList<String>();

		// Only an upgrade that ends exactly at version 4 from below it returns the schema
		// statements: 2→4 gives both create lists plus the empty initial-data list, while 4→5 or
		// 1→3 gives an empty list. Because every statement uses "if not exists", existing tables
		// and indexes are kept.
		if (oldVersion < 4 && newVersion == 4)
		{
			result.addAll(getCreateTableStatements());
			result.addAll(getCreateIndexStatements());
			result.addAll(getCreateInitialDataStatements());
		}

		return result;
	}

	@Override
	public String getTable(final int code)
	{
		String result = null;

		// Any other code yields null; the operations above call this only after matchesUri matched
		// one of the two codes.
		switch (code)
		{
			case CODE_GAMIFICATION:
				result = "gamification";
				break;
			case CODE_GAMIFICATION_VALUES:
				result = "gamificationStateValues";
				break;
		}

		return result;
	}

}
