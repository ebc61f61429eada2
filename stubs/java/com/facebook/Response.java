/*
 * Stand-in for the Facebook SDK (com.facebook): the answer to a graph request, its data or its
 * error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
	private final GraphObject graphObject;

	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error)
	{
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject()
	{
		return graphObject;
	}

	public FacebookRequestError getError()
	{
		return error;
	}
}
