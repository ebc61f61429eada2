package com.dradatro.android.contentProvider.elevation;

import android.content.Context;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Content provider facade for the downloaded elevation tiles: one row a tile of a tile set, with
 * the tile's bytes as they were downloaded. A tile inserted again replaces its row.
 */
public class ElevationTileFacade extends ContentProviderFacade
{
	public static final String	PATH_ELEVATION_TILE	= "elevationTile";
	public static final int		CODE_ELEVATION_TILE	= 1;
	public static Uri			CONTENT_URI_ELEVATION_TILE;

	public ElevationTileFacade(Context context)
	{
		super(context);
		CONTENT_URI_ELEVATION_TILE = Uri.parse("content://" + getAuthority(context) + "/" + PATH_ELEVATION_TILE);
		addUri(PATH_ELEVATION_TILE, CODE_ELEVATION_TILE);
	}

	@Override
	public String getAuthority(Context context)
	{
		return context.getPackageName() + ".contentProvider.SQLite";
	}

	@Override
	public String getName()
	{
		return "ElevationTile";
	}

	@Override
	public int getCurrentVersion()
	{
		return 1;
	}

	@Override
	public List<String> getCreateTableStatements()
	{
		return Arrays.asList("CREATE TABLE IF NOT EXISTS " + PATH_ELEVATION_TILE
				+ " (_ID integer PRIMARY KEY AUTOINCREMENT, tileSetIndex integer, tileX integer, tileY integer, data blob, UNIQUE (tileSetIndex, tileX, tileY) ON CONFLICT REPLACE);");
	}

	/**
	 * The unique constraint indexes the tile's coordinates.
	 */
	@Override
	public List<String> getCreateIndexStatements()
	{
		return Collections.emptyList();
	}

	@Override
	public List<String> getCreateInitialDataStatements()
	{
		return Collections.emptyList();
	}

	@Override
	public String getType(Uri uri)
	{
		return getTable(matchesUri(uri));
	}

	@Override
	public String getTable(int code)
	{
		return code == CODE_ELEVATION_TILE ? PATH_ELEVATION_TILE : null;
	}

	@Override
	public List<String> onUpgrade(int oldVersion, int newVersion)
	{
		return Collections.emptyList();
	}
}
