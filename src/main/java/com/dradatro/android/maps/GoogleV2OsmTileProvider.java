package com.dradatro.android.maps;

import android.content.Context;

import com.dradatro.android.util.DradatroConstants.DradatroMapTypeEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Where the tiles of a map type come from: an OpenStreetMap-style tile server.
 */
public class GoogleV2OsmTileProvider
{
	/**
	 * The tile server: map type, zoom, column and row. The stub server when it runs alone.
	 */
	public static String tileUrlFormat = "http://127.0.0.1:8089/tiles/%s/%d/%d/%d.png";

	private final DradatroMapTypeEntry mapType;

	public GoogleV2OsmTileProvider(Context context, DradatroMapTypeEntry mapType)
	{
		this.mapType = mapType;
	}

	public DradatroMapTypeEntry getMapType()
	{
		return mapType;
	}

	public URL getTileUrl(int x, int y, int zoom)
	{
		try
		{
			return new URL(String.format(Locale.US, tileUrlFormat, mapType.getName(), zoom, x, y));
		}
		catch (MalformedURLException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
