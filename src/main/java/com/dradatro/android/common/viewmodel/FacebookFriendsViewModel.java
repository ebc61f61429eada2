package com.dradatro.android.common.viewmodel;

import android.app.Activity;
import android.view.View;

import com.dradatro.android.common.ui.activities.FacebookFriendsActivity;

import gueei.binding.Command;
import gueei.binding.collections.ArrayListObservable;
import gueei.binding.observables.BooleanObservable;

/**
 * The Facebook friends screen: the user's friends, each to be checked for the invite, and the
 * invite of the checked ones.
 */
public class FacebookFriendsViewModel
{
	/**
	 * A friend in the list, checked at first. The invite names friends by their ids.
	 */
	public static class FriendViewModel implements Comparable<FriendViewModel>
	{
		public final String id;

		public final String firstName;

		public final String lastName;

		/**
		 * How many devices Facebook knows the friend to have.
		 */
		public final int devices;

		public final BooleanObservable checked = new BooleanObservable(true);

		public FriendViewModel(String id, String firstName, String lastName, int devices)
		{
			this.id = id;
			this.firstName = firstName;
			this.lastName = lastName;
			this.devices = devices;
		}

		/**
		 * By first name, then by last name.
		 */
		@Override
		public int compareTo(FriendViewModel other)
		{
			return (firstName + " " + lastName).compareToIgnoreCase(other.firstName + " " + other.lastName);
		}

		@Override
		public String toString()
		{
			return id;
		}
	}

	public final ArrayListObservable<FriendViewModel> contacts = new ArrayListObservable<FriendViewModel>(FriendViewModel.class);

	public final Command inviteFriends;

	public FacebookFriendsViewModel(final Activity activity)
	{
		inviteFriends = new Command()
		{
			@Override
			public void Invoke(View view, Object... args)
			{
				((FacebookFriendsActivity) activity).inviteFriends();
			}
		};
	}
}
