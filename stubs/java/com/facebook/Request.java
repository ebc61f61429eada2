/*
 * Stand-in for the Facebook SDK (com.facebook): a request to the Facebook graph. The graph here is
 * the device's account alone: "me" is the signed-in user, "me/friends" its friends, and every other
 * path is an empty list (no posts). Without an open session a request fails as Facebook's does without a
 * valid token (190).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;

	private final String graphPath;

	private final Callback callback;

	/**
	 * A null method is a GET; the parameters pick fields, which this graph has no more of.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback)
	{
		return new Request(session, "me", null, null, new Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				GraphObject me = response.getGraphObject();
				callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
			}
		});
	}

	/**
	 * Answers on the calling thread.
	 */
	public void executeAndWait()
	{
		Response response = answer();
		if (callback != null)
		{
			callback.onCompleted(response);
		}
	}

	/**
	 * Answers later on the main thread.
	 */
	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				executeAndWait();
			}
		});
	}

	private Response answer()
	{
		if (session == null || !session.isOpened())
		{
			return new Response(null, new FacebookRequestError(190, "An active access token must be used"));
		}
		try
		{
			JSONObject json = new JSONObject();
			if ("me".equals(graphPath))
			{
				json.put("id", session.getUserId());
			}
			else
			{
				json.put("data", new JSONArray("me/friends".equals(graphPath) ? session.getFriends() : new ArrayList<JSONObject>()));
			}
			return new Response(new GraphObject(json), null);
		}
		catch (JSONException e)
		{
			return new Response(null, new FacebookRequestError(-1, e.getMessage()));
		}
	}
}
