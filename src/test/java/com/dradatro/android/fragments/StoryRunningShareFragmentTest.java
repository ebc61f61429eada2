package com.dradatro.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dialog after a story run, as the session summary shows it: the story's share text, sharing
 * through the apps on the device, and done.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryRunningShareFragmentTest
{
	@Test
	public void showsTheStorysShareTextSharesThroughAnAppAndDoneDismisses() throws Exception
	{
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		StoryRunningShareFragment dialog = StoryRunningShareFragment.newInstance(1);
		dialog.show(activity.getSupportFragmentManager(), "storyRunningDialog");
		shadowOf(Looper.getMainLooper()).idle();
		TextView text = (TextView)dialog.rootView.findViewById(R.id.fragment_story_running_share_congratulation_text);
		for (long end = System.currentTimeMillis() + 10000; text.length() == 0 && System.currentTimeMillis() < end;)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Adventure 1 share title", text.getText().toString());

		// handed on to Facebook's app, whose post the dialog does not learn of: its icon is back
		dialog.rootView.findViewById(R.id.fragment_story_running_share_facebook_container).performClick();
		assertEquals("com.facebook.katana", shadowOf(activity).getNextStartedActivity().getPackage());
		assertEquals(View.VISIBLE, dialog.rootView.findViewById(R.id.fragment_story_running_share_facebook).getVisibility());
		assertEquals(View.GONE, dialog.rootView.findViewById(R.id.fragment_story_running_share_facebook_progress).getVisibility());

		dialog.rootView.findViewById(R.id.fragment_story_running_share_done_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isAdded());
	}
}
