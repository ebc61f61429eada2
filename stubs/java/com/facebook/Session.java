/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that no registry serves as a jar:
 * the user's Facebook session. There is no Facebook account on this device, so every login fails
 * (CLOSED_LOGIN_FAILED) and the app stays signed out of Facebook; only a test's own call to
 * setAccount puts an account there, and addFriend gives it friends. A login completes at once, as
 * there is no login screen.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session
{
	/**
	 * Days an access token stays valid.
	 */
	private static final long TOKEN_DAYS = 60;

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder
	{
		public Builder(Context context)
		{
		}

		public Builder setApplicationId(String applicationId)
		{
			return this;
		}

		/**
		 * No token is cached on this device, so a new session starts CREATED.
		 */
		public Session build()
		{
			return new Session();
		}
	}

	public static class OpenRequest
	{
		private List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity)
		{
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience audience)
		{
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions)
		{
			this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest
	{
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			this.permissions = permissions;
		}
	}

	private static Session activeSession;

	private static String accountUserId;

	private static String accountToken;

	private static final List<JSONObject> accountFriends = new ArrayList<JSONObject>();

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	private final List<String> permissions = new ArrayList<String>();

	private SessionState state = SessionState.CREATED;

	private String accessToken;

	private Date expirationDate = new Date(0);

	/**
	 * Puts a Facebook account on this device (its user id and the access token it signs in with);
	 * null for none, the default.
	 */
	public static void setAccount(String userId, String token)
	{
		accountUserId = userId;
		accountToken = token;
		accountFriends.clear();
	}

	/**
	 * Gives the account on this device a friend.
	 */
	public static void addFriend(String id, String firstName, String lastName) throws JSONException
	{
		accountFriends.add(new JSONObject().put("id", id).put("first_name", firstName).put("last_name", lastName));
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static void setActiveSession(Session session)
	{
		activeSession = session;
	}

	public void addCallback(StatusCallback callback)
	{
		callbacks.add(callback);
	}

	/**
	 * Signs in with the device's account: opened with the requested read permissions, or closed
	 * with a failure when there is no account.
	 */
	public void openForRead(OpenRequest request)
	{
		if (accountToken == null)
		{
			state = SessionState.CLOSED_LOGIN_FAILED;
			tell(new FacebookException("No Facebook account on this device"));
			return;
		}
		accessToken = accountToken;
		expirationDate = new Date(System.currentTimeMillis() + TOKEN_DAYS * 24 * 3600 * 1000);
		if (request != null)
		{
			permissions.addAll(request.permissions);
		}
		state = SessionState.OPENED;
		tell(null);
	}

	/**
	 * The signed-in account grants what is asked.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		permissions.addAll(request.permissions);
		state = SessionState.OPENED_TOKEN_UPDATED;
		tell(null);
	}

	public void closeAndClearTokenInformation()
	{
		state = SessionState.CLOSED;
		accessToken = null;
		permissions.clear();
	}

	/**
	 * Logins complete at once, so no result is ever pending here.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public SessionState getState()
	{
		return state;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public Date getExpirationDate()
	{
		return expirationDate;
	}

	public List<String> getPermissions()
	{
		return permissions;
	}

	/**
	 * The friends of the account the session signed in with.
	 */
	List<JSONObject> getFriends()
	{
		return accountFriends;
	}

	/**
	 * The user id of the account the session signed in with.
	 */
	String getUserId()
	{
		return isOpened() ? accountUserId : null;
	}

	private void tell(Exception exception)
	{
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
		{
			callback.call(this, state, exception);
		}
	}
}
