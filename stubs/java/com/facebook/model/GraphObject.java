/*
 * Stand-in for the Facebook SDK (com.facebook.model): an object of the graph, as JSON.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject
{
	private final JSONObject json;

	public GraphObject(JSONObject json)
	{
		this.json = json;
	}

	public JSONObject getInnerJSONObject()
	{
		return json;
	}
}
