package com.dradatro.android.common.sharing.provider;

import android.content.Context;

import com.dradatro.android.interfaces.TwitterAppInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Twitter, a sign-in service: the user's Twitter account. There is no Twitter account
 * on this device, so every post throws; only a test's own call to setAccount puts one there. A post
 * is recorded (its text) and answered with the URL of the new status.
 */
public final class Twitter implements TwitterAppInterface
{
	private static final Twitter instance = new Twitter();

	private static String account;

	private static final List<String> posts = new ArrayList<String>();

	private Twitter()
	{
	}

	public static TwitterAppInterface getInstance(Context context)
	{
		return instance;
	}

	/**
	 * Puts a Twitter account (its screen name) on this device; null for none, the default.
	 */
	public static void setAccount(String screenName)
	{
		account = screenName;
		posts.clear();
	}

	/**
	 * The texts posted since the account was set.
	 */
	public static List<String> getPosts()
	{
		return posts;
	}

	@Override
	public String postOnTwitter(String message)
	{
		if (account == null)
		{
			throw new IllegalStateException("No Twitter account on this device");
		}
		posts.add(message);
		return "https://twitter.com/" + account + "/status/" + posts.size();
	}

	@Override
	public String postImageOnTwitter(String imageUri, String message)
	{
		return postOnTwitter(message);
	}
}
