/*
 * Checks that FragmentListActivity takes a list of fragment class names with argument bundles from
 * its intent, shows the first in its fragment container, and swaps in the next one on each
 * showNextFragment call. Each Step fragment carries a "step" number, so the helper shown can tell
 * which entry is on screen. After a recreation the list is used up, so a further call leaves the
 * current fragment in place.
 */
package com.dradatro.android.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FragmentListActivityTest
{
	/**
	 * Subclass that opens the protected showNextFragment to the test through next.
	 */
	public static class Steps extends FragmentListActivity
	{
		void next()
		{
			showNextFragment();
		}
	}

	/**
	 * Carries no behaviour: only its arguments bundle matters, read back by shown.
	 */
	public static class Step extends Fragment
	{
	}

	@Test
	public void showsTheListedFragmentsOneAfterAnother()
	{
		Bundle first = new Bundle();
		first.putInt("step", 1);
		Bundle second = new Bundle();
		second.putInt("step", 2);
		ArrayList<FragmentListActivity.FragmentExtra> extras = new ArrayList<FragmentListActivity.FragmentExtra>();
		extras.add(new FragmentListActivity.FragmentExtra(Step.class.getName(), first));
		extras.add(new FragmentListActivity.FragmentExtra(Step.class.getName(), second));
		// The extra name must match what the activity reads, or it starts with nothing to show.
		Intent intent = new Intent().putParcelableArrayListExtra("fragmentsToShow", extras);

		ActivityController<Steps> controller = Robolectric.buildActivity(Steps.class, intent).setup();
		assertEquals(1, shown(controller.get()));
		controller.get().next();
		// Runs the pending replacement at once, so shown finds the second fragment and not the
		// first.
		controller.get().getSupportFragmentManager().executePendingTransactions();
		assertEquals(2, shown(controller.get()));

		// the queue survives a recreation: nothing is left to show, the shown fragment stays
		controller.recreate();
		controller.get().next();
		assertEquals(2, shown(controller.get()));
	}

	private static int shown(Steps activity)
	{
		// Looks up whatever fragment now sits in the container; an empty container would throw
		// here.
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.activity_empty_fragment_root);
		return fragment.getArguments().getInt("step");
	}
}
