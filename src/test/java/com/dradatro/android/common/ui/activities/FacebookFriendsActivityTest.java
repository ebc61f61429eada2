/*
 * Signs an account with two friends in on Session and authorizes through the Facebook provider
 * from a plain activity. It then checks that the friends screen lists both friends already
 * checked, and that after one is unchecked the invite records one invite in the shared general
 * settings and finishes.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.viewmodel.GeneralSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.facebook.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsActivityTest
{
	@After
	public void signOut()
	{
		// Session holds the account and the active session statically, so both are cleared after
		// each test to keep them out of the next one.
		Session.setAccount(null, null);
		Session.setActiveSession(null);
	}

	@Test
	public void theFriendsAreListedByNameAndTheCheckedOnesInvited() throws Exception
	{
		Session.setAccount("10", "fb-token");
		Session.addFriend("3", "Zoe", "Lee");
		// The friend added second is the one expected at position 0, so the list is not in the
		// order the friends were added.
		Session.addFriend("2", "Ann", "Bell");
		Activity login = Robolectric.buildActivity(Activity.class).setup().get();
		Facebook.getInstance(login).authorize(login, null);

		FacebookFriendsActivity activity = Robolectric.buildActivity(FacebookFriendsActivity.class).setup().get();
		// Runs whatever setup posted to the main looper before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ListView list = (ListView) content.getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		CheckBox ann = (CheckBox) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		assertEquals("Ann", ann.getText().toString());
		assertTrue(ann.isChecked());
		ann.setChecked(false);

		// One of the two friends is still checked, and both invite counters are expected to end at
		// 1.
		content.getChildAt(1).performClick();
		GeneralSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
		assertEquals(1, settings.appInvitesCompleted.get().intValue());
		assertEquals(1, settings.appInvitesUsers.get().intValue());
		assertTrue(activity.isFinishing());
	}
}
