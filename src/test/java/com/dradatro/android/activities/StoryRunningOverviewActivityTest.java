package com.dradatro.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dradatro.android.roadbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The story runs' catalogue as a grid, with what each run offers: its purchase, or its start once
 * it is the user's and downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryRunningOverviewActivityTest
{
	@Test
	public void showsTheCatalogueAndARowOpensItsDetails() throws Exception
	{
		ActivityController<StoryRunningOverviewActivity> controller = Robolectric.buildActivity(StoryRunningOverviewActivity.class).setup();
		StoryRunningOverviewActivity activity = controller.get();
		GridView grid = (GridView)activity.findViewById(R.id.list);
		for (long end = System.currentTimeMillis() + 10000; grid.getAdapter() == null && System.currentTimeMillis() < end;)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1600);
		assertEquals(7, grid.getAdapter().getCount());

		// the first story run (2294 s), not bought: its purchase is offered
		View first = grid.getChildAt(0);
		assertEquals("38 min", ((TextView)first.findViewById(R.id.list_item_story_run_overview_duration)).getText().toString());
		assertEquals("Adventure 1", ((TextView)first.findViewById(R.id.list_item_story_run_overview_title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.list_item_story_run_overview_purchase).getVisibility());
		assertEquals("Purchase", ((TextView)first.findViewById(R.id.list_item_story_run_overview_purchase_label)).getText().toString());
		// the free story run (last) is the user's: nothing to buy, and no start before its download
		View free = grid.getChildAt(6);
		assertEquals("Inspiration 1", ((TextView)free.findViewById(R.id.list_item_story_run_overview_title)).getText().toString());
		assertEquals(View.GONE, free.findViewById(R.id.list_item_story_run_overview_purchase).getVisibility());
		assertEquals(View.GONE, free.findViewById(R.id.list_item_story_run_overview_start).getVisibility());

		// the introduction opens the first time
		assertEquals(StoryRunningIntroductionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(first, 0, grid.getItemIdAtPosition(0));
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoryRunningDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("storyRunId", -1));

		// a purchase the store cancels: the purchase check finds nothing bought, no details open
		first.findViewById(R.id.list_item_story_run_overview_purchase).performClick();
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("billing-verified").putExtra("status", false));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		controller.pause().stop().destroy();
	}
}
