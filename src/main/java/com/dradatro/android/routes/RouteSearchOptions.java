package com.dradatro.android.routes;

import com.dradatro.android.data.DradatroGeoPoint;

/**
 * What the route search asks the server for: the area, the filters (null: none) and the page.
 */
public class RouteSearchOptions
{
	public Integer			sportType;
	public Integer			minDistance;
	public Integer			maxDistance;
	public Integer			minElevation;
	public Integer			maxElevation;
	public Integer			minDuration;
	public Integer			maxDuration;
	public DradatroGeoPoint	topLeft;
	public DradatroGeoPoint	bottomRight;
	/**
	 * 1-based.
	 */
	public int				page		= 1;
	public int				pageSize	= 20;
	public String			sortBy;
	public String			sortOrder;
}
