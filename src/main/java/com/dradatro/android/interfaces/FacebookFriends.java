package com.dradatro.android.interfaces;

import java.util.ArrayList;

/**
 * Facebook's answer about the user's friends (graph path "me/friends").
 */
public class FacebookFriends
{
	private ArrayList<FacebookContact> data;

	public ArrayList<FacebookContact> getContacts()
	{
		return data;
	}
}
