/*
 * Checks where HitoeDetailFragment sends a click on its connect button: to its hosting activity
 * when that implements HitoeConnectListener, otherwise to its target fragment. Host and Screen
 * count the calls. show adds the fragment, runs the pending transactions so its view exists, and
 * then clicks the button.
 */
package com.dradatro.android.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HitoeDetailFragmentTest
{
	/**
	 * Activity-side listener; the count lets the test see exactly one call.
	 */
	public static class Host extends FragmentActivity implements HitoeDetailFragment.HitoeConnectListener
	{
		int requests;

		public void onHitoeConnectRequested()
		{
			requests++;
		}
	}

	/**
	 * Fragment-side listener, used with a plain FragmentActivity that does not implement the
	 * interface.
	 */
	public static class Screen extends Fragment implements HitoeDetailFragment.HitoeConnectListener
	{
		int requests;

		public void onHitoeConnectRequested()
		{
			requests++;
		}
	}

	private static void show(FragmentActivity activity, HitoeDetailFragment detail)
	{
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commit();
		// Without running the transaction now, the button would not yet be in the view tree for
		// findViewById.
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.findViewById(R.id.connect_hitoe_button).performClick();
	}

	@Test
	public void theConnectButtonAsksTheActivityElseTheTargetFragment()
	{
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		show(host, new HitoeDetailFragment());
		assertEquals(1, host.requests);
		// Once the fragment is shown in Host, the action bar title reads Connect hitoe.
		assertEquals("Connect hitoe", host.getActionBar().getTitle().toString());

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Screen screen = new Screen();
		// Added without a container, so Screen has no view. The commit runs with the
		// executePendingTransactions call inside show.
		activity.getSupportFragmentManager().beginTransaction().add(screen, "screen").commit();
		HitoeDetailFragment detail = new HitoeDetailFragment();
		detail.setTargetFragment(screen, 0);
		show(activity, detail);
		assertEquals(1, screen.requests);
	}
}
