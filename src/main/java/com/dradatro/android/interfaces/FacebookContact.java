package com.dradatro.android.interfaces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A friend of the user on Facebook, with the devices Facebook knows of.
 */
public class FacebookContact
{
	private String id;

	@SerializedName("first_name")
	private String firstName;

	@SerializedName("last_name")
	private String lastName;

	public List<Object> devices;

	public String getId()
	{
		return id;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}
}
