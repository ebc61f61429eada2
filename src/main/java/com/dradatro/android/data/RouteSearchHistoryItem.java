package com.dradatro.android.data;

/**
 * A place picked in the route search, kept in its history.
 */
public class RouteSearchHistoryItem
{
	public String	name;
	public String	description;
	public float	latitude;
	public float	longitude;

	public RouteSearchHistoryItem(String name, String description, float latitude, float longitude)
	{
		this.name = name;
		this.description = description;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
