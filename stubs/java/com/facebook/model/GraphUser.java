/*
 * Stand-in for the Facebook SDK (com.facebook.model): a user of the graph.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject
{
	public GraphUser(JSONObject json)
	{
		super(json);
	}

	public String getId()
	{
		return getInnerJSONObject().optString("id", null);
	}
}
